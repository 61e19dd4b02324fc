/*
 * Shows one service order's details and progress steps, and lets the customer accept or reject the
 * engineer's work, rate the engineer, and call or chat with them. initDatas reads the stored token
 * and the ticket id from the intent, then getNetData fetches the order, stores it in
 * mOrdersAllBean and mStatusRecords, fills the header views and builds the progress list. Most
 * clicks are ignored until that bean is loaded. Confirming acceptance posts to the server and then
 * opens a rating popup whose submit returns to MainActivity. Calling goes through a permission
 * request whose result lands in callPhone or failPhone.
 */
package com.zalneno.gcs.service.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.achuanxin.SharedPreferencesUtils;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.adapter.orderwh.PictureAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.PictureList;
import com.zalneno.gcs.service.bean.orders.StatusRecord;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.MeasureListViewHeight;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.RatingBarView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单操作界面
 */
public class OrderOperatingActivity extends AbsBaseActivity {

	/**
	 * Progress list of status records, filled by MyAdapter once the order detail arrives.
	 */
	private ListView mLv;
	/**
	 * Drawer opened from the right whenever a step's view link is tapped; its contents go into
	 * mFrameLayout.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Right-drawer container; it is cleared before each new step page is added, so only one page
	 * shows at a time.
	 */
	private FrameLayout mFrameLayout;
	/**
	 * Set in contactTa to the engineer's number and read later by callPhone, so the call uses
	 * whatever the popup displayed.
	 */
	private TextView phoneNumber;
	private RelativeLayout mRlEngineerInfo;
	private RelativeLayout mRlOrders;
	/**
	 * Access token from shared preferences, sent as the access_token header on every request here;
	 * it may be null if nothing was stored.
	 */
	private String mToken;
	/**
	 * Ticket id from the intent extras, used as the key in every request this screen makes.
	 */
	private String mTicketId;
	/**
	 * Status passed in by the caller; used only to hide the reject button before the detail loads.
	 */
	private String mStatus;
	/**
	 * Null until the detail request succeeds; onClick returns early for most views while it is
	 * null.
	 */
	private OrdersAllBean mOrdersAllBean;
	private TextView mOrderNoTxt;// 订单号
	private TextView mStatusTxt;
	private TextView mServiceNameTxt;
	private TextView mPublishTimeTxt;
	private TextView mServiceTimeTxt;
	private TextView mEngineerNameTxt;
	private TextView mJobIdTxt;
	private TextView mContactTa;
	private LinearLayout mLLBtn;
	private Button mBtnConfirm;
	private Button mBtnReject;
	/**
	 * Step labels used only when there are exactly four status records, indexed by row position.
	 */
	private int[] steps = { R.string.first_step, R.string.twice_step,
			R.string.third_step, R.string.forth_step };
	/**
	 * Labels ("step one: complete service", "step two: accept service") used only when there are
	 * exactly two status records.
	 */
	private String[] services = { "第一步：完成服务", "第二步：验收服务" };
	/**
	 * Shared with MyAdapter, which reads it each time it builds a row.
	 */
	private List<StatusRecord> mStatusRecords;

	/**
	 * Layout the base class inflates before initView runs.
	 */
	@Override
	protected int setLayout() {
		return R.layout.activity_order_operating;
	}

