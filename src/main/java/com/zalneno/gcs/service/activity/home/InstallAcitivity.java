/*
 * Collects a service request and posts it as JSON to the demand endpoint. The no-argument
 * constructor sets up the install form, and subclasses pass their own type, category and help key
 * plus three settings that hide the address block, the device list or the supplement field.
 * initView applies those settings to the layout. initDatas wires the date and region pickers and,
 * when an "object" extra holds an OrdersAllBean, refills the form from it. The three parallel
 * device lists are filled from a saved order, replaced by EquipmentListActivity's result, drawn by
 * showDevices and flattened by commit into supplementJson.
 */
package com.zalneno.gcs.service.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.order.ProductProtocolActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.global.GlobalURL;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.OptionsPickerView;
import com.zalneno.gcs.service.view.TimePickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装调试服务的需求表单。另外六种服务的表单继承它，只在订单页面显示不同的地方不同：
 * 有没有地址、设备清单或内容。CanceledDemandActivity 用 "object" 传入已取消的订单来重新发布。
 */
public class InstallAcitivity extends AbsBaseActivity {
    /**
     * Request code for EquipmentListActivity; onActivityResult acts only on this code together
     * with result code 888.
     */
    private static final int DEVICES = 777;

    /**
     * Fixed per subclass by the constructor; serviceType is also the screen title, and it decides
     * whether the content label is renamed for equipment checks.
     */
    private final String serviceType;
    private final String serviceCategory;
    private final String helpKey;
    /**
     * When false, the address block is hidden, and region and street are neither checked nor sent.
     */
    private final boolean hasAddress;
    /**
     * When false, only the device section is hidden; device lists loaded from a saved order are
     * still flattened and sent by commit.
     */
    private final boolean hasDevices;
    /**
     * When it is not null, the supplement field becomes required in commit and its error toast
     * uses this label.
     */
    private final String supplementLabel;

    private EditText mContentEt, mStreetEt, mBudgetEt, mSupplementEt;
    private TextView mDateTv, mRegionTv;
    private CheckBox mUrgentCb;
    private LinearLayout mDevicesContainer;
    /**
     * Parallel lists: entry i of each one describes one device. Loops run to brandList.size(), so
     * the version and number lists must be at least as long.
     */
    private ArrayList<String> brandList = new ArrayList<>();
    private ArrayList<String> versionList = new ArrayList<>();
    private ArrayList<String> numberList = new ArrayList<>();
    private TimePickerView pvTime;

    /**
     * The default form is the install service, with address and devices shown and no supplement
     * field.
     */
    public InstallAcitivity() {
        this(Global.ST_INSTALL_SERVICE, Global.INSTALL, Global.INSTALLHELP, true, true, null);
    }

    /**
     * @param supplementLabel 补充内容的标题，null 表示没有补充内容
     */
    protected InstallAcitivity(String serviceType, String serviceCategory, String helpKey,
                               boolean hasAddress, boolean hasDevices, String supplementLabel) {
        this.serviceType = serviceType;
        this.serviceCategory = serviceCategory;
        this.helpKey = helpKey;
        this.hasAddress = hasAddress;
        this.hasDevices = hasDevices;
        this.supplementLabel = supplementLabel;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_install;
    }

