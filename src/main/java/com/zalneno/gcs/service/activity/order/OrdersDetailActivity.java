/*
 * Shows an order passed in through the intent as a serialized OrdersAllBean under "orderDetail",
 * with no network call. initDatas first picks the protocol button visibility and the summary label
 * from the status. It then fills the fields, choosing the status colour, address text, service
 * time and budget from the status, service type, plan and supplement strings. Several title labels
 * are set more than once, so later checks override earlier ones and the order of steps decides the
 * final text. The protocol button builds a new bundle holding only the ticket id for
 * ServiceProtocolActivity.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.utils.DecimalUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 页面
 * */
public class OrdersDetailActivity extends AbsBaseActivity{
	/** 订单号 */
	private TextView mOrderNo;
	/** 状态 */
	private TextView mStatus;
	/** 服务类型 */
	private TextView mServiceName;
	/** 发布时间 */
	private TextView mPublishTime;
	/** 服务时间 */
	private TextView mServiceTime;
	/** 服务摘要 */
	private TextView mServiceSummary;
	/** 服务地址 */
	private TextView mServiceAddress;
	/** 服务预算 */
	private TextView mServiceBudget;
	/** 设备 */
	private LinearLayout mLLDevice;
	/** 服务设备 */
	private TextView  mDevice;
	/** 查看服务协议 */
	private Button mBtnLookProtocol;
	/** 订单详情 */
	private OrdersAllBean mOrdersAllBean = null;
	/** 服务摘要的标题 */
	private TextView mTxtSummary;
	/** 设备/内容的标题 */
	private TextView mTxtDeviceTitle;
	/** 服务内容/要求的标题 */
	private TextView mTxtRequirementTitle;

	@Override
	protected int setLayout() {
		return R.layout.activity_orders_detail;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mOrderNo = byView(R.id.activity_order_detail_tv_orderno);
		mStatus = byView(R.id.activity_order_detail_tv_status);
		mServiceName = byView(R.id.activity_order_detail_tv_style);
		mPublishTime = byView(R.id.activity_order_detail_tv_publish_time);
		mTxtSummary = byView(R.id.textView61);
		mTxtDeviceTitle = byView(R.id.textView11);
		mTxtRequirementTitle = byView(R.id.textView12);
		/** 服务时间 */
		mServiceTime = byView(R.id.activity_order_detail_tv_service_time);
		/** 地址 */
		mServiceAddress = byView(R.id.activity_order_detail_tv_service_address);
		/** 预算 */
		mServiceBudget = byView(R.id.activity_order_detail_tv_budget);
		/** 服务摘要 */
		mServiceSummary = byView(R.id.activity_order_detail_service_summary);
		/** 服务设备 */
		mDevice = byView(R.id.activity_order_detail_service_device);
		
		/** 服务设备区域 */
		mLLDevice = byView(R.id.activity_order_detail_service_ll_service);
		
		/** 查看服务协议 */
		mBtnLookProtocol = byView(R.id.activity_orders_detail_btn_look_protocol);
		
		mBtnLookProtocol.setOnClickListener(this);
	}
	
