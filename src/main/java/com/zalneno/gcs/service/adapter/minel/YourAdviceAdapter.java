package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.bean.minel.YourAdviceBean;
import com.zalneno.gcs.service.fragment.opinionl.YourAdvicingActivity;

import java.util.List;

/**
 * 您的意见和建议列表，点击一条进入该条的对话
 */
public class YourAdviceAdapter extends BaseAdapter {

    private Context context;
    private List<YourAdviceBean.BodyBean> datas;

    public YourAdviceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<YourAdviceBean.BodyBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_your_advice, parent, false);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        final YourAdviceBean.BodyBean bean = datas.get(position);
        holder.titleTv.setText(bean.getAdviceTitle());
        holder.contentTv.setText(bean.getDescribeInfo());
        holder.timeTv.setText(bean.getCreateDate());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YourAdvicingActivity.class);
                intent.putExtra("adviceId", bean.getAdviceId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Viewholder {
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;

        public Viewholder(View view) {
            titleTv = (TextView) view.findViewById(R.id.item_your_advice_title);
            contentTv = (TextView) view.findViewById(R.id.item_your_advice_content);
            timeTv = (TextView) view.findViewById(R.id.item_your_advice_time);
        }
    }
}