    @Override
    protected void initView() {
        super.initView();
        mContentEt = byView(R.id.install_content);
        mDateTv = byView(R.id.install_date);
        mUrgentCb = byView(R.id.install_urgent);
        mRegionTv = byView(R.id.install_region_tv);
        mStreetEt = byView(R.id.install_street);
        mBudgetEt = byView(R.id.install_budget);
        mDevicesContainer = byView(R.id.install_devices_container);
        mSupplementEt = byView(R.id.install_supplement);
        RelativeLayout region = byView(R.id.install_region);
        RelativeLayout devices = byView(R.id.install_devices);
        Button submit = byView(R.id.install_submit);

        setNoZero(mBudgetEt);
        if (Global.EQUIP_CHECK.equals(serviceType)) {
            ((TextView) byView(R.id.install_content_label)).setText("巡检范围和要求");
        }
        if (!hasAddress) {
            byView(R.id.install_address_ll).setVisibility(View.GONE);
        }
        if (!hasDevices) {
            byView(R.id.install_devices_ll).setVisibility(View.GONE);
        }
        if (supplementLabel == null) {
            byView(R.id.install_supplement_ll).setVisibility(View.GONE);
        } else {
            ((TextView) byView(R.id.install_supplement_label)).setText(supplementLabel);
        }
        // Urgent requests carry no date: ticking the box disables the date view, and commit then
        // skips the date check and leaves the date out of the body.
        mUrgentCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDateTv.setEnabled(!isChecked);
            }
        });
        // Every click goes to onClick, which switches on the view id.
        mDateTv.setOnClickListener(this);
        region.setOnClickListener(this);
        devices.setOnClickListener(this);
        submit.setOnClickListener(this);
        mTabRightImage.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The service type string doubles as the screen title.
        setTabTitleText(serviceType);
        setTabBackVisible(true);
        setTabRightImageIsVisible(true);
        setTabRightImageResource(R.mipmap.liucheng);

        // Date-only picker that starts at today and does not wrap around; the chosen date is
        // formatted by ProductProtocolActivity.getTime.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mDateTv.setText(ProductProtocolActivity.getTime(date));
            }
        });
        // options and item1 to item3 are inherited from AbsBaseActivity. item2 is indexed by the
        // first choice, item3 by the first two, and the three names are joined with single spaces.
        options.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mRegionTv.setText(item1.get(options1).getPickerViewText() + " " + item2.get(options1).get(option2)
                        + " " + item3.get(options1).get(option2).get(options3));
            }
        });

        // Only a Serializable "object" extra triggers a refill; without it the form starts empty.
        Bundle b = getIntent().getExtras();
        if (b != null && b.getSerializable("object") != null) {
            fillFrom((OrdersAllBean) b.getSerializable("object"));
        }
    }

    /**
     * 重新发布：用已取消的订单填表
     */
    private void fillFrom(OrdersAllBean bean) {
        mContentEt.setText(bean.getServiceContent());
        // An urgent order ("1") only ticks the box, whose listener disables the date. Other orders
        // show their date cut to ten characters, so a 19-character value keeps characters 0 to 9.
        if ("1".equals(bean.getIsEmergent())) {
            mUrgentCb.setChecked(true);
        } else if (bean.getServiceDate() != null) {
            mDateTv.setText(bean.getServiceDate().length() > 10 ? bean.getServiceDate().substring(0, 10) : bean.getServiceDate());
        }
        mRegionTv.setText(bean.getServiceLocation());
        // Prefers the full address and falls back to the street; commit sends the same text under
        // both keys.
        mStreetEt.setText(bean.getFullAddress() != null ? bean.getFullAddress() : bean.getStreet());
        mBudgetEt.setText(bean.getTotalprice());
        if (bean.getSupplementJson() != null) {
            try {
                JSONObject object = new JSONObject(bean.getSupplementJson());
                mSupplementEt.setText(object.optString("supplement"));
                // devices holds newline-separated lines in groups of three (brand, version,
                // number), the format commit writes. The loop takes whole groups only: with 7
                // lines, i runs 0 and 3 and the seventh line is dropped, and an empty string
                // splits to one line, which gives no devices.
                String[] arr = object.optString("devices").split("\n");
                for (int i = 0; i + 2 < arr.length; i += 3) {
                    brandList.add(arr[i]);
                    versionList.add(arr[i + 1]);
                    numberList.add(arr[i + 2]);
                }
                showDevices();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.alltitle_liucheng:
                Bundle bundle = new Bundle();
                // The help page is chosen by this form's helpKey, passed under CLAUSE_ID.
                bundle.putString(Global.CLAUSE_ID, helpKey);
                goTo(this, HelpActivity.class, bundle);
                break;
            case R.id.install_date:
                pvTime.show();
                break;
            case R.id.install_region:
                options.show();
                break;
            case R.id.install_devices:
                // The current lists are passed in so the device editor starts from them; the
                // edited lists come back through onActivityResult.
                Intent intent = new Intent(this, EquipmentListActivity.class);
                intent.putStringArrayListExtra(EquipmentListActivity.BRAND, brandList);
                intent.putStringArrayListExtra(EquipmentListActivity.VERSION, versionList);
                intent.putStringArrayListExtra(EquipmentListActivity.NUMBER, numberList);
                startActivityForResult(intent, DEVICES);
                break;
            case R.id.install_submit:
                commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the editor, keeps the current devices.
        if (requestCode == DEVICES && resultCode == 888 && data != null) {
            // The returned lists replace the fields outright, so they are what the next editor
            // launch and commit use.
            brandList = data.getStringArrayListExtra(EquipmentListActivity.BRAND);
            versionList = data.getStringArrayListExtra(EquipmentListActivity.VERSION);
            numberList = data.getStringArrayListExtra(EquipmentListActivity.NUMBER);
            showDevices();
        }
    }

    /**
     * Rebuilds the rows from scratch on each call, one equipment_item row per brand entry, so
     * calling it again never duplicates rows.
     */
    private void showDevices() {
        mDevicesContainer.removeAllViews();
        for (int i = 0; i < brandList.size(); i++) {
            View itemView = View.inflate(this, R.layout.equipment_item, null);
            ((TextView) itemView.findViewById(R.id.equipment_brandTV)).setText(brandList.get(i));
            ((TextView) itemView.findViewById(R.id.equipment_versionTV)).setText(versionList.get(i));
            ((TextView) itemView.findViewById(R.id.equipment_numberTV)).setText(numberList.get(i));
            mDevicesContainer.addView(itemView);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: content, date unless
     * urgent, address when shown, budget, supplement when labelled, then the network.
     */
    private void commit() {
        String content = mContentEt.getText().toString().trim();
        String date = mDateTv.getText().toString();
        String region = mRegionTv.getText().toString();
        String street = mStreetEt.getText().toString().trim();
        String budget = mBudgetEt.getText().toString().trim();
        String supplement = mSupplementEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.set(this, "请填写服务需求");
            return;
        }
        if (!mUrgentCb.isChecked() && TextUtils.isEmpty(date)) {
            ToastUtils.set(this, "请选择服务日期");
            return;
        }
        if (hasAddress && (TextUtils.isEmpty(region) || TextUtils.isEmpty(street))) {
            ToastUtils.set(this, "请填写服务地址");
            return;
        }
        if (TextUtils.isEmpty(budget)) {
            ToastUtils.set(this, "请输入预算价格");
            return;
        }
        if (supplementLabel != null && TextUtils.isEmpty(supplement)) {
            ToastUtils.set(this, "请填写" + supplementLabel);
            return;
        }
        if (!NetUtils.isOpenNetwork(this)) {
            ToastUtils.showDialogToast(this, R.string.net_error);
            return;
        }
        // The request body is a flat JSON object keyed by Global constants.
        Map<String, String> map = new HashMap<>();
        map.put(Global.SERVICETYPE, serviceType);
        map.put(Global.SERVICECATEGORY, serviceCategory);
        map.put(Global.SERVICECONTENT, content);
        map.put(Global.ISEMERGENT, mUrgentCb.isChecked() ? "1" : "0");
        if (!mUrgentCb.isChecked()) {
            map.put(Global.SERVICEDATA, date);
        }
        if (hasAddress) {
            map.put(Global.SERVICELOCATION, region);
            map.put(Global.FULLADDRESS, street);
            map.put(Global.STREET, street);
        }
        map.put(Global.TOTALPRICE, budget);
        // Flattens the devices into brand, version and number lines, with a newline before each
        // device after the first. Two devices give six lines, which fillFrom later splits back in
        // threes.
        StringBuilder devices = new StringBuilder();
        for (int i = 0; i < brandList.size(); i++) {
            devices.append(i > 0 ? "\n" : "").append(brandList.get(i)).append("\n")
                    .append(versionList.get(i)).append("\n").append(numberList.get(i));
        }
        // supplementJson is sent only when there are devices or supplement text; otherwise the key
        // is left out.
        if (devices.length() > 0 || supplement.length() > 0) {
            Map<String, String> supplementJson = new HashMap<>();
            supplementJson.put("devices", devices.toString());
            supplementJson.put("supplement", supplement);
            map.put(Global.SUPPLEMENTJSON, new JSONObject(supplementJson).toString());
        }
        ToastUtils.showLoadingToast(this);
        // The body is the JSON text of map, and the stored access token goes in the header.
        OkHttpUtils.postString().url(GlobalURL.DIGITAL_API + GlobalURL.COMMIT_DEMAND)
                .content(new JSONObject(map).toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token", ShareUtils.getString(this, "access_token", null))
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
                            // Only result "success" counts. Any other result shows the server's
                            // message and keeps the form open for another try.
                            if (object.optString("result").equals("success")) {
                                ToastUtils.showDialogToast(InstallAcitivity.this, "需求发布成功");
                                // Broadcasts SEND_ACTION before finishing, so receivers registered
                                // for it can react to the new demand.
                                sendBroadcast(new Intent(Global.SEND_ACTION));
                                finish();
                            } else {
                                ToastUtils.showDialogToast(InstallAcitivity.this, object.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON gets the generic failure tip.
                            DigitalApp.netWorkFailTips();
                        }
                    }
                });
    }
}
