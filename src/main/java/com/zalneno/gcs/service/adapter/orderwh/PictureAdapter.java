/*
 * Binds a list of image URLs to rows, downloading each bitmap asynchronously with OkHttpUtils and
 * setting it only while the row's ImageView still belongs to that URL.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.MyBaseAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.List;

import okhttp3.Call;

public class PictureAdapter extends MyBaseAdapter<String> {
    @Override
    public void convert(ViewHolder holder, String url) {
        final ImageView iv = holder.findViewById(R.id.picture_image);
        // The tag lets the callback detect that this recycled view was rebound to another URL
        // during the download. A late bitmap is then dropped instead of replacing the newer image.
        iv.setTag(url);

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed download only shows the app-wide network tip and leaves the
                        // view unchanged.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        if (response != null && url.equals(iv.getTag())) {
                            iv.setImageBitmap(response);
                        }
                    }
                });
    }

    public PictureAdapter(Context context, List<String> listBeans, int layoutId) {
        super(context, listBeans, layoutId);
    }
}
