/*
 * Loads and shows the details of one order under rights protection, fetched from the server by
 * ticket id. initView binds the text views and registers this activity as the protocol button's
 * click listener. initDatas sets up the title bar, reads "ticketId" from the intent extras and
 * passes it to getNetData. getNetData sends an authenticated GET and, on a "success" result,
 * parses the "body" string into OrdersAllBean and its nested plan string into Plan to fill the
 * views. The protocol button forwards this activity's own extras to ServiceProtocolActivity.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.Plan;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维权中的订单详情
 */
public class OrderRightsingActivity extends AbsBaseActivity{
	/** 订单号 */
	private TextView mTicketNoTxt;
	/** 状态 */
	private TextView mStatusTxt;
	/** 服务名字 */
	private TextView mServiceNameTxt;
	/** 发布时间 */
	private TextView mPublishTimeTxt;
	/** 服务时间 */
	private TextView mServiceTimeTxt;
	/** 服务地址 */
	private TextView mServiceAddressTxt;
	/** 服务总金额 */ 
	private TextView mServiceMoneyTxt;
	/** 服务工程师 */
	private TextView mServiceEngineerTxt;
	/** 设备名字 */
	private TextView mDevicesTxt;
	/** 服务协议 */
	private Button mServiceProtocolBtn;
	/** 服务要求 */
	private TextView mServiceYqTxt;

	@Override
	protected int setLayout() {
		// All view ids looked up in initView belong to this layout.
		return R.layout.activity_order_rights_ing;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTicketNoTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_no);
		mStatusTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_status);
		mServiceNameTxt = (TextView)findViewById(R.id.activity_order_rights_ing_service_name);
		mPublishTimeTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_publish_time);
		mServiceTimeTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_service_time);
		mServiceAddressTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_service_address);
		mServiceMoneyTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_service_money);
		mServiceEngineerTxt = (TextView) findViewById(R.id.activity_order_rights_ing_tv_service_engineer);
		mServiceProtocolBtn = (Button) findViewById(R.id.activity_order_rights_ing_look_service_protocol);
		mDevicesTxt = (TextView)findViewById(R.id.activity_order_right_ing_tv_device);
		mServiceYqTxt = (TextView) findViewById(R.id.activity_order_rights_ing_service_yq);
		
		// Clicks reach onClick below, which runs the base handler first and then dispatches on the
		// view id.
		mServiceProtocolBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initDatas() {
		setTabTitleText(R.string.order_rights);
		setTabBackVisible(true);
		setTabRightImageIsVisible(false);
		
		/** 请求网络获取数据 */
		Intent it = getIntent();
		// Each level is null-checked, so a missing intent, bundle or ticketId sends no request and
		// the views keep their layout defaults.
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				String ticketId = bundle.getString("ticketId");
				if (ticketId != null) {
					getNetData(ticketId);
				}
			}
		}
	}
	
	/**
	 * 获取服务的详细内容
	 */
	private void getNetData(String ticketId) {
		// When the network is off, only the net_error dialog is shown and no request is made.
		if (NetUtils.isOpenNetwork(this)) {
			ToastUtils.showLoadingToast(this);
			
			// Defaults to null when no token has been saved; the value is sent as the access_token
			// header either way.
			String token = ShareUtils.getString(this, "access_token", null);
			
			OkHttpUtils
				.get()
				.url("http://203.0.113.10:8080/orders/detail")
				.addParams("ticketId", ticketId)
				.addHeader("access_token", token)
				.addHeader("Content-type", "application/json")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						DigitalApp.netWorkErrorTips(e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						// Dismissed on every response, before the result is checked.
						ToastUtils.dismissLoadingToast();
						
						try {
							JSONObject object = new JSONObject(response);
							
							// Only a "success" result fills the views; any other value shows the
							// generic failure tip and leaves them unchanged.
							if (object.optString("result").equals("success")) {
								Gson gson = new Gson();
								// The body comes back as a JSON string and is mapped onto
								// OrdersAllBean by Gson.
								OrdersAllBean mOrdersAllBean = gson.fromJson(object.optString("body").toString(), OrdersAllBean.class);
								
								mTicketNoTxt.setText("订单号：" + mOrdersAllBean.getTicketNo());
								mStatusTxt.setText(mOrdersAllBean.getStatus());
								mServiceNameTxt.setText(mOrdersAllBean.getServiceName());
								mPublishTimeTxt.setText(mOrdersAllBean.getCreatDate());
								
								//显示服务需求	
								Gson gPlan = new Gson();
								// The plan is a JSON string inside the bean, so it is parsed a
								// second time; Gson returns null for a null string, which the
								// check below handles.
								Plan plan = gPlan.fromJson(mOrdersAllBean.getPlan(), Plan.class);
								if (plan != null) {
									// Devices are written only when present, while the requirement
									// text is written whenever a plan exists.
									if (plan.getDevices() != null) {
										mDevicesTxt.setText(plan.getDevices());
									}
									mServiceYqTxt.setText(plan.getRequirement());
								}
								
								mServiceTimeTxt.setText(mOrdersAllBean.getImplementTime());
								
								mServiceAddressTxt.setText(mOrdersAllBean.getDescribe());
								
								// Total price is preferred; revenue is shown only when total price
								// is null.
								if (mOrdersAllBean.getTotalprice() != null) {
									mServiceMoneyTxt.setText(mOrdersAllBean.getTotalprice());
								}else {
									mServiceMoneyTxt.setText(mOrdersAllBean.getRevenue());
								}
								
								Engineer engineer = mOrdersAllBean.getChosenEngineer();
								if (engineer != null) {
									// Shows the appellation and job number separated by two tabs;
									// the engineer line stays empty when no engineer has been
									// chosen.
									mServiceEngineerTxt.setText(engineer.getAppellation() + "\t\t工号：" + engineer.getJobNumber());
								}
							}else {
								DigitalApp.netWorkFailTips();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				});
		}else {
			ToastUtils.showDialogToast(this, R.string.net_error);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_order_rights_ing_look_service_protocol:
			// Passes the same extras this activity received, including ticketId, on to the
			// protocol page.
			goTo(this, ServiceProtocolActivity.class, getIntent().getExtras());
			break;
		}
	}

}
