/*
 * Shows one service ticket that is waiting either for the customer to accept a service protocol or
 * to pay a service fee into escrow, and lets the customer act on it. initDatas reads the ticket id
 * and a status string from the launching intent; the status picks which button row is shown, and
 * getNetData loads the order detail into mOrdersAllBean and the views. Most click handlers depend
 * on that loaded bean and open other screens with bundles. Accepting or rejecting the protocol
 * posts to the server, and calling the engineer goes through a runtime permission request with
 * code 100.
 */
package com.zalneno.gcs.service.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.achuanxin.SharedPreferencesUtils;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.Plan;
import com.zalneno.gcs.service.utils.DecimalUtils;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingServiceMoneyActivity extends AbsBaseActivity {

	private RelativeLayout mEngineerInfoRl;
	private Button mCancelOrderBtn;
	private Button mPayBtn;
	private TextView mOrderNo;
	private TextView mStatus;
	private TextView mServiceName;
	private TextView mPublishTime;
	private TextView mProgrammerName;
	private TextView mIdno;
	private TextView mPrice;
	private TextView mServiceTime;
	private TextView mServiceYq;
	private TextView mDevices;
	/**
	 * Order detail parsed from the server reply; null until getNetData succeeds, so the handlers
	 * that read it check for null first.
	 */
	private OrdersAllBean mOrdersAllBean;
	private TextView mTxtLookProtocol;
	private LinearLayout mLLSure;
	private LinearLayout mLLTips;
	private Button mBtnConfirm;
	private Button mBtnReject;
	private TextView mTxtContactTa;
	private Button mBtnCancelChoose;
	private String mTicketId;
	private String mToken;
	/**
	 * Status string passed in by the caller; only two exact literals change the layout, and any
	 * other value leaves the default title and visibility.
	 */
	private String mStatusStr = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_waiting_service_money;
	}

	@Override
	protected void initView() {
		// The getNetData callback writes to these view fields, so they must be bound before any
		// detail response can arrive.
		super.initView();
		
		mOrderNo = byView(R.id.activity_canceled_demand_tv_orderno);
		mStatus = byView(R.id.activity_canceled_demand_tv_status);
		mServiceName = byView(R.id.activity_waiting_service_money_service_name);
		mPublishTime = byView(R.id.activity_waiting_service_money_publish_time);

		mProgrammerName = byView(R.id.activity_waiting_money_tv_engineer_name);
		mIdno = byView(R.id.activity_waiting_money_tv_idno);
		mPrice = byView(R.id.activity_waiting_service_money_price);
		mServiceTime = byView(R.id.activity_waiting_service_money_service_time);
		mServiceYq = byView(R.id.activity_waiting_service_money_service_yq);
		mDevices = byView(R.id.activity_waiting_service_money_service_device);
		mEngineerInfoRl = byView(R.id.activity_waiting_service_money_engineer);
		mCancelOrderBtn = byView(R.id.activity_waiting_service_money_cancel_order);
		mTxtLookProtocol = byView(R.id.activity_waiting_service_look_protocol);
		mPayBtn = byView(R.id.activity_waiting_service_money_btn);

		mLLSure = byView(R.id.activity_waiting_service_ll_sure);
		mLLTips = byView(R.id.activity_waiting_service_ll_tips);
		mBtnConfirm = byView(R.id.activity_waiting_service_money_btn_confirm);
		mBtnReject = byView(R.id.activity_waiting_service_money_btn_reject);

		mTxtContactTa = byView(R.id.activity_waiting_service_money_tv_contacta);
		mBtnCancelChoose = byView(R.id.activity_waiting_service_money_cancel_choose);

		// Every bound clickable view routes to onClick below, which dispatches on the view id.
		mPayBtn.setOnClickListener(this);
		mCancelOrderBtn.setOnClickListener(this);
		mEngineerInfoRl.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnReject.setOnClickListener(this);

		mTxtContactTa.setOnClickListener(this);
		mBtnCancelChoose.setOnClickListener(this);
		mTxtLookProtocol.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// The token is read once here and sent as the access_token header by both the detail
		// request and the confirm request.
		mToken = ShareUtils.getString(this, "access_token", null);

		setTabBackVisible(true);
		setTabRightImageIsVisible(false);
		setTabTitleText(R.string.waiting_service_money);

		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			mTicketId = bundle.getString("ticketId");
			mStatusStr = bundle.getString("status");
			//设置界面
			
			if (mStatusStr != null) {
				// The first literal shows the accept/reject row and hides the tips row; the second
				// literal (the same one sent after a successful accept) does the reverse.
				if (mStatusStr.equals("请您确认协议")) {
					setTabTitleText(R.string.protocol_sureing);
					mLLSure.setVisibility(View.VISIBLE);
					mLLTips.setVisibility(View.GONE);
				} else if (mStatusStr.equals("请您托管服务费")) {
					setTabTitleText(R.string.waiting_service_money);
					mLLSure.setVisibility(View.GONE);
					mLLTips.setVisibility(View.VISIBLE);
				}
			}
			// Without a ticket id no detail is loaded, so mOrdersAllBean stays null and the
			// engineer, contact, cancel-choice and pay actions do nothing.
			if (mTicketId != null) {
				getNetData(mTicketId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_waiting_service_money_engineer:
			Bundle bundle = new Bundle();
			// The engineer profile opens only after the detail has loaded and names a chosen
			// engineer.
			if (mOrdersAllBean != null && mOrdersAllBean.getChosenEngineer() != null) {
				bundle.putString("userId", mOrdersAllBean.getChosenEngineer().getUserId());
				goTo(this, EngineerInfoActivity.class, bundle);
			}
			break;
		case R.id.activity_waiting_service_money_tv_contacta:
			showPopupWindow();
			break;
		case R.id.activity_waiting_service_money_cancel_choose:
			cancelChoose();
			break;
		case R.id.activity_waiting_service_look_protocol:
			Bundle bd = new Bundle();
			bd.putString("ticketId", mTicketId);
			goTo(this, ServiceProtocolActivity.class, bd);
			break;
		case R.id.activity_waiting_service_money_cancel_order:
			cancelOrder();
			break;
		case R.id.activity_waiting_service_money_btn:
			processData();
			break;
		case R.id.activity_waiting_service_money_btn_confirm:
			// 1 means accept and 0 means reject; the same value is sent to the server and picks
			// the follow-up screen.
			confirmProtocol(1);
			break;
		case R.id.activity_waiting_service_money_btn_reject:
			confirmProtocol(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the screen for dropping the chosen engineer, passing both the ticket id and that
	 * engineer's user id.
	 */
	private void cancelChoose() {
		if (mOrdersAllBean == null || mOrdersAllBean.getChosenEngineer() == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("ticketId", mTicketId);
		bundle.putString("userId", mOrdersAllBean.getChosenEngineer().getUserId());
		goTo(this, CancelEngineerActivity.class, bundle);
	}

	private void showPopupWindow() {
		// setPopWindow fills popview, so it has to run before the lookups below.
		setPopWindow(R.layout.popup_contact_ta);
		TextView phoneNumber = (TextView) popview.findViewById(R.id.popup_contact_ta_phone_number);
		TextView hx = (TextView) popview.findViewById(R.id.popup_contact_ta_hx);
		TextView cancel = (TextView) popview.findViewById(R.id.popup_contact_ta_cancel);
		LinearLayout lLDial = (LinearLayout) popview.findViewById(R.id.popup_contact_ta_ll_dial);
		
		// The listeners are attached only when an engineer is known, which is what lets callPhone
		// read the engineer's number without its own null check.
		if (mOrdersAllBean != null && mOrdersAllBean.getChosenEngineer() != null) {
			final Engineer engineer = mOrdersAllBean.getChosenEngineer();
			phoneNumber.setText(engineer.getPhonenumber());
			
			lLDial.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dispopwindow();
					// The call itself is not made here; if CALL_PHONE is granted, PermissionGen
					// invokes the method annotated with request code 100.
					PermissionGen.with(WaitingServiceMoneyActivity.this).addRequestCode(100)
					.permissions(Manifest.permission.CALL_PHONE).request();
				}
			});
			hx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the stored staff name, then stores the engineer's portrait under the
					// user id plus "picUrl" (for user id 42 the key is "42picUrl") so the chat
					// screen can look it up.
					ShareUtils.setString(WaitingServiceMoneyActivity.this, "staffname", null);
					Intent  intent = new Intent(WaitingServiceMoneyActivity.this, ChatActivity.class);
					intent.putExtra("userId", engineer.getUserId());
					intent.putExtra("chatType", EMMessage.ChatType.Chat);
					if(engineer != null && engineer.getHeadPortrait() != null){
						SharedPreferencesUtils.setParam(WaitingServiceMoneyActivity.this, engineer.getUserId()+"picUrl", engineer.getHeadPortrait());
					}
					startActivity(intent);
					dispopwindow();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dispopwindow();
				}
			});
		}

	}

	private void confirmProtocol(final int isConfirmOrder) { // 确认或者拒绝协议 1确认 0拒绝
		// The dialog is not cancelable, so it closes only through its cancel button or a
		// successful server reply.
		final View view = InflateUtils.inflate(R.layout.dialog_choose_ta, null, false);
		final	AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).show();

		TextView content = (TextView) view.findViewById(R.id.dialog_choose_ta_text);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_choose_ta_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_choose_ta_confirm);
		
		// The dialog text matches the chosen action; only 0 and 1 set a message.
		if (isConfirmOrder == 0) {
			content.setText(R.string.reject_protocol);
		} else if (isConfirmOrder == 1) {
			content.setText(R.string.sure_protocol);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.showLoadingToast(WaitingServiceMoneyActivity.this);
				if (NetUtils.isOpenNetwork(WaitingServiceMoneyActivity.this)) {
					// The body becomes JSON such as {"ticketId":"T1","isConfirmOrder":"1"}, with
					// the flag sent as a string.
					Map<String, String> map = new HashMap<>();
					map.put("ticketId", mTicketId);
					map.put("isConfirmOrder", ""+isConfirmOrder);
					JSONObject object = new JSONObject(map);
					OkHttpUtils.postString()
							.url("http://203.0.113.10:8080/server/ticket/confirmOrder")
						.content(object.toString())
							.addHeader("access_token", mToken)
							.mediaType(MediaType.parse("application/json"))
							.build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									DigitalApp.netWorkErrorTips(e.getMessage());
								}

								@Override
								public void onResponse(String response, int id) {
									if (response != null) {
										try {
											JSONObject object = new JSONObject(response);
											// Only a reply whose result field equals "success"
											// closes the dialog; any other result keeps the dialog
											// open with no message.
											if (object.optString("result").equals("success")) {
												ToastUtils.dismissLoadingToast();
												dialog.dismiss();
												ToastUtils.showDialogToast(WaitingServiceMoneyActivity.this, R.string.success);
												// After a rejection the user goes back to the main
												// screen.
												if (isConfirmOrder == 0) {
												goTo(WaitingServiceMoneyActivity.this, MainActivity.class);	
												} else if (isConfirmOrder == 1) {
													// After an accept, this same screen is reopened with
													// the fee-escrow status so it shows the tips row,
													// and the current instance is finished.
													Bundle bundle = new Bundle();
													bundle.putString("status", "请您托管服务费");
													bundle.putString("ticketId", mTicketId);
													goTo(WaitingServiceMoneyActivity.this, WaitingServiceMoneyActivity.class, bundle);
													finish();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										DigitalApp.netWorkFailTips();
									}
								}
							});
				} else {
					ToastUtils.showDialogToast(WaitingServiceMoneyActivity.this, R.string.net_error);
				}
			}
		});
	}

	/**
	 * Asks for confirmation before payment; the whole loaded order is handed to PayActivity as a
	 * Serializable under "orderDetail".
	 */
	private void processData() {
		if (mOrdersAllBean == null) {
			return;
		}
		final View view = InflateUtils.inflate(R.layout.dialog_pay_tips, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();

		TextView cancel = (TextView) view.findViewById(R.id.dialog_pay_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_pay_confirm);

		cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderDetail", mOrdersAllBean);
				goTo(WaitingServiceMoneyActivity.this, PayActivity.class, bundle);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The "activity" extra tells the cancel screen which screen launched it.
	 */
	private void cancelOrder(){
		Bundle bundle  = new Bundle();
		bundle.putString("activity", "WaitingServiceMoneyActivity");
		bundle.putString("ticketId", mTicketId);
		goTo(this, CancelOrderActivity.class, bundle);
	}

	/**
	 * Fetches the order detail for the ticket and fills the header, price, engineer and plan views
	 * from it.
	 */
	public void getNetData(String ticketId) {
		if (NetUtils.isOpenNetwork(this)) {
			ToastUtils.showLoadingToast(this);
			OkHttpUtils.get().url("http://203.0.113.10:8080/orders/detail")
					.addParams("ticketId", ticketId).addHeader("access_token", mToken)
					.addHeader("Content-type", "application/json").build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							DigitalApp.netWorkErrorTips(e.getMessage());
						}

						@Override
						public void onResponse(String response, int id) {
							// The loading toast is dismissed on every response, before the reply
							// is parsed.
							ToastUtils.dismissLoadingToast();
							try {
								JSONObject object = new JSONObject(response);
								if (object.optString("result").equals("success")) {
									Gson gson = new Gson();
									// The order is carried in the "body" field of the reply and
									// mapped onto OrdersAllBean by Gson.
									mOrdersAllBean = gson.fromJson(object.optString("body"), OrdersAllBean.class);
									mOrderNo.setText("订单号：" + mOrdersAllBean.getTicketNo());
									mStatus.setText(mOrdersAllBean.getStatus());
									// Revenue is shown when present, otherwise total price. Each
									// value is parsed as a double and formatted with
									// format2Decimal; if the text is not numeric, the raw text is
									// shown instead.
									if (mOrdersAllBean.getRevenue() != null) {
										try {
											mPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getRevenue()))); 	
										} catch (NumberFormatException e) {
											mPrice.setText(mOrdersAllBean.getRevenue());
										}	
									} else {
										// This branch catches any Exception, so a null total price
										// (parseDouble throws NullPointerException) also falls
										// back to showing the raw value.
										try {
											mPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getTotalprice())));
										} catch (Exception e) {
											mPrice.setText(mOrdersAllBean.getTotalprice());
										}
									}
									mServiceName.setText(mOrdersAllBean.getServiceName());
									// Drops the last three characters of the creation date, so a
									// 19-character value shows its first 16. The date must be
									// non-null and at least three characters long.
									mPublishTime.setText("发布时间： "+mOrdersAllBean.getCreatDate().substring(0, mOrdersAllBean.getCreatDate().length()-3));
									//填充工程师信息
									Engineer chosenEngineer = mOrdersAllBean.getChosenEngineer();
									if (chosenEngineer != null) {
										mProgrammerName.setText(chosenEngineer.getAppellation());
										mIdno.setText("工号："+chosenEngineer.getJobNumber());
									}
								
									// The plan arrives as a JSON string inside the order and is
									// parsed a second time into Plan.
									String planStr = mOrdersAllBean.getPlan();
									if (planStr != null ) {
										Plan plan = gson.fromJson(planStr, Plan.class);
										if (!mServiceTime.equals("")) {
											try {
												// Keeps the first 11 characters of the service time;
												// a shorter or null value throws, and the catch
												// shows the value unchanged.
												mServiceTime.setText(plan.getServiceTime().substring(0, 11));
											} catch (Exception e) {
												mServiceTime.setText(plan.getServiceTime());
											}
										}
										if (!mServiceYq.equals("")) {
											mServiceYq.setText(plan.getRequirement());
										}
										if (!mDevices.equals("")) {
											mDevices.setText(plan.getDevices());
										}
									}
								} else {
									// Any result other than "success" only shows the generic
									// failure tip, and the views keep their layout defaults.
									DigitalApp.netWorkFailTips();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			ToastUtils.showDialogToast(this, R.string.net_error);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes the result to PermissionGen, which calls the @PermissionSuccess method whose
		// request code matches.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Runs only after CALL_PHONE is granted for request 100. The request is made only from the
	 * dial row, which exists only when the order and engineer were non-null.
	 */
	@PermissionSuccess(requestCode = 100)
	public void callPhone() {
		Intent it = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + mOrdersAllBean.getChosenEngineer().getPhonenumber());
		it.setData(data);
		startActivity(it);
	}
}
