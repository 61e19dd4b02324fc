/*
 * RecyclerView adapter that shows one image per URL. setDatas swaps the list and refreshes it.
 * Each bind downloads the bitmap with OkHttpUtils and draws it only if the row still belongs to
 * that URL. Bitmaps are not cached here, so a row that scrolls back into view downloads its image
 * again.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 确认维权结果页：维权时上传的图片（网络地址）
 */
public class ConfirmCheckAddimgAdapter extends RecyclerView.Adapter<ConfirmCheckAddimgAdapter.ImgHolder> {

    private Context context;
    private List<String> datas;

    public ConfirmCheckAddimgAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, and every row is rebound.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgHolder(LayoutInflater.from(context).inflate(R.layout.item_confirm_check_img, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImgHolder holder, int position) {
        final String url = datas.get(position);
        // The tag records which URL the row is waiting for. Clearing the bitmap stops a reused row
        // from showing its previous image while the new one loads.
        holder.img.setTag(url);
        holder.img.setImageBitmap(null);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        // 行被复用后不再显示旧图片
                        if (response != null && url.equals(holder.img.getTag())) {
                            holder.img.setImageBitmap(response);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Until setDatas is called the list is null and the adapter shows no rows.
        return datas == null ? 0 : datas.size();
    }

    static class ImgHolder extends RecyclerView.ViewHolder {
        ImageView img;

        ImgHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_confirm_check_img);
        }
    }
}
