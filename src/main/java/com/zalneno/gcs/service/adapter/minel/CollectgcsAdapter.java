/*
 * Binds a list of favourited engineers into list rows. Each row shows the engineer's name, job
 * number, collect count and project count, a star image picked from the level string, and a head
 * image fetched over HTTP. The caller supplies the list through setDatas, which swaps the
 * reference and refreshes; until then the list is empty. Each row gets two click handlers: the
 * detail layout opens EngineerInfoActivity and the contact text opens ChatActivity, both keyed by
 * the engineer's userId. The head image loads asynchronously and is applied only if the image
 * view's tag still holds the same URL.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.order.EngineerInfoActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.minel.CollectgcsBean;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏工程师
 */
public class CollectgcsAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to start the detail and chat activities.
     */
    private Context context;

    /**
     * Holds the caller's list by reference and stays null until setDatas is called, so later
     * changes to that list show on the next bind.
     */
    private List<CollectgcsBean.BodyBean> datas;
    /**
     * Shared by every getView call and overwritten on each one, so after a call it points at the
     * most recently bound row.
     */
    private ViewHolder holder;

    public CollectgcsAdapter(Context context) {
        this.context = context;

        notifyDataSetChanged();
    }

    public void setDatas(List<CollectgcsBean.BodyBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so nothing is drawn before data arrives.
        return (datas != null && datas.size() > 0) ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null when there is no data; otherwise the position goes straight to the list.
        return (datas != null && datas.size() > 0) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated only when the list has no recycled view to offer; the holder rides on
        // the view's tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collectgcs, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gcsName.setText(datas.get(position).getFullName());
        holder.gcsIdnum.setText(datas.get(position).getJobNumber());
        // Appending "" makes the argument a String, so setText shows the value as text whatever
        // type the getter returns.
        holder.shoucangPer.setText(datas.get(position).getCollectNum() + "");
        holder.completedTv.setText(datas.get(position).getProjectNum() + "");

        //工程师ID，用于跳转聊天
        String gcsId = datas.get(position).getUserId();

        String level = datas.get(position).getLevelNum();

        // Only "1" to "5" change the star image; any other level leaves the image as it was, which
        // on a recycled row is the previous engineer's stars.
        switch (level) {
            case "1":
                holder.starNum.setImageResource(R.mipmap.xone);        //xone
                break;
            case "2":
                holder.starNum.setImageResource(R.mipmap.xtwo);
                break;
            case "3":
                holder.starNum.setImageResource(R.mipmap.xthree);       //xthree
                break;
            case "4":
                holder.starNum.setImageResource(R.mipmap.xfour);        //xfour
                break;
            case "5":
                holder.starNum.setImageResource(R.mipmap.xfive);             //xfive
                break;
        }
        //头像
        String headPortraitUrl = datas.get(position).getHeadPortrait();
        //异步回调时字段holder可能已指向其他行，这里保留当前行的holder
        final ViewHolder itemHolder = holder;
        // The URL is tagged onto the view before the request starts; the callback compares against
        // this tag, which a later bind of the same recycled row overwrites.
        holder.headImg.setTag(headPortraitUrl);
        OkHttpUtils.get().url(headPortraitUrl).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a tip is shown, and the image view keeps whatever it last
                // displayed.
                DigitalApp.netWorkErrorTips(e.getMessage());
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                // A null bitmap, or a row rebound to another engineer since, leaves the current head image in place.
                if (response != null && headPortraitUrl.equals(itemHolder.headImg.getTag())) {
                    itemHolder.headImg.setImageBitmap(response);
                }
            }
        });

        //点击跳转工程师主页
        holder.gotoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EngineerInfoActivity.class);
                Bundle bundle = new Bundle();
                // Looks up the userId at click time from whatever list datas holds then, using the
                // position captured when the row was bound.
                String userId = datas.get(position).getUserId();
                bundle.putString("userId", userId);
                intent.putExtras(bundle);
                context.startActivity(intent, bundle);
            }
        });
        //联系 跳转到聊天界面
        holder.contactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                // Unlike the detail click, this uses the id captured at bind time.
                intent.putExtra("userId", gcsId);
                //跳转聊天界面
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private final TextView gcsName,gcsIdnum,shoucangPer,contactTv;
        private final CircleImageView headImg;
        private final ImageView starNum;
        private TextView completedTv;
        private LinearLayout gotoLl;

        public ViewHolder(View view) {
            gcsName = (TextView) view.findViewById(R.id.gcsName_tv);
            gcsIdnum = (TextView) view.findViewById(R.id.gcsIdNum_tv);
            starNum = (ImageView) view.findViewById(R.id.gcsstarcon_tv);
            shoucangPer = (TextView) view.findViewById(R.id.shoucangPer_tv);
            contactTv = (TextView) view.findViewById(R.id.contact_tv);
            completedTv = (TextView) view.findViewById(R.id.completed_con_tv);

            headImg = (CircleImageView) view.findViewById(R.id.gcsHead_img);

            gotoLl = (LinearLayout) view.findViewById(R.id.gotogcsdetail);
        }
    }
}
