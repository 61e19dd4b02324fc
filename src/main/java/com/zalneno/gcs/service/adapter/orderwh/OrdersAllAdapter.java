/*
 * Binds OrdersAllBean rows through MyBaseAdapter's convert hook. Each row shows the service name,
 * a price formatted with DecimalUtils (revenue when present, otherwise total price) and the status
 * text. The status background is colored by status group, and "订单进行中" turns the name and price
 * red. Tapping the row's main layout maps the status string to a detail activity and launches it
 * through goTo with the ticket id, plus the status for some states.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.order.CanceledDemandActivity;
import com.zalneno.gcs.service.activity.order.DemandApplyingActivity;
import com.zalneno.gcs.service.activity.order.FinishedOrderActivity;
import com.zalneno.gcs.service.activity.order.OrderOperatingActivity;
import com.zalneno.gcs.service.activity.order.ProgrammerProtocolingActivity;
import com.zalneno.gcs.service.activity.order.WaitingServiceMoneyActivity;
import com.zalneno.gcs.service.adapter.MyBaseAdapter;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.utils.DecimalUtils;

import java.util.List;

public class OrdersAllAdapter extends MyBaseAdapter<OrdersAllBean>{
    /**
     * Kept for resource lookups and for starting activities in goTo.
     */
    private Context mContext;

    public OrdersAllAdapter(Context context, List<OrdersAllBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext=context;
    }
    /**
     * Reassigned at the start of every convert call, so these fields describe only the row
     * currently being bound.
     */
    private TextView tvContent;
    private TextView tvPrice;
    private TextView tvStatus;
    private LinearLayout llMain;
    @Override
    public void convert(ViewHolder holder, final OrdersAllBean bean) {
        tvContent=holder.findViewById(R.id.item_fragment_order_all_tv_content);
        tvPrice=holder.findViewById(R.id.item_fragment_order_all_tv_price);
        tvStatus=holder.findViewById(R.id.item_fragment_order_all_tv_status);
        llMain=holder.findViewById(R.id.item_fragment_order_all_main);
        tvContent.setText(bean.getServiceName());
        // Revenue takes priority over total price. A non-numeric string makes parseDouble throw
        // NumberFormatException, and a null total price throws NullPointerException.
        if(bean.getRevenue()!=null){
            tvPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(bean.getRevenue())));
        }else{
            tvPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(bean.getTotalprice())));
        }
        tvStatus.setText(bean.getStatus());
        // The five in-progress statuses get orange, "取消" and "完成" gray, and "维权中" blue. Every
        // other status, for example "报名中", falls to green; a null status throws here.
        if(bean.getStatus().equals("已选择")||bean.getStatus().equals("订单进行中")||bean.getStatus().equals("等待验收")
                ||bean.getStatus().equals("已签到")||bean.getStatus().equals("实施中")){
            tvStatus.setBackgroundResource(R.drawable.orangesolidshape);
        }else if(bean.getStatus().equals("取消")||bean.getStatus().equals("完成")){
            tvStatus.setBackgroundResource(R.drawable.grayshape);
        }else if(bean.getStatus().equals("维权中")){
            tvStatus.setBackgroundResource(R.drawable.bluesolidshape);
        }else{
            tvStatus.setBackgroundResource(R.drawable.greenshape);
        }

        // Both branches set the color so that red from an earlier "订单进行中" binding of the same view
        // never carries over.
        if(bean.getStatus().equals("订单进行中")){
            tvContent.setTextColor(mContext.getResources().getColor(R.color.font_red));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.font_red));
        }else{
            tvContent.setTextColor(mContext.getResources().getColor(R.color.black));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Replaced on each bind so the click uses the bean this row currently shows.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWhichActivityByStatus(bean);
            }
        });
    }
    /**
     * Maps each status to a screen; a status not listed here makes a tap do nothing. For example,
     * "请您确认协议" opens WaitingServiceMoneyActivity with that status and the ticket id.
     */
    private void chooseWhichActivityByStatus(OrdersAllBean bean) {
        Bundle bundle = new Bundle();
        switch (bean.getStatus()) {
            case "报名中":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext,DemandApplyingActivity.class,bundle);
                break;
            case "取消":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext,CanceledDemandActivity.class,bundle);
                break;
            // All four protocol-stage statuses open ProgrammerProtocolingActivity and pass their
            // own status so that screen can tell the stages apart.
            case "工程师确认协议中":
                bundle.putString("status", "工程师确认协议中");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, ProgrammerProtocolingActivity.class,bundle);
                break;
            case "已选择":
                bundle.putString("status", "已选择");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, ProgrammerProtocolingActivity.class,bundle);
                break;
            case "请您生成协议":
                bundle.putString("status", "请您生成协议");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, ProgrammerProtocolingActivity.class,bundle);
                break;
            // The confirm-protocol and escrow statuses share WaitingServiceMoneyActivity, told
            // apart by the status extra.
            case "请您确认协议":
                bundle.putString("status", "请您确认协议");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, WaitingServiceMoneyActivity.class,bundle);
                break;
            case "工程师生成协议中":
                bundle.putString("status", "工程师生成协议中");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, ProgrammerProtocolingActivity.class,bundle);
                break;
            case "请您托管服务费":
                bundle.putString("status", "请您托管服务费");
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, WaitingServiceMoneyActivity.class,bundle);
                break;
            // "订单进行中", "已签到" and "等待验收" reach OrderOperatingActivity with only the ticket id,
            // while "实施中" and "维权中" also pass their status.
            case "订单进行中":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, OrderOperatingActivity.class,bundle);
                break;
            case "已签到":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, OrderOperatingActivity.class,bundle);
                break;
            case "等待验收":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, OrderOperatingActivity.class,bundle);
                break;
            case "完成":
                bundle.putString("ticketId", bean.getTicketId());
                goTo(mContext, FinishedOrderActivity.class,bundle);
                break;
            case "实施中":
                bundle.putString("ticketId", bean.getTicketId());
                bundle.putString("status", "实施中");
                goTo(mContext, OrderOperatingActivity.class,bundle);
                break;
            case "维权中":
                bundle.putString("ticketId", bean.getTicketId());
                bundle.putString("status", "维权中");
                goTo(mContext, OrderOperatingActivity.class,bundle);
                break;
        }
    }




    /**
     * Restricted at compile time to AbsBaseActivity subclasses. It starts the activity from
     * mContext, not from the from parameter; every call here passes mContext for both.
     */
    protected void goTo(Context from, Class<? extends AbsBaseActivity> to, Bundle bundle) {
        Intent intent = new Intent(from, to);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
