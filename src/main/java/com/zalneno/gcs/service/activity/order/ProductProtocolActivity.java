/*
 * Shows and submits a service plan for one order passed in as an OrdersAllBean. initDatas hides or
 * relabels sections by the order's service type. The inlet-address tap copies the order's stored
 * values into the form, and submit packs the form into a Plan posted as JSON with the ticket id
 * and revenue. Device rows live in three parallel lists that the prefill, the equipment screen's
 * result and submit all read or write, and the row container is rebuilt whenever those lists are
 * replaced. The date and region pickers write straight into their text views, which submit then
 * reads back.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.activity.home.EquipmentListActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.bean.orders.Plan;
import com.zalneno.gcs.service.utils.DecimalUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.OptionsPickerView;
import com.zalneno.gcs.service.view.TimePickerView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductProtocolActivity extends AbsBaseActivity {

	private TextView mServiceTimeTxt;
	private EditText mAllMoneyEt;
	private EditText mServiceRequireEt;
	private TextView mCommitTxt;
	/**
	 * Matched with contains, not equals, so any service type that includes this label takes the
	 * branch that hides the content, address and equipment sections.
	 */
	private final String SERVICETYPE = "售前方案服务";
	private LinearLayout mServiceContentLL;

	private String mToken;
	private OrdersAllBean mOrderAllBean;
	private TextView mInLetAddressTxt;
	private TextView mServiceContentTv;
	private EditText mServiceContentEt;
	private LinearLayout mEquipmentContainer;
	private TextView mServiceYqTv;
	private RelativeLayout mAddressRL;

	/**
	 * Built in initDatas and opened by the listener that buildData installs on the service-time
	 * text.
	 */
	private TimePickerView pvTime;

	@Override
	protected int setLayout() {
		return R.layout.activity_product_protocol;
	}

	@Override
	protected void initView() {
		super.initView();
		mServiceTimeTxt = byView(R.id.textServiceTime);
		mAllMoneyEt = byView(R.id.inputAllMoney);
		
		setNoZero(mAllMoneyEt);
		
		mEquipmentContainer = byView(R.id.equipment_container);
		mAddressRL = byView(R.id.activity_product_protocol_rl_address);
		mServiceContentLL = byView(R.id.activity_product_protocol_ll_service_content);
		mServiceContentTv = byView(R.id.activity_product_protocol_tv_service_content);
		mServiceContentEt = byView(R.id.activity_product_protocol_et_service_content);
		mServiceYqTv = byView(R.id.activity_product_protocol_tv_service_yq);
		
		// Replaced later by placeselcter's listener, so taps on the address row open the region
		// picker rather than reaching onClick.
		mAddressRL.setOnClickListener(this);
		mAreaTxt = byView(R.id.localAreaTV);
		mStreetDetailEt = byView(R.id.inputStreet);
		mDevicesDetailRl = byView(R.id.activity_product_protocol_rl_devices);
		mEpListLL = byView(R.id.equipmentListData);
		mAddressLL = byView(R.id.addressLL);
		mServiceRequireEt = byView(R.id.inputServiceRequire);
		
		mInLetAddressTxt = byView(R.id.inletAddress);
		mCommitTxt = byView(R.id.submitData);
		
		mCommitTxt.setOnClickListener(this);
		mDevicesDetailRl.setOnClickListener(this);
		// Replaced later by buildData's listener, so the date picker, not onClick, handles these
		// taps.
		mServiceTimeTxt.setOnClickListener(this);
		mInLetAddressTxt.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void initDatas() {
		setTabTitleText(R.string.product_service_protocol);
		setTabBackVisible(true);
		setTabRightImageIsVisible(true);
		setTabRightImageResource(R.mipmap.liucheng);
		
		// Start empty so onClick can hand them to the equipment screen and commitServer can check
		// their sizes before any device is loaded.
		brandList = new ArrayList<String>();
		versionList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		
		Intent it = getIntent();
		if(it !=null){
			Bundle b = it.getExtras();
			if(null != b){
				// Read from the "orderAll" extra; the getServiceType calls below assume this extra
				// is present whenever the bundle is.
				mOrderAllBean = (OrdersAllBean) b.getSerializable("orderAll");
				// Branches are tested in order with contains and the first match wins; a type
				// matching none keeps the layout's default visibility and labels.
				if (mOrderAllBean.getServiceType().contains(SERVICETYPE)) {
					mServiceContentLL.setVisibility(View.GONE);
					mAddressRL.setVisibility(View.GONE);
					mAddressLL.setVisibility(View.GONE);
					mEpListLL.setVisibility(View.GONE);
				} else if(mOrderAllBean.getServiceType().contains("设备巡检服务")){
					mServiceContentLL.setVisibility(View.GONE);
					mEpListLL.setVisibility(View.VISIBLE);
					mServiceYqTv.setText("服务要求");
				}else if (mOrderAllBean.getServiceType().contains("其它服务")) {
					mServiceContentLL.setVisibility(View.VISIBLE);
					mEpListLL.setVisibility(View.GONE);
					mServiceContentTv.setText("服务内容");
					mServiceYqTv.setText("服务要求");
				}else if (mOrderAllBean.getServiceType().contains("培训服务")) {
					mServiceContentLL.setVisibility(View.VISIBLE);
					mEpListLL.setVisibility(View.GONE);
					mServiceContentTv.setText("培训内容");
					mServiceYqTv.setText("培训要求");
				}else if (mOrderAllBean.getServiceType().contains("远程专家服务")) {
					mServiceContentLL.setVisibility(View.GONE);
					mEpListLL.setVisibility(View.GONE);
					mAddressRL.setVisibility(View.GONE);
					mAddressLL.setVisibility(View.GONE);
					mServiceYqTv.setText("服务要求");
				}
				
			}
		}
		// Date-only picker that starts at today; a chosen date is written back as yyyy-MM-dd
		// through getTime.
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				mServiceTimeTxt.setText(getTime(date));
			}
		});
		
		buildData();
		placeselcter();
	}
	
	/**
	 * A region selection joins the three picker levels with spaces, using options1 to choose the
	 * second-level list and options1 with option2 to choose the third.
	 */
	private void placeselcter() {
		options.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				String tx = item1.get(options1).getPickerViewText() + " " + item2.get(options1).get(option2) + " " + item3.get(options1).get(option2).get(options3);
				mAreaTxt.setText(tx);
			}
		});
		
		// Overrides the listener set in initView on the same view, so this picker, not onClick,
		// handles address taps.
		mAddressRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				options.show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Prefills the form from the order instead of opening a picker.
		case R.id.inletAddress:
			initViewsData();
			break;
		// Sends the current device lists so the equipment screen starts from them; its reply comes
		// back in onActivityResult under request code 777.
		case R.id.activity_product_protocol_rl_devices:
			Intent intent = new Intent(ProductProtocolActivity.this, EquipmentListActivity.class);
			if (brandList != null) {
				intent.putStringArrayListExtra(EquipmentListActivity.BRAND, brandList);
			}
			if (versionList != null) {
				intent.putStringArrayListExtra(EquipmentListActivity.VERSION, versionList);
			}
			if (numberList != null) {
				intent.putStringArrayListExtra(EquipmentListActivity.NUMBER, numberList);
			}
			startActivityForResult(intent, 777);
			break;
		case R.id.submitData:
			commitServer();
			break;
		default:
			break;
		}
	}

	/**
	 * Each run overwrites the form fields and rebuilds the device rows, so it can be triggered
	 * repeatedly without duplicating rows.
	 */
	private void initViewsData() {
		if(mOrderAllBean!=null){
			// An emergent order shows the fixed urgent label in place of a date.
			if (mOrderAllBean.getIsEmergent()!=null&&mOrderAllBean.getIsEmergent().equals("1")) {
				mServiceTimeTxt.setText("紧急");
			}else{
				try {
					// Keeps the first 11 characters; a date string shorter than that throws, and
					// the catch shows it whole.
					mServiceTimeTxt.setText(mOrderAllBean.getServiceDate().substring(0, 11));
				} catch (Exception e) {
					mServiceTimeTxt.setText(mOrderAllBean.getServiceDate());
				}
			}
			try {
				// A total that parses as a number is shown through DecimalUtils; anything else is
				// shown as the raw string.
				mAllMoneyEt.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrderAllBean.getTotalprice())));
			} catch (NumberFormatException e) {
				mAllMoneyEt.setText(mOrderAllBean.getTotalprice());
			}
			if(mOrderAllBean.getSupplementJson() != null){
				try {
					JSONObject object = new JSONObject(mOrderAllBean.getSupplementJson());
					// optString gives an empty string for a missing key, so devices is never null
					// here; an empty value splits to one line and yields zero devices while still
					// clearing the old rows.
					String devices = object.optString("devices");
					String supplement = object.optString("supplement");
					mServiceContentEt.setText(supplement);
					if (devices != null) {
						// Lines are read in groups of three (brand, version, number); integer
						// division drops a trailing partial group, so 7 lines give 2 devices and
						// the seventh line is ignored.
						String[] arr = devices.split("\n");
						// Clearing the views and the three lists together keeps the rows on screen
						// and the lists in step.
						mEquipmentContainer.removeAllViews();
						brandList.clear();
						versionList.clear();
						numberList.clear();
						for (int i = 0; i < arr.length / 3; i++) {
							View itemView = View.inflate(this, R.layout.equipment_item, null);
							TextView equipment_brandTV = (TextView) itemView.findViewById(R.id.equipment_brandTV);
							TextView equipment_versionTV = (TextView) itemView.findViewById(R.id.equipment_versionTV);
							TextView equipment_numberTV = (TextView) itemView.findViewById(R.id.equipment_numberTV);
							// j runs 0 to 2, so each branch fills exactly one of the row's three
							// text views from that group's line.
							for (int j = 0; j < 3; j++) {
								if(j%3==0){
									equipment_brandTV.setText(arr[i * 3 + j]);
								}else if(j%3==1){
									equipment_versionTV.setText(arr[i * 3 + j]);
								}else if(j%3==2){
									equipment_numberTV.setText(arr[i * 3 + j]);
								}
							}
							brandList.add(arr[i * 3]);
							versionList.add(arr[i * 3 + 1]);
							numberList.add(arr[i * 3 + 2]);
							mEquipmentContainer.addView(itemView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			mAreaTxt.setText(mOrderAllBean.getServiceLocation());
			mStreetDetailEt.setText(mOrderAllBean.getFullAddress());
			mServiceRequireEt.setText(mOrderAllBean.getServiceContent());
		}
		
	}
	
	/**
	 * Nothing is sent when the network check fails; otherwise the body carries ticketId, revenue
	 * and the plan, and the stored access token goes in a header.
	 */
	private void commitServer() {
		if (NetUtils.isOpenNetwork(this)) {
			Gson gson = new Gson();
			Plan plan = new Plan();
			try {
				// Takes the first 11 characters; a yyyy-MM-dd picker value is only 10 characters,
				// so it throws and the catch sends the text whole, as it does for the urgent
				// label.
				plan.setServiceTime(mServiceTimeTxt.getText().toString().substring(0, 11));
			} catch (Exception e) {
				plan.setServiceTime(mServiceTimeTxt.getText().toString());
			}
			plan.setRegion(mAreaTxt.getText().toString());
			plan.setDetailAddress(mStreetDetailEt.getText().toString());
			//服务要求
			String requirement = mServiceRequireEt.getText().toString();
			// Empty text leaves the field null on the Plan, which Gson omits from its output by
			// default.
			if (requirement!=null&&!requirement.equals("")) {
				plan.setRequirement(requirement);
			}
			//服务内容
			String supplement = mServiceContentEt.getText().toString();
			if (supplement!=null&&!supplement.equals("")) {
				plan.setSupplement(mServiceContentEt.getText().toString());
			}
			
			StringBuffer allDeviceStringData = new StringBuffer();
			// Devices are sent only when the devices row has children and at least one brand is
			// listed; otherwise the plan carries no devices.
			if (mDevicesDetailRl.getChildCount() > 0 && brandList.size() > 0) {
				for (int i = 0; i < brandList.size(); i++) {
					// Each device becomes three labelled lines from the same index in all three
					// lists, so versionList and numberList must be at least as long as brandList.
					allDeviceStringData.append("设备品牌:" + brandList.get(i) + "\n").append("设备型号:" + versionList.get(i) + "\n").append("数量:" + numberList.get(i) + "\n");
				}
				plan.setDevices(allDeviceStringData.toString());
			}
			// The plan is serialised to a string and nested as a string value under "plan", not as
			// a JSON object.
			String jsonPlan = gson.toJson(plan);
			mToken = ShareUtils.getString(this, "access_token", null);
			Map<String, String> map = new HashMap<>();
			map.put("ticketId", mOrderAllBean.getTicketId());
			map.put("revenue", mAllMoneyEt.getText().toString());
			map.put("plan", jsonPlan);
			JSONObject object = new JSONObject(map);
			// Dismissed in onResponse once the server answers.
			ToastUtils.showLoadingToast(this);
			OkHttpUtils.postString().url("http://203.0.113.10:8080/ticket/savePlan").content(object.toString()).mediaType(MediaType.parse("application/json")).addHeader("access_token", mToken).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					DigitalApp.netWorkErrorTips(e.getMessage());
				}

				@Override
				public void onResponse(String response, int id) {
					ToastUtils.dismissLoadingToast();
					try {
						JSONObject object = new JSONObject(response);
						String result = object.optString("result");
						String message = object.optString("message");
						// Success shows a confirmation and moves to MainActivity; any other result
						// shows the server's message text, and a reply that is not JSON is only
						// logged.
						if (result.equals("success")) {
							ToastUtils.showDialogToast(ProductProtocolActivity.this, R.string.commit_success);
							goTo(ProductProtocolActivity.this, MainActivity.class);
						} else if (message != null) {
							ToastUtils.showDialogToast(ProductProtocolActivity.this, message);
						} else {
							ToastUtils.showDialogToast(ProductProtocolActivity.this, R.string.commit_fail);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 888 for request 777 is used; the returned lists replace the old ones and the
		// rows are rebuilt from them.
		if (resultCode == 888) {
			if (data != null) {
				if (requestCode == 777) {
					brandList = data.getStringArrayListExtra(EquipmentListActivity.BRAND);
					versionList = data.getStringArrayListExtra(EquipmentListActivity.VERSION);
					numberList = data.getStringArrayListExtra(EquipmentListActivity.NUMBER);
					mEquipmentContainer.removeAllViews();
					// All three lists are indexed up to brandList's size, so the returned lists
					// must be the same length.
					for (int i = 0; i < brandList.size(); i++) {
						View itemView = View.inflate(this, R.layout.equipment_item, null);
						TextView equipment_brandTV = (TextView) itemView.findViewById(R.id.equipment_brandTV);
						TextView equipment_versionTV = (TextView) itemView.findViewById(R.id.equipment_versionTV);
						TextView equipment_numberTV = (TextView) itemView.findViewById(R.id.equipment_numberTV);
						equipment_brandTV.setText(brandList.get(i));
						equipment_versionTV.setText(versionList.get(i));
						equipment_numberTV.setText(numberList.get(i));
						mEquipmentContainer.addView(itemView);
					}
				}
			}
		}
	}

	/**
	 * Replaces the service-time click handling from initView so a tap opens the date picker.
	 */
	private void buildData() {
		mServiceTimeTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pvTime.show();
			}
		});
	}
    private TextView mAreaTxt;
    private EditText mStreetDetailEt;
    /**
     * brandList, versionList and numberList are parallel: index i in each belongs to the same
     * device row.
     */
    private ArrayList<String> brandList;
    private ArrayList<String> versionList;
    private ArrayList<String> numberList;
    private LinearLayout mEpListLL;
	private LinearLayout mAddressLL;
	private RelativeLayout mDevicesDetailRl;
	/**
	 * Creates a new formatter on every call, so no formatter instance is shared between callers.
	 */
	public static String getTime(Date date) {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    return format.format(date);
	}
}
