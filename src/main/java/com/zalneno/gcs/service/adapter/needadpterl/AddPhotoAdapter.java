/*
 * Shows the photos picked for a complaint as thumbnails that can be removed. The hosting page
 * supplies the bitmap list through setDatas and appends to it with addImg. Tapping a thumbnail's
 * delete icon removes that bitmap from the same list, redraws, and reports the removed index back
 * to the page through OnPositionInterface.
 */
package com.zalneno.gcs.service.adapter.needadpterl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;

import java.util.List;

/**
 * 维权时选择的图片（最多10张，由页面控制添加入口），每张可删除，删除后通知页面删除的位置
 */
public class AddPhotoAdapter extends RecyclerView.Adapter<AddPhotoAdapter.PhotoHolder> {

    private Context context;
    private OnPositionInterface positionInterface;
    private List<Bitmap> datas;

    /**
     * @param context 同时实现 OnPositionInterface 的页面
     */
    public AddPhotoAdapter(Context context) {
        this.context = context;
        // A context that does not implement OnPositionInterface fails here with
        // ClassCastException.
        this.positionInterface = (OnPositionInterface) context;
    }

    public void setDatas(List<Bitmap> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * setDatas must run first, because datas stays null until then.
     */
    public void addImg(Bitmap bitmap) {
        datas.add(bitmap);
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_add_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        holder.photoImg.setImageBitmap(datas.get(position));
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, because the position given to onBindViewHolder
                // goes stale once earlier photos are removed. For example, with three photos,
                // deleting the middle one removes index 1, tells the page 1, and leaves two
                // photos.
                int position = holder.getAdapterPosition();
                datas.remove(position);
                notifyDataSetChanged();
                positionInterface.setPositionClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoImg;
        ImageView deleteImg;

        PhotoHolder(View itemView) {
            super(itemView);
            photoImg = (ImageView) itemView.findViewById(R.id.item_add_photo_img);
            deleteImg = (ImageView) itemView.findViewById(R.id.item_add_photo_delete);
        }
    }
}