	/**
	 * Binds the views and registers this activity as the click listener for five of them: contact,
	 * confirm, reject, engineer info and order details.
	 */
	@Override
	protected void initView() {
		super.initView();

		mOrderNoTxt = byView(R.id.activity_canceled_demand_tv_orderno);
		mStatusTxt = byView(R.id.activity_canceled_demand_tv_status);
		mServiceNameTxt = byView(R.id.activity_order_operating_tv_service_name);
		mPublishTimeTxt = byView(R.id.activity_order_operating_tv_ptime);
		mServiceTimeTxt = byView(R.id.activity_order_operating_tv_service_time);
		mEngineerNameTxt = byView(R.id.activity_order_operating_tv_ename);
		mJobIdTxt = byView(R.id.activity_waiting_money_tv_idno);
		mDrawerLayout = byView(R.id.activity_order_operating_drawerlayout);
		mFrameLayout = byView(R.id.activity_order_operating_right_containner);
		mContactTa = byView(R.id.activity_order_operating_tv_contact_ta);
		mContactTa.setOnClickListener(this);
		mLLBtn = byView(R.id.activity_order_operating_ll_btn);
		mBtnConfirm = byView(R.id.activity_order_operating_btn_confirm_check);
		mBtnReject = byView(R.id.activity_order_operating_btn_reject_check);
		mBtnConfirm.setOnClickListener(this);
		mBtnReject.setOnClickListener(this);
		mLv = byView(R.id.activity_order_operating_lv);
		mRlEngineerInfo = byView(R.id.activity_order_operating_rl_engineer_info);
		mRlOrders = byView(R.id.activity_order_operating_rl_orders);
		mRlEngineerInfo.setOnClickListener(this);
		mRlOrders.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// The token must be read before getNetData below, because the request puts it in its
		// header.
		mToken = ShareUtils.getString(this, "access_token", null);
		setTabTitleText(R.string.order_operating);
		setTabRightImageIsVisible(true);
		setTabRightImageResource(R.mipmap.liucheng);
		setTabBackVisible(true);
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			// The ticket id and status come from the launching intent's extras.
			mTicketId = bundle.getString("ticketId");
			mStatus = bundle.getString("status");
			// Without a ticket id no request is made, so mOrdersAllBean stays null and most clicks
			// do nothing.
			if (mTicketId != null) {
				getNetData(mTicketId);
			}
			// "维权中" is the rights-protection status; the reject button is hidden at once, and
			// getNetData applies the same rule again after loading.
			if (mStatus != null && mStatus.equals("维权中")) {
				mBtnReject.setVisibility(View.INVISIBLE);
			} else {
				mBtnReject.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Until the detail has loaded, every click except confirm is dropped; confirm needs only
		// mTicketId and mToken.
		if (mOrdersAllBean == null && v.getId() != R.id.activity_order_operating_btn_confirm_check) {
			return;
		}
		switch (v.getId()) {
		case R.id.activity_order_operating_rl_orders:// 订单详情
			Bundle bd = new Bundle();
			// The whole order bean is passed serialized, so the detail screen needs no request of
			// its own.
			bd.putSerializable("orderDetail", mOrdersAllBean);
			goTo(this, OrdersDetailActivity.class, bd);
			break;
		case R.id.activity_order_operating_rl_engineer_info:// 工程师简介
			Bundle bundle = new Bundle();
			// The chosen engineer's user id is all the profile screen receives.
			bundle.putString("userId", mOrdersAllBean.getChosenEngineer()
					.getUserId());
			goTo(this, EngineerInfoActivity.class, bundle);
			break;
		case R.id.activity_order_operating_tv_contact_ta:
			contactTa();
			break;
		case R.id.activity_order_operating_btn_confirm_check:// 确认验收
			confirmCheck();
			break;
		case R.id.activity_order_operating_btn_reject_check:// 拒绝验收
			rejectCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * 拒绝验收
	 */
	private void rejectCheck() {
		// Hands the ticket id, engineer id, ticket number, status and service name to the rights
		// screen; nothing is posted from here.
		Bundle bundle = new Bundle();
		bundle.putString("ticketId", mTicketId);
		bundle.putString("userId", mOrdersAllBean.getChosenEngineer()
				.getUserId());
		bundle.putString("ticketNo", mOrdersAllBean.getTicketNo());
		bundle.putString("status", mOrdersAllBean.getStatus());
		bundle.putString("serviceName", mOrdersAllBean.getServiceName());
		goTo(this, YourRightsActvity.class, bundle);
	}

	/**
	 * 确定验收弹框
	 */
	private void confirmCheck() {
		// The dialog cannot be cancelled, so only the cancel text or a successful confirm closes
		// it.
		View view = InflateUtils.inflate(R.layout.dialog_choose_ta, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.setCancelable(false).show();
		TextView tipTxt = (TextView) view.findViewById(R.id.dialog_choose_ta_text);
		TextView cancelTxt = (TextView) view.findViewById(R.id.dialog_choose_ta_cancel);
		TextView confirmTxt = (TextView) view.findViewById(R.id.dialog_choose_ta_confirm);
		// The tip warns that after acceptance the platform pays the service fee to the engineer.
		tipTxt.setText("确认验收后，星河服务平台将把服务费支付给工程师。");
		cancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request body is JSON of the form {"ticketId": id, "confirmStatus": "Y"}.
				Map<String, String> map = new HashMap<String, String>();
				map.put("ticketId", mTicketId);
				map.put("confirmStatus", "Y");
				JSONObject object = new JSONObject(map);
				// The loading toast is shown before the network check; with no network the
				// net_error dialog toast is shown instead of a request.
				ToastUtils.showLoadingToast(OrderOperatingActivity.this);
				if (NetUtils.isOpenNetwork(OrderOperatingActivity.this)) {
					OkHttpUtils
							.postString()
							.url("http://203.0.113.10:8080/ticket/confirm")
							.content(object.toString())
							.mediaType(MediaType.parse("application/json"))
							.addHeader("access_token", mToken).build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									DigitalApp
											.netWorkErrorTips(e.getMessage());
								}
								@Override
								public void onResponse(String response, int id) {
									ToastUtils.dismissLoadingToast();
									try {
										JSONObject object = new JSONObject(
												response);
										String result = object
												.optString("result");
										object.optString("message");
										// optString returns an empty string when the key is
										// missing, so any reply without result "success" goes to
										// the failure tips.
										if (result.equals("success")) {
											ToastUtils
													.showDialogToast(
															OrderOperatingActivity.this,
															R.string.commit_success);
											// The dialog closes and the rating popup opens only
											// after a successful confirm, so a rating always
											// follows acceptance.
											dialog.dismiss();
											showPopUpWindow();
										} else {
											DigitalApp
													.netWorkFailTips();
										}

									} catch (JSONException e) {
										// A reply that is not valid JSON is only logged, and the
										// dialog stays open.
										e.printStackTrace();
									}
								}
							});
				} else {
					ToastUtils.showDialogToast(OrderOperatingActivity.this,
							R.string.net_error);
				}
			}
		});
	}

	/**
	 * 对工程师评分
	 */
	private void showPopUpWindow() {
		// setPopWindow builds popview, which the lookups below read straight away.
		setPopWindow(R.layout.popup_bottom_engineer_score);
		final RatingBarView ratingBarView1 = (RatingBarView) popview
				.findViewById(R.id.popup_bottom_engineer_score_star1);
		final RatingBarView ratingBarView2 = (RatingBarView) popview
				.findViewById(R.id.popup_bottom_engineer_score_star2);
		final EditText etContent = (EditText) popview
				.findViewById(R.id.popup_bottom_engineer_score_et);
		Button btnCommit = (Button) popview
				.findViewById(R.id.popup_bottom_engineer_score_btn);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ticketId", mTicketId);
				// The second star bar is sent as speciality and the first as satisfaction; counts
				// become strings by concatenation, e.g. 4 stars gives "4".
				map.put("speciality", ratingBarView2.getStarCount() + "");
				map.put("satisfaction", ratingBarView1.getStarCount() + "");
				// The comment may be an empty string; it is sent as typed.
				map.put("comment", etContent.getText().toString());
				// All map values are strings, so the body looks like
				// {"speciality":"4","satisfaction":"5",...}.
				JSONObject object = new JSONObject(map);
				if (NetUtils.isOpenNetwork(OrderOperatingActivity.this)) {
					ToastUtils.showLoadingToast(OrderOperatingActivity.this);
					OkHttpUtils
							.postString()
							.url("http://203.0.113.10:8080/engineerScore/saveEngineerScore")
							.content(object.toString())
							.mediaType(MediaType.parse("application/json"))
							.addHeader("access_token", mToken).build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									DigitalApp.netWorkErrorTips(e.getMessage());
								}
								@Override
								public void onResponse(String response, int id) {
									ToastUtils.dismissLoadingToast();
									try {
										JSONObject object = new JSONObject(
												response);
										String result = object.optString("result");
										object.optString("message");
										if (result.equals("success")) {
											ToastUtils
													.showDialogToast(
															OrderOperatingActivity.this,
															R.string.evaluate_success);
											// After a saved rating the user is sent to the main
											// screen.
											goTo(OrderOperatingActivity.this,
													MainActivity.class);
										} else {
											DigitalApp
													.netWorkFailTips();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					ToastUtils.showDialogToast(OrderOperatingActivity.this,
							R.string.net_error);
				}
			}
		});
	}

	/**
	 * 获取网络数据
	 * 
	 * @param ticketId
	 */
	private void getNetData(String ticketId) {
		// Loads the order detail; all header views, the button row and the progress list are
		// filled only inside the success branch.
		if (NetUtils.isOpenNetwork(this)) {
			ToastUtils.showLoadingToast(this);
			OkHttpUtils
					.get()
					.url("http://203.0.113.10:8080/orders/detail")
					.addParams("ticketId", ticketId)
					.addHeader("access_token", mToken)
					.addHeader("Content-type",
							"application/json").build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							DigitalApp.netWorkErrorTips(e.getMessage());
						}
						@Override
						public void onResponse(String response, int id) {
							ToastUtils.dismissLoadingToast();
							try {
								JSONObject object = new JSONObject(response);
								if (object.optString("result").equals(
										"success")) {
									Gson gson = new Gson();
									// The "body" field holds the order as a JSON string that Gson
									// maps onto OrdersAllBean.
									mOrdersAllBean = gson.fromJson(
											object.optString("body"),
											OrdersAllBean.class);

									mOrderNoTxt.setText("订单号： "
											+ mOrdersAllBean.getTicketNo());
									mStatusTxt.setText(mOrdersAllBean
											.getStatus());
									// Status colour: selected, in progress, waiting for
									// acceptance, signed in and implementing are orange; cancelled
									// and finished are gray; rights protection is blue; any other
									// status is green.
									if (mOrdersAllBean.getStatus().equals("已选择") || mOrdersAllBean.getStatus().equals("订单进行中") || mOrdersAllBean.getStatus().equals("等待验收")|| mOrdersAllBean.getStatus().equals("已签到")|| mOrdersAllBean.getStatus().equals("实施中")) {
										mStatusTxt.setTextColor(getResources()
												.getColor(R.color.color_orange));
									}else if (mOrdersAllBean.getStatus().equals("取消")|| mOrdersAllBean.getStatus().equals("完成")) {
										mStatusTxt.setTextColor(getResources()
												.getColor(R.color.font_9));
									}else if (mOrdersAllBean.getStatus().equals("维权中")) {
										mStatusTxt.setTextColor(getResources()
												.getColor(R.color.blue2));
									}else {
										mStatusTxt.setTextColor(getResources()
												.getColor(R.color.greenbg));
									}
									mServiceNameTxt.setText(mOrdersAllBean
											.getServiceName());
									// Keeps the first 16 characters of the creation date, so
									// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm"; the date
									// needs at least 16 characters.
									mPublishTimeTxt
											.setText("发布时间： "
													+ mOrdersAllBean
															.getCreatDate()
															.substring(0, 16));
									mEngineerNameTxt.setText(mOrdersAllBean
											.getChosenEngineer()
											.getAppellation());
									mJobIdTxt.setText(mOrdersAllBean
											.getChosenEngineer().getJobNumber());

									// A plan starting with "{" is treated as JSON and its
									// serviceTime field is shown; otherwise the service date is
									// used.
									String plan = mOrdersAllBean.getPlan();
									if (plan.startsWith("{")) {
										// A plan that starts with "{" but is not valid JSON throws
										// JSONException into the outer catch, so the buttons and
										// progress list below are not set.
										JSONObject objPlan = new JSONObject(plan);
										try {
											mServiceTimeTxt
													.setText("服务时间： "
															+ objPlan
																	.optString("serviceTime"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// First 11 characters of the service date, e.g.
										// "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd " with its space;
										// if the cut fails, the full date is shown.
										try {
											mServiceTimeTxt
													.setText("服务时间： "
															+ mOrdersAllBean
																	.getServiceDate()
																	.substring(0,
																			11));
										} catch (Exception e) {
											mServiceTimeTxt
													.setText("服务时间： "
															+ mOrdersAllBean
																	.getServiceDate());
										}
									}

									// The button row shows only while waiting for acceptance, or
									// during rights protection with reject hidden; otherwise it is
									// invisible but keeps its space.
									if (mOrdersAllBean.getStatus().equals(
											"等待验收")) {
										mLLBtn.setVisibility(View.VISIBLE);
									} else if (mOrdersAllBean.getStatus()
											.equals("维权中")) {
										mLLBtn.setVisibility(View.VISIBLE);
										mBtnReject.setVisibility(View.INVISIBLE);
									} else {
										mLLBtn.setVisibility(View.INVISIBLE);
									}
									mStatusRecords = mOrdersAllBean
											.getStatusRecordsList();
									// A new adapter is built per successful load and reads
									// mStatusRecords as set just above.
									MyAdapter adapter = new MyAdapter();
									mLv.setAdapter(adapter);
									MeasureListViewHeight.setListViewHeightBasedOnChildren(mLv);
								} else {
									DigitalApp
											.netWorkFailTips();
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

	/**
	 * 订单进度列表适配器
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * A null record list gives zero rows.
		 */
		@Override
		public int getCount() {
			return mStatusRecords != null ? mStatusRecords.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The record is looked up first so the click listener below can capture it as final.
			final StatusRecord record = mStatusRecords.get(position);
			if (convertView == null) {

				convertView = InflateUtils.inflate(
						R.layout.item_order_operating, parent, false);
				// holder is an activity-wide field reassigned on each call, so it is valid only
				// for the row being built.
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Label choice depends on the record count: 4 uses steps[position], 2 uses
			// services[position]; any other count leaves the label as inflated or as a recycled
			// row left it.
			if (mStatusRecords.size() == 4) {
				holder.mStep.setText(steps[position]);
			} else if (mStatusRecords.size() == 2) {
				holder.mStep.setText(services[position]);
			}

			holder.mTime.setText(record.getOperationDate());
			holder.mLook.setText("查看");

			holder.mLook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Row 0 shows the first drawer page with its operation date and the order
					// description; rows 1 and 2 load photo pages, row 2 only when there are more
					// than two records; other rows do nothing.
					if (position == 0) {
						mFrameLayout.removeAllViews();
						mDrawerLayout.openDrawer(Gravity.RIGHT);
						View firstView = View.inflate(
								OrderOperatingActivity.this,
								R.layout.drawerfirstview, null);
						TextView signUpTime = (TextView) firstView
								.findViewById(R.id.signUpTime);
						TextView signUpLocal = (TextView) firstView
								.findViewById(R.id.signUpLocal);
						signUpTime.setText(record.getOperationDate());
						signUpLocal.setText(mOrdersAllBean.getDescribe());
						mFrameLayout.addView(firstView);
					} else if (position == 1) {
						processData(record,position);
					} else if (mStatusRecords.size() > 2 && position == 2) {
						processData(record,position);
					}
				}
			});
			// Condition "2" paints the whole row red; "1" paints it black with a blue link; any
			// other value grays the label and hides time and link.
			if (record.getCondition().equals("2")) {
				setTextColorRed(holder.mStep);
				setTextColorRed(holder.mTime);
				setTextColorRed(holder.mLook);
				setTextIsVisible(holder.mStep, true);
				setTextIsVisible(holder.mTime, true);
				setTextIsVisible(holder.mLook, true);
			} else if (record.getCondition().equals("1")) {
				setTextColorBlack(holder.mStep);
				setTextColorBlack(holder.mTime);
				setTextColorBlue(holder.mLook);
				setTextIsVisible(holder.mStep, true);
				setTextIsVisible(holder.mTime, true);
				setTextIsVisible(holder.mLook, true);
			} else {
				setTextColorGray(holder.mStep);
				setTextColorGray(holder.mTime);
				setTextColorGray(holder.mLook);
				setTextIsVisible(holder.mStep, true);
				setTextIsVisible(holder.mTime, false);
				setTextIsVisible(holder.mLook, false);
			}
			return convertView;
		}

	}

	/**
	 * Reused by every getView call rather than held per row; each row's holder lives in its view
	 * tag.
	 */
	private ViewHolder holder = null;

	/**
	 * Caches a row's three text views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		private TextView mStep;
		private TextView mTime;
		private TextView mLook;

		public ViewHolder(View view) {
			mStep = (TextView) view
					.findViewById(R.id.item_order_operating_step);
			mTime = (TextView) view.findViewById(R.id.item_order_operating_time);
			mLook = (TextView) view.findViewById(R.id.item_order_operating_look);
		}
	}

	/**
	 * 点击查看，处理数据;
	 * @param record
	 */
	private void processData(StatusRecord record,int position) {
		mFrameLayout.removeAllViews();
		mDrawerLayout.openDrawer(Gravity.RIGHT);
		View secondView = View.inflate(OrderOperatingActivity.this,R.layout.drawersecondview, null);
		TextView startTime = (TextView) secondView.findViewById(R.id.signUpTime);
		TextView topTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_top);
		TextView secondTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_second_text);
		TextView thirdTxt = (TextView) secondView.findViewById(R.id.drawersecondview_tv_third_text);
		// Final so the response callback can fill this grid after the drawer is already showing.
		final GridView gv = (GridView) secondView.findViewById(R.id.drawersecondview_gv);
		String photoCategory=null;
		if (position==1) {
			photoCategory="start";
			topTxt.setText(R.string.engineer_do_start);
			secondTxt.setText(R.string.start_time);
			thirdTxt.setText(R.string.now_record);
		}else if (position==2) {
			photoCategory="end";
			topTxt.setText(R.string.engineer_do_finished);
			secondTxt.setText(R.string.finish_time);
			thirdTxt.setText(R.string.do_record);
		}
		if (NetUtils.isOpenNetwork(OrderOperatingActivity.this)) {
			ToastUtils.showLoadingToast(OrderOperatingActivity.this);
			OkHttpUtils.get()
			.url("http://203.0.113.10:8080/server/ticket/getImplementPictures")
			.addParams("ticketId",mTicketId)
			.addParams("photoCategory", photoCategory)
			.addHeader("Content-type", "Content-type")
			.addHeader("access_token", mToken)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					DigitalApp.netWorkErrorTips(e.getMessage());
				}
				@Override
				public void onResponse(String response, int id) {
					ToastUtils.dismissLoadingToast();
					try {
						JSONObject object = new JSONObject(response);
						if (object.optString("result")
								.equals("success")) {
							Gson gson = new Gson();
							PictureList pictureList = gson.fromJson(
									object.optString("body"),
									PictureList.class);
							// When the body has no picture list the grid stays empty.
							if (pictureList!=null&&pictureList.getPictureList()!=null) {
								PictureAdapter pictureAdapter = new PictureAdapter(
										OrderOperatingActivity.this,
										pictureList.getPictureList(),
										R.layout.picture);
								gv.setAdapter(pictureAdapter);
							}
						}else {
							DigitalApp.netWorkFailTips();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The start time and page are added at once, before the photo reply arrives.
			startTime.setText(record.getOperationDate());
			mFrameLayout.addView(secondView);
		} else {
			ToastUtils.showDialogToast(OrderOperatingActivity.this,
					R.string.net_error);
		}
	}

	/**
	 * 设置字体颜色为红色
	 * @param textView
	 */
	private void setTextColorRed(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.font_red));
	}

	/**
	 * 设置字体颜色为黑色
	 * @param textView
	 */
	private void setTextColorBlack(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * 设置字体颜色，不可点
	 * @param textView
	 */
	private void setTextColorGray(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.font_9));
	}

	/**
	 * 设置字体颜色，可点
	 * @param textView
	 */
	private void setTextColorBlue(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.blue2));
	}
	
	/**
	 * 设置TXET 是否可见
	 * @param textview
	 * @param flag ，true 可见，false不可见
	 */
	private void setTextIsVisible(TextView textview,boolean flag) {
		// INVISIBLE rather than GONE, so hidden texts keep their space and row columns stay
		// aligned.
		if (flag) {
			textview.setVisibility(View.VISIBLE);
		}else {
			textview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With no chosen engineer no listeners are set, so taps in the popup do nothing.
	 */
	private void contactTa() {// 弹框，联系他；
		setPopWindow(R.layout.popup_contact_ta);
		phoneNumber = (TextView) popview
				.findViewById(R.id.popup_contact_ta_phone_number);
		TextView hx = (TextView) popview.findViewById(R.id.popup_contact_ta_hx);
		TextView cancel = (TextView) popview
				.findViewById(R.id.popup_contact_ta_cancel);
		LinearLayout lLDial = (LinearLayout) popview
				.findViewById(R.id.popup_contact_ta_ll_dial);
		final Engineer engineer = mOrdersAllBean.getChosenEngineer();
		if (engineer != null) {
			phoneNumber.setText(engineer.getPhonenumber());
			lLDial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes first; the permission result then reaches callPhone or
					// failPhone through request code 100.
					dispopwindow();
					PermissionGen
							.with(OrderOperatingActivity.this)
							.addRequestCode(100)
							.permissions(Manifest.permission.CALL_PHONE)
							.request();
				}
			});

			hx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the stored staffname before opening the chat screen.
					ShareUtils.setString(OrderOperatingActivity.this,
							"staffname", null);
					Intent intent = new Intent(OrderOperatingActivity.this,
							ChatActivity.class);
					intent.putExtra("userId", engineer.getUserId());
					intent.putExtra("chatType", EMMessage.ChatType.Chat);
					// The head portrait is cached under the user id plus "picUrl", e.g. "u1picUrl"
					// for user "u1".
					if (engineer != null && engineer.getHeadPortrait() != null)
						SharedPreferencesUtils.setParam(
								OrderOperatingActivity.this,
								engineer.getUserId() + "picUrl",
								engineer.getHeadPortrait());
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

	/**
	 * Forwards the result so PermissionGen can call the method annotated for request code 100.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * ACTION_CALL places the call directly, which is why CALL_PHONE was requested; the number is
	 * trimmed, so " 123 " gives "tel:123".
	 */
	@PermissionSuccess(requestCode = 100)
	public void callPhone() {
		Intent it = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phoneNumber.getText().toString().trim());
		it.setData(data);
		startActivity(it);
	}

	/**
	 * Runs when CALL_PHONE is denied for request code 100, showing the phone_fail message instead
	 * of calling.
	 */
	@PermissionFail(requestCode = 100)
	public void failPhone() {
		ToastUtils.showDialogToast(OrderOperatingActivity.this,
				R.string.phone_fail);
	}
}
