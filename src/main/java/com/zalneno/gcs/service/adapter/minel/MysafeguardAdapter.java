/*
 * Binds the user's safeguard (rights) records into rows. Each row shows the ticket number in two
 * views, the status text on a background chosen by status, the service name and the waiting time.
 * setDatas swaps the list and refreshes the view. A row tap routes on the same status strings:
 * "已结束" opens FinishedOrderActivity with the ticketId, and "进行中" opens ConfirmCheckActivity with
 * the rightsId. Any other status does nothing, and the server's status values must match these
 * literals exactly.
 */
package com.zalneno.gcs.service.adapter.minel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.mine.ConfirmCheckActivity;
import com.zalneno.gcs.service.activity.order.FinishedOrderActivity;
import com.zalneno.gcs.service.bean.minel.MysafeguardBean;

import java.util.List;

/**
 * 我的保障
 */

public class MysafeguardAdapter extends BaseAdapter {
    /**
     * Null until setDatas is called; held by reference, not copied.
     */
    private List<MysafeguardBean.BodyBean> datas;
    private Context context;

    /**
     * No data is set here, so getCount reports 0 until setDatas runs.
     */
    public MysafeguardAdapter(Context context) {
        this.context = context;

    }

    public void setDatas(List<MysafeguardBean.BodyBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both yield 0 rows.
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
        // A local holder, so each bind works only on its own row's views.
        Viewholder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mysafeguard, parent, false);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        // The same ticket number is also written into mynum a few lines down.
        holder.mysafenum.setText(datas.get(position).getTicketNo());
        //根据进行中、已结束状态设置不同的背景
        if (datas.get(position).getRightsStatus().equals("进行中")) {
            holder.mysafeguardstate.setBackgroundResource(R.drawable.item_mysafestatingbg);
        } else if (datas.get(position).getRightsStatus().equals("已结束")) {
            holder.mysafeguardstate.setBackgroundResource(R.drawable.item_mysafestatebg);
        }
        // A status matching neither literal leaves the background untouched, so a recycled row
        // keeps its earlier one; the text is set in every case.
        holder.mysafeguardstate.setText(datas.get(position).getRightsStatus());
        holder.mynum.setText(datas.get(position).getTicketNo());

        holder.mysafeneedtype.setText(datas.get(position).getServiceName());
        // The waiting time goes into the view laid out as the end time.
        holder.mysafeendtime.setText(datas.get(position).getWaitingTime());

        //根据状态不同跳转不同的页面，已结束跳转到已结束界面，进行中的跳转到确认验收界面
        holder.mysafeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已结束
                if (datas.get(position).getRightsStatus().equals("已结束")) {
                    Intent intent = new Intent(context, FinishedOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // Finished records are opened by ticket id, while ongoing ones are opened by
                    // rights id.
                    String ticketId = datas.get(position).getTicketId();
                    bundle.putString("ticketId", ticketId);
                    intent.putExtras(bundle);
                    // The bundle goes in as intent extras and is also passed as the startActivity
                    // options argument.
                    context.startActivity(intent, bundle);
                } else if (datas.get(position).getRightsStatus().equals("进行中")) {
                    //进行中
                    Intent intent = new Intent(context, ConfirmCheckActivity.class);
                    Bundle bundle = new Bundle();
                    String rightsId = datas.get(position).getRightsId();
                    bundle.putString("rightsId", rightsId);
                    intent.putExtras(bundle);
                    context.startActivity(intent, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class Viewholder {
        private TextView mysafenum, mysafeguardstate, mynum, mysafeneedtype, mysafeendtime;
        private RelativeLayout mysafeRl;

        public Viewholder(View view) {
            mysafenum = (TextView) view.findViewById(R.id.item_mysafeNumn);
            mysafeguardstate = (TextView) view.findViewById(R.id.item_mysafeguardState);
            mynum = (TextView) view.findViewById(R.id.item_myNumx);
            mysafeneedtype = (TextView) view.findViewById(R.id.mysafeneedtype);
            mysafeendtime = (TextView) view.findViewById(R.id.item_mysafeguard_end_time);

            mysafeRl = (RelativeLayout) view.findViewById(R.id.item_mysafeguard_rl);
        }
    }
}
