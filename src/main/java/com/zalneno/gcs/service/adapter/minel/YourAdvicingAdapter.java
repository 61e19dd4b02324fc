/*
 * Binds a feedback conversation into rows, one message per row. A request type of "A" marks a
 * customer service reply, shown under an orange "示例平台客服:" label. "Q" marks the user's own message,
 * shown under a black "我" label. Each row also shows the message content and request date.
 * setDatas only swaps the list without notifying, so the caller must call notifyDataSetChanged
 * itself to redraw.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.bean.minel.YourAdvicingBean;

import java.util.List;

/**
 *意见与建议咨询对话适配器
 */

public class YourAdvicingAdapter  extends BaseAdapter{
    private Context context;
    /**
     * Null until setDatas runs; while null or empty the list reports no rows.
     */
    private List<YourAdvicingBean.BodyBean.InfoListBean> datas;
    public YourAdvicingAdapter(Context context) {
        this.context = context;
    }
    public void setDatas(List<YourAdvicingBean.BodyBean.InfoListBean> datas) {
        // No notifyDataSetChanged here, unlike the other adapters, so the caller must notify after
        // setting data.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return (datas != null && datas.size() > 0) ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (datas != null && datas.size() > 0) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder holder = null;
        // Rows are inflated only when no recycled view is offered, and the holder is stored on the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youradvcing, parent, false);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        //判断显示样式
        if(datas!=null&&datas.get(position).getRequestType().equals("A")){
            //客服回复的显示样式
            holder.titleTv.setText("示例平台客服:");
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.orange));
        }
        // A type other than "A" or "Q" leaves the title text and colour from the row's previous
        // bind.
        if(datas!=null&&datas.get(position).getRequestType().equals("Q")){
            //自己反馈的显示样式
            holder.titleTv.setText("我");
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // Content and date are set for every row whatever its type.
        holder.contentTv.setText(datas.get(position).getAdviceInfo());
        holder.timeTv.setText(datas.get(position).getRequestDate());
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row.
     */
    class Viewholder {

        TextView titleTv;
        TextView contentTv;
        ImageView adviceImg;
        TextView timeTv;
        public Viewholder(View view) {
            titleTv = (TextView) view.findViewById(R.id.item_youradvicing_titleTv);
            contentTv = (TextView) view.findViewById(R.id.item_youradvicing_contentTv);
            adviceImg = (ImageView) view.findViewById(R.id.item_youradvicing_img);
            timeTv = (TextView) view.findViewById(R.id.item_youradvicing_timeTv);
        }
    }
}
