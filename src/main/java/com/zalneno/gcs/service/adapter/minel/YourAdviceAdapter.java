/*
 * Shows the user's feedback entries in a list and opens the thread for the entry that is tapped.
 * The adapter starts with no data. setDatas swaps in a list and redraws, and convert fills each
 * reused row and binds its click handler again.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.MyBaseAdapter;
import com.zalneno.gcs.service.bean.minel.YourAdviceBean;
import com.zalneno.gcs.service.fragment.opinionl.YourAdvicingActivity;

import java.util.List;

/**
 * 您的意见和建议列表，点击一条进入该条的对话
 */
public class YourAdviceAdapter extends MyBaseAdapter<YourAdviceBean.BodyBean> {

    public YourAdviceAdapter(Context context) {
        super(context, null, R.layout.item_your_advice);
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list appear on the next
     * redraw.
     */
    public void setDatas(List<YourAdviceBean.BodyBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final YourAdviceBean.BodyBean bean) {
        ((TextView) holder.findViewById(R.id.item_your_advice_title)).setText(bean.getAdviceTitle());
        ((TextView) holder.findViewById(R.id.item_your_advice_content)).setText(bean.getDescribeInfo());
        ((TextView) holder.findViewById(R.id.item_your_advice_time)).setText(bean.getCreateDate());
        // The listener is replaced on every bind, so a reused row always opens the entry it shows
        // now, not one it showed before.
        holder.findViewById(R.id.item_your_advice_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, YourAdvicingActivity.class);
                intent.putExtra("adviceId", bean.getAdviceId());
                context.startActivity(intent);
            }
        });
    }
}