	@Override
	protected void initDatas() {
		setTabTitleText(R.string.order_detail);
		setTabBackVisible(true);
		setTabRightImageIsVisible(false);
		
		/** 获取 订单详情*/		
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				// The status checks that follow read this bean directly, so whenever a bundle is
				// passed it must carry "orderDetail".
				mOrdersAllBean = (OrdersAllBean) bundle.getSerializable("orderDetail");
				
				//判断是否需要显示服务协议 按钮，且服务摘要的字段应为 “订单摘要”，否则为"需求摘要"
				if (mOrdersAllBean.getStatus().equals("已签到") || 
						mOrdersAllBean.getStatus().equals("实施中") 
						|| mOrdersAllBean.getStatus().equals("等待验收")
						|| mOrdersAllBean.getStatus().equals("订单进行中")) {
					
					// The four statuses listed above show the protocol button and the "订单摘要"
					// label; every other status hides the button and uses "需求摘要".
					mBtnLookProtocol.setVisibility(View.VISIBLE);
					mTxtSummary.setText("订单摘要");
				}else {
					mBtnLookProtocol.setVisibility(View.GONE);
					mTxtSummary.setText("需求摘要");
				}
				
				// This status only changes the label to "订单摘要"; it is not in the list above, so
				// the button stays hidden.
				if (mOrdersAllBean.getStatus().equals("工程师确认协议中")) {
					mTxtSummary.setText("订单摘要");
				}
			}
		}
		
		if (mOrdersAllBean != null) {
			mOrderNo.setText(mOrdersAllBean.getTicketNo());
			mStatus.setText(mOrdersAllBean.getStatus());
			// Five active statuses, including "已选择", turn orange. Of the rest, "取消" and "完成" use
			// font_9, "维权中" uses blue2 and anything else is green. For example, "完成" fails the
			// first test and gets font_9.
			if (!mOrdersAllBean.getStatus().equals("已选择") &&
					!mOrdersAllBean.getStatus().equals("订单进行中") &&
					!mOrdersAllBean.getStatus().equals("等待验收") &&
					!mOrdersAllBean.getStatus().equals("已签到") &&
					!mOrdersAllBean.getStatus().equals("实施中") 
					){
				if (mOrdersAllBean.getStatus().equals("取消") || 
						mOrdersAllBean.getStatus().equals("完成")) {
					mStatus.setTextColor(getResources().getColor(R.color.font_9));
				}else if (mOrdersAllBean.getStatus().equals("维权中")) {
					mStatus.setTextColor(getResources().getColor(R.color.blue2));
				}else {
					mStatus.setTextColor(getResources().getColor(R.color.greenbg));
				}
			}else {
				mStatus.setTextColor(getResources().getColor(R.color.color_orange));
			}
			
			mServiceName.setText(mOrdersAllBean.getServiceName());
			
			// The creation date must have at least 16 characters; only the first 16 are shown.
			mPublishTime.setText(mOrdersAllBean.getCreatDate().substring(0, 16));
			/** 地址：售前方案服务显示“售前”，远程专家服务显示“远程” */
			if (mOrdersAllBean.getServiceType() != null && mOrdersAllBean.getServiceType().equals("售前方案服务")) {
				// The service type is null-checked before each comparison; other types show the
				// stored service location.
				mServiceAddress.setText("售前");
			}else if (mOrdersAllBean.getServiceType() != null &&
					mOrdersAllBean.getServiceType().equals("远程专家服务")) {
				mServiceAddress.setText("远程");
			}else {
				mServiceAddress.setText(mOrdersAllBean.getServiceLocation());
			}
			
			/** 服务日期 */
			if (mOrdersAllBean.getIsEmergent() != null && mOrdersAllBean.getIsEmergent().equals("1")) {
				
				// An isEmergent value of "1" replaces the date with "紧急".
				mServiceTime.setText("紧急");
			}else {
				
				try {
					// Shows the first 11 characters of the service date; a null or shorter date
					// falls into the catch, which shows the value unchanged.
					mServiceTime.setText(mOrdersAllBean.getServiceDate().substring(0, 11));
				} catch (Exception e) {
					mServiceTime.setText(mOrdersAllBean.getServiceDate());
				}
				
			}
			/** 有方案时取方案中的服务时间 */
			
			try {
				String plan = mOrdersAllBean.getPlan();
				// A plan that starts with "{" overrides the time set above, including the "紧急"
				// label; a plan that fails to parse keeps the earlier value.
				if (plan != null && plan.startsWith("{")) {
					JSONObject objPlan = new JSONObject(plan);
					
					mServiceTime.setText(objPlan.optString("serviceTime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			/** 服务摘要 */
			if (mOrdersAllBean.getServiceContent() != null) {
				// The requirement title changes only when service content exists; the supplement
				// and inspection checks below may overwrite it.
				mTxtRequirementTitle.setText("服务内容：");
				mServiceSummary.setText(mOrdersAllBean.getServiceContent());
			}
			
			/** 预算 */
			try {
				if (mOrdersAllBean.getRevenue() != null) {
					// Revenue is preferred over total price and is parsed as a double before being
					// passed to DecimalUtils.format2Decimal.
					mServiceBudget.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getRevenue())));
				}else {
					mServiceBudget.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getTotalprice())));
				}				
			} catch (Exception e) {
				// If parsing fails, for example on non-numeric text or a null total price, the raw
				// string is shown instead.
				if (mOrdersAllBean.getRevenue() != null) {
					mServiceBudget.setText(mOrdersAllBean.getRevenue());
				}else {
					mServiceBudget.setText(mOrdersAllBean.getTotalprice());
				}
			}
			
			/** 如果是巡检服务，显示 设备项目  */
			if (mOrdersAllBean.getServiceType() != null && mOrdersAllBean.getServiceType().contains("设备巡检服务")) {
				mTxtDeviceTitle.setText("设备：");
				mTxtRequirementTitle.setText("巡检范围和要求：");
			}
			
			/** 根据需不需要supplement字段来控制是否显示 设备项目*/
			if (mOrdersAllBean.getSupplementJson() != null && 
					!mOrdersAllBean.getSupplementJson().equals("")) {
				
				// The device area is shown only when the supplement JSON is non-null and
				// non-empty; otherwise it is hidden.
				mLLDevice.setVisibility(View.VISIBLE);
				
				try {
					/** 获取补充信息的json */
					JSONObject object = new JSONObject(mOrdersAllBean.getSupplementJson());
					
					/** 设备 */
					String devices = object.optString("devices");
					
					/** 补充说明 */
					String supplement = object.optString("supplement");
					
					
					// optString returns "" rather than null for a missing key, so the trim checks
					// decide: devices win, and supplement is used only when devices are blank.
					if (devices != null  && devices.trim().length() > 0) {
						mTxtDeviceTitle.setText("设备：");
						mDevice.setText(devices);
					}else if (supplement != null  && supplement.trim().length() > 0){
						// For training or other services, the titles are relabelled, the
						// supplement text fills the device field and the summary is reset to the
						// service content.
						if ("培训服务".equals(mOrdersAllBean.getServiceType())) {
							mTxtDeviceTitle.setText("培训内容：");
							mTxtRequirementTitle.setText("服务要求：");
						}else if ("其它服务".equals(mOrdersAllBean.getServiceType())) {
							mTxtDeviceTitle.setText("内容：");
							mTxtRequirementTitle.setText("服务要求：");							
						}
						mDevice.setText(supplement);
						mServiceSummary.setText(mOrdersAllBean.getServiceContent());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				mLLDevice.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_orders_detail_btn_look_protocol:
			Bundle bd = new Bundle();
			// The new bundle carries only the ticket id, not the whole order.
			bd.putString("ticketId", mOrdersAllBean.getTicketId());
			goTo(this, ServiceProtocolActivity.class, bd);
			break;
		}
	}
}
