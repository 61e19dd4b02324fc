/*
 * Pays the order's amount through the Alipay SDK and then reports the payment to the server.
 * initDatas reads the order from "orderDetail" and shows its revenue. The pay button calls
 * getNetData, which builds the order string with OrderInfoUtil2_0 and posts it to the server for a
 * signature. It then appends "&sign=" and the signature and runs PayTask.payV2 on a new thread,
 * which posts the result map to mHandler. On status "9000" the handler calls paySuccessData, which
 * reports the payment with the token saved by getNetData and opens MainActivity on success, so
 * getNetData must run before paySuccessData.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.OrderInfoUtil2_0;
import com.zalneno.gcs.service.utils.PayResult;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity extends AbsBaseActivity{
	/**
	 * The message what value that lets mHandler recognise a pay result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Passed to OrderInfoUtil2_0.buildOrderParamMap when the order parameters are built.
	 */
	public static final String APPID = "YOUR_ALIPAY_APP_ID";
	
	/**
	 * Read from shared preferences in getNetData and reused by paySuccessData, which runs only
	 * after a pay result arrives.
	 */
	private String mToken;
	
	/** 总金额 */
	private TextView mMoneyTxt;
	/** 订单详情 */
	private OrdersAllBean bean;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_pay;
	}
	
	@Override
	protected void initView() {
		super.initView();

		/** 支付 */
		Button payBtn = (Button) findViewById(R.id.activity_pay_btn);
		payBtn.setOnClickListener(this);
		
		mMoneyTxt = (TextView)findViewById(R.id.activity_pay_money);
	}
	
	@Override
	protected void initDatas() {
		setTabTitleText(R.string.pay);
		setTabBackVisible(true);
		setTabRightImageIsVisible(false);
		
		/** 显示总金额 */
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				bean = (OrdersAllBean) bundle.getSerializable("orderDetail");
				// Shows revenue as the amount to pay; the bean is also needed later for its ticket
				// id.
				mMoneyTxt.setText(bean.getRevenue());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_pay_btn:
			getNetData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Built with the no-argument constructor on the activity's thread, so handleMessage runs there
	 * instead of on the pay thread, and toasts and the follow-up request start from it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				// TextUtils.equals accepts null, so a missing status is treated as failure, not as
				// an exception.
				String resultStatus = payResult.getResultStatus();
				/** 判断resultStatus为9000则代表支付成功 */
				if (TextUtils.equals(resultStatus, "9000")) {
					/** 支付成功 */
					ToastUtils.showDialogToast(PayActivity.this, R.string.pay_success);
					
					/** 通知 后台我支付成功了 */
					paySuccessData();
					
				} else {
					/** 支付失败 */
					ToastUtils.showDialogToast(PayActivity.this, R.string.pay_fail);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 通知服务器，我已经支付成功。
	 */
	private void paySuccessData() {
		if (NetUtils.isOpenNetwork(this)) {
			OkHttpUtils
			.get()
			.url("http://203.0.113.10:8080/server/generateOrder")
			.addParams("ticketId", bean.getTicketId())
			.addHeader("access_token", mToken)
			.addHeader("Content-type", "application/json")
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					DigitalApp.netWorkFailTips();
				}
				
				@Override
				public void onResponse(String response, int id) {
					
					try {
						JSONObject object = new JSONObject(response);
						// Only a "success" reply leaves for MainActivity; other replies leave the
						// user on this page with no message.
						if (object.optString("result").equals("success")) {
							goTo(PayActivity.this, MainActivity.class);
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
	
	private void getNetData() {
		
		// A missing ticket id shows the same net_error dialog as being offline.
		if (NetUtils.isOpenNetwork(this) && bean.getTicketId() != null) {			
			/**
			 * 调用支付宝SDK支付
			 */
			Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, false, bean);
	        // orderInfo is final because the exact same string is later sent for signing and then
	        // signed in the pay string.
	        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params);

	        mToken = ShareUtils.getString(this, "access_token", null);	        
	        
	        //请求体：{"orderString": 订单信息}，由服务器签名
	        Map<String, String> map = new HashMap<String, String>();
	        // The request body is {"orderString": orderInfo}.
	        map.put("orderString", orderInfo);
	        JSONObject obj = new JSONObject(map);
	        
	        OkHttpUtils.postString()
	        .url("http://203.0.113.10:8080/orders/sign")
	        .content(obj.toString())
	        .mediaType(MediaType.parse("application/json"))
	        .addHeader("access_token", mToken)
	        .build()
	        .execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					DigitalApp.netWorkFailTips();
				}
				
				@Override
				public void onResponse(String response, int id) {
					if (response != null) {
						try {
							JSONObject object = new JSONObject(response);
							// The body field is itself a JSON string, so it is parsed again; a
							// missing signedOrder yields "" rather than null.
							JSONObject objContent = new JSONObject(object.optString("body"));
							
							String signedOrder = objContent.optString("signedOrder");
							
							// For example, orderInfo "a=1&b=2" with signature "S" gives
							// "a=1&b=2&sign=S".
							final String payInfo = orderInfo + "&sign=" + signedOrder;
							
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									/** 构造payTask 对象 */
									PayTask alipay = new PayTask(PayActivity.this);
									/** 调用支付 接口， 并返回支付结果 */
									Map<String, String> result = alipay.payV2(payInfo, true);
									
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									// Hands the result map to mHandler, where it is wrapped in
									// PayResult and checked.
									mHandler.sendMessage(msg);
								}
							};
							
							Thread payThread = new Thread(payRunnable);
							payThread.start();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				}
			});	        
		}else {
			ToastUtils.showDialogToast(this, R.string.net_error);
		}
	}
}
