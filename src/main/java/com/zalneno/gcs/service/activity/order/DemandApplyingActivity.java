/*
 * Shows one order, fetched by the ticketId extra, with its status, price, publish time and the
 * engineers who applied for it, and lets the user open its details, cancel it, raise its price or
 * contact an engineer. initView binds the views and click listeners, then initDatas reads the
 * stored token and ticketId and calls getNetData, whose callback fills mOrdersAllBean that later
 * clicks read. The engineer adapter calls back into showPopWindow, which opens the contact popup.
 * Dialing from that popup goes through a CALL_PHONE permission request under code 100 that ends in
 * callPhone or failPhone. Raising the price runs showAddMoneyDialog, then addMoneybyNet.
 */
package com.zalneno.gcs.service.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.achuanxin.SharedPreferencesUtils;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.home.InstallAcitivity;
import com.zalneno.gcs.service.adapter.orderwh.EngineerAdapter;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.bean.orders.OrdersAllBean;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.DecimalUtils;
import com.zalneno.gcs.service.utils.DensityUtil;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.MeasureListViewHeight;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单各种状态的界面
 */
public class DemandApplyingActivity extends AbsBaseActivity implements EngineerAdapter.IShowPopupWindow{
    private RelativeLayout mRlToDetail;
    private Button mBtnAddMoney;
    private Button mBtnCancelOrder;//取消订单按钮
    private TextView mTxtPrice;
    private TextView mTxtOrderNo;
    private TextView mTxtStatus;
    private TextView mServiceName;
    /**
     * Order id taken from the intent extras; null means no detail request is ever made. It is
     * reused by the adapter, the price change request and the cancel screen.
     */
    private String mTicketId=null;
    private TextView mServiceDate;
    private ListView mLv;
    private TextView mNopeople;
    private String mToken;
    /**
     * The two dialog fields are rebound each time the add-price dialog opens; the confirm handler
     * reads both.
     */
    private EditText mDialogNewPrice;
    private TextView mDialogOriginPrice;
    private LinearLayout mBottomLL;
    /**
     * Rebuilt on every showContactPopupWindow call; the click handlers inside it dismiss whichever
     * instance was built last.
     */
    private PopupWindow needPhotopop;
    /**
     * Holds an ordinal of InstallAcitivity.Location that picks the popup's size, animation and
     * anchor.
     */
    private int from=0;
    /**
     * Set by the contact popup and read later by callPhone, so the number dialed is whatever the
     * last popup showed.
     */
    private TextView mPhoneNumber;
    private LinearLayout mCenterLL;
    private LinearLayout mTopLL;
    private AlertDialog mAddPriceDialog;
    private int PERMISSION_REQUEST_CODE = 100;
    /**
     * Stays null until a successful detail response arrives; the detail click checks for null
     * before using it.
     */
    private OrdersAllBean mOrdersAllBean;
    private TextView mBottomTxt;//供大家选择提醒的文字

    @Override
    protected int setLayout() {
        return R.layout.activity_demand_applying;
    }

    @Override
    protected void initView() {
        // The base class runs its own view setup first, then this screen looks up its views by id.
        super.initView();
        mRlToDetail=byView(R.id.activity_demand_applying_rl_detail);
        mBtnAddMoney=byView(R.id.activity_demand_applying_btn_add_money);
        mTxtPrice=byView(R.id.activity_demand_applying_tv_price);
        mTxtOrderNo=byView(R.id.activity_demand_applying_tv_orderno);
        mTxtStatus=byView(R.id.activity_demand_applying_tv_status);
        mCenterLL=byView(R.id.activity_demand_applying_center_ll);
        mBottomLL=byView(R.id.activity_demand_applying_bottom_ll);
        mTopLL=byView(R.id.activity_demand_applying_top_ll);//为了改变显示状态的背景色，整个部分
        mServiceName=byView(R.id.activity_demand_applying_tv_content);
        mServiceDate=byView(R.id.activity_demand_applying_tv_date);
        mLv=byView(R.id.activity_demand_applying_lv);
        mBtnCancelOrder=byView(R.id.activity_demand_applying_btn_cancel_order);
        mNopeople=byView(R.id.activity_demand_applying_tv_no_people);
        mBottomTxt=byView(R.id.activity_demand_applying_text_bt);
        initListeners();
    }
    /**
     * The activity itself is the listener, so every click lands in onClick, which dispatches on
     * the view id.
     */
    private void initListeners() {
        mRlToDetail.setOnClickListener(this);
        mBtnAddMoney.setOnClickListener(this);
        mBtnCancelOrder.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The token falls back to null when none is stored and is sent as the access_token header
        // on both requests.
        mToken = ShareUtils.getString(this, "access_token", null);
        setTabTitleText(R.string.demand_supplying);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
       Intent it = getIntent();
       if(it!=null) {
           // Without a ticketId extra nothing is fetched and every field keeps its layout default.
           mTicketId = it.getExtras().getString("ticketId");
           if (mTicketId != null) {
               // Offline, only a dialog toast is shown; there is no retry, so the screen stays
               // empty until it is reopened.
               if (NetUtils.isOpenNetwork(this)) {
                   getNetData(mTicketId);
               } else {
                   ToastUtils.showDialogToast(this, R.string.net_error);
               }
           }
       }

    }

    private void getNetData(String ticketId) {
        // The loading toast is dismissed at the start of onResponse.
        ToastUtils.showLoadingToast(DemandApplyingActivity.this);
        // 查询订单详情
        OkHttpUtils.get()
                .url("http://203.0.113.1:8080/orders/detail")
                .addParams("ticketId", ticketId)
                .addHeader("access_token", mToken)
                .addHeader("Content-type", "application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only reports the exception message; no view is
                        // changed.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            // optString returns an empty string when the key is missing, so a
                            // reply without result falls through to the failure tips instead of
                            // throwing.
                            if (object.optString("result").equals("success")) {
                                Gson gson=new Gson();
                                // The body field is itself a JSON string that Gson maps onto
                                // OrdersAllBean; the bean is kept for the detail click and the
                                // engineer item clicks.
                                mOrdersAllBean = gson.fromJson(object.optString("body"), OrdersAllBean.class);
                                    mTxtOrderNo.setText(mOrdersAllBean.getTicketNo());
                                    mTxtStatus.setText(mOrdersAllBean.getStatus());
                                    // Status text picks its colour by exact string match: five
                                    // statuses get orange, two get font_9, one gets blue2, and any
                                    // other value, including an unknown one, gets greenbg.
                                    if(mOrdersAllBean.getStatus().equals("已选择")||mOrdersAllBean.getStatus().equals("订单进行中")
                                            ||mOrdersAllBean.getStatus().equals("等待验收")||mOrdersAllBean.getStatus().equals("已签到")
                                            ||mOrdersAllBean.getStatus().equals("实施中"))
                                    {
                                        mTxtStatus.setTextColor(getResources().getColor(R.color.color_orange));
                                    }
                                    else if(mOrdersAllBean.getStatus().equals("取消")||mOrdersAllBean.getStatus().equals("完成"))
                                    {
                                        mTxtStatus.setTextColor(getResources().getColor(R.color.font_9));
                                    }
                                    else if(mOrdersAllBean.getStatus().equals("维权中"))
                                    {

                                        mTxtStatus.setTextColor(getResources().getColor(R.color.blue2));
                                    }
                                    else {
                                        mTxtStatus.setTextColor(getResources().getColor(R.color.greenbg));
                                    }
                                    try {
                                        // Revenue wins over totalprice when it is non-null; the
                                        // chosen value is parsed as a double and passed to
                                        // DecimalUtils for display.
                                        if(mOrdersAllBean.getRevenue()!=null)
                                        {
                                            mTxtPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getRevenue())));
                                        }
                                        else {
                                            mTxtPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getTotalprice())));
                                        }//收益price

                                    }catch (Exception e)
                                    {
                                        // Reached when parsing throws, for example revenue null
                                        // and totalprice "abc": the NumberFormatException lands
                                        // here and the raw "abc" is shown unformatted.
                                        if(mOrdersAllBean.getRevenue()!=null)
                                        {
                                            mTxtPrice.setText(mOrdersAllBean.getRevenue());
                                        }
                                        else {
                                            mTxtPrice.setText(mOrdersAllBean.getTotalprice());
                                        }//收益price

                                    }

                                    mServiceName.setText(mOrdersAllBean.getServiceName());
                                    try {
                                        // Drops the last three characters of the creation time, so
                                        // a 19-character yyyy-MM-dd HH:mm:ss value loses its ":ss"
                                        // and keeps 16 characters.
                                        mServiceDate.setText("发布时间： "+mOrdersAllBean.getCreatDate().substring(0,mOrdersAllBean.getCreatDate().length()-3));
                                    }catch (Exception e)
                                    {
                                        // Used when the value is null or shorter than three
                                        // characters; the raw value is appended as is, and a null
                                        // prints as "null".
                                        mServiceDate.setText("发布时间： "+mOrdersAllBean.getCreatDate());

                                    }
                                    // With at least one applicant, the list area is shown, the top
                                    // block turns white, and the no-people text and centre block
                                    // are hidden.
                                    if (mOrdersAllBean.getEngineerList() != null && mOrdersAllBean.getEngineerList().size()>0) {
                                        mBottomLL.setVisibility(View.VISIBLE);
                                        mTopLL.setBackgroundColor(getResources().getColor(R.color.white));
                                        mNopeople.setVisibility(View.GONE);
                                        mCenterLL.setVisibility(View.GONE);
                                        // 适配器
                                        EngineerAdapter adapter = new EngineerAdapter(DemandApplyingActivity.this, mOrdersAllBean.getEngineerList(),mTicketId,DemandApplyingActivity.this);
                                        mLv.setAdapter(adapter);
                                        // 事件监听
                                        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                Bundle bundle =new Bundle() ;
                                                // The click position indexes the same engineer list
                                                // the adapter was built from, so position N opens
                                                // the Nth engineer.
                                                if(mOrdersAllBean.getEngineerList() != null && mOrdersAllBean.getEngineerList().size()>0)
                                                {
                                                    // Only the engineer's userId is handed to
                                                    // EngineerInfoActivity.
                                                    bundle.putString("userId", mOrdersAllBean.getEngineerList().get(position).getUserId());//工程师userId
                                                    goTo(DemandApplyingActivity.this, EngineerInfoActivity.class, bundle);
                                                }
                                            }
                                        });
                                        // 重新计算ListView的高度
                                        MeasureListViewHeight.setListViewHeightBasedOnChildren(mLv);
                                    } else {
                                        // With no applicants, the top block, centre block and
                                        // bottom text are shown or hidden according to the order's
                                        // age.
                                        if(mOrdersAllBean.getCreatDate()!=null)
                                        {
                                            // The pattern has to match the server's creatDate text
                                            // exactly; a mismatch throws ParseException and leaves
                                            // the visibility untouched.
                                            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date createTime= format.parse(mOrdersAllBean.getCreatDate());
                                                // A stored sysDuration offset in milliseconds,
                                                // default "0", is added to the local elapsed time.
                                                // An order created ten minutes ago with offset 0
                                                // gives 600000.
                                                long sysDuration = Long.parseLong((ShareUtils.getString(DemandApplyingActivity.this,"sysDuration","0")).toString());
                                                long duration = System.currentTimeMillis() - createTime.getTime()+sysDuration;
                                                // While the elapsed time is within
                                                // Global.SBWSECONDS, compared in milliseconds, the
                                                // top, centre and bottom text are hidden; once past
                                                // it, all three are shown.
                                                if (duration <= Global.SBWSECONDS) {
                                                    mTopLL.setVisibility(View.GONE);
                                                    mCenterLL.setVisibility(View.GONE);
                                                    mBottomTxt.setVisibility(View.GONE);//底部文字去掉，介于供大家选择的情况
                                                } else {
                                                    mTopLL.setVisibility(View.VISIBLE);
                                                    mCenterLL.setVisibility(View.VISIBLE);
                                                    mBottomTxt.setVisibility(View.VISIBLE);

                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }




                            } else {
                                // Any result other than success only shows the generic failure
                                // tips, and the bean stays null.
                                DigitalApp.netWorkFailTips();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, so the screen keeps its empty
                            // defaults.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the contact sheet for one engineer; it is called from showPopWindow, which has
     * already rejected a null engineer.
     */
    public void showContactPopupWindow(final Engineer engineer) {
        // Set to BOTTOM just above the checks, so the full-width, wrap-height, fade-animated,
        // bottom-anchored variant is the one built.
        from= InstallAcitivity.Location.BOTTOM.ordinal();
        View popupWindowView = getLayoutInflater().inflate(R.layout.popup_contact_ta, null);

        if(InstallAcitivity.Location.BOTTOM.ordinal() ==from) {
            // The final true makes the popup focusable, so it takes input while it is shown.
            needPhotopop = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        else
        {
            needPhotopop = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        if(InstallAcitivity.Location.BOTTOM.ordinal() == from) {
            needPhotopop.setAnimationStyle(R.style.AnimationBottomFade);
        }
        // 实例化一个白色的ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        // The popup gets a white ColorDrawable as its background.
        needPhotopop.setBackgroundDrawable(dw);
        // 从底部弹出
        if(InstallAcitivity.Location.BOTTOM.ordinal() == from) {
            // Shown at the bottom, centred horizontally, with zero offsets.
            needPhotopop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
        }
        // 设置背景颜色变暗
        backgroundAlpha(0.5f);
        // Stored in a field because callPhone reads the displayed number after the permission
        // result arrives.
        mPhoneNumber=popupWindowView.findViewById(R.id.popup_contact_ta_phone_number);
        TextView hx=(TextView) popupWindowView.findViewById(R.id.popup_contact_ta_hx);
        TextView cancel=(TextView) popupWindowView.findViewById(R.id.popup_contact_ta_cancel);
        LinearLayout lLDial=(LinearLayout) popupWindowView.findViewById(R.id.popup_contact_ta_ll_dial);
        if(engineer!=null)
        {
            mPhoneNumber.setText(engineer.getPhonenumber());
            lLDial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed before the permission request; the result is routed
                    // by onRequestPermissionsResult to callPhone or failPhone under request code
                    // 100.
                    needPhotopop.dismiss();
                    PermissionGen.with(DemandApplyingActivity.this)
                            .addRequestCode(PERMISSION_REQUEST_CODE)
                            .permissions(
                                    Manifest.permission.CALL_PHONE)
                            .request();
                }
            });
            hx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the stored staffname before opening the chat screen.
                    ShareUtils.setString(DemandApplyingActivity.this,"staffname",null);
                    Intent intent = new Intent(DemandApplyingActivity.this, ChatActivity.class);
                    // The chat is keyed by the engineer's userId and opened as a one-to-one chat
                    // type.
                    intent.putExtra("userId",engineer.getUserId());
                    intent.putExtra("chatType", EMMessage.ChatType.Chat);
                    if(engineer !=null&&engineer.getHeadPortrait()!=null) {
                        // The avatar URL is saved under a key made of the userId followed by
                        // "picUrl", so userId u1 gives key "u1picUrl"; nothing is saved when there
                        // is no avatar.
                        SharedPreferencesUtils.setParam(DemandApplyingActivity.this, engineer.getUserId()+"picUrl", engineer.getHeadPortrait());
                    }
                    startActivity(intent);
                    needPhotopop.dismiss();
                }
            });
            // Cancel only dismisses; the dismiss listener restores the window alpha.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    needPhotopop.dismiss();
                }
            });

            // Every dismiss path (dial, chat, cancel) passes through this listener, which is what
            // undoes the 0.5 dimming.
            needPhotopop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // PopUpWindow消失的时候 背景恢复原样
                    backgroundAlpha(1f);
                }
            });
        }


    }

    /**
     * Hands the system result to PermissionGen, which calls the method in this activity annotated
     * with the matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /**
     * Reached only after CALL_PHONE is granted for request code 100.
     */
    @PermissionSuccess(requestCode = 100)
    public void callPhone() {
        Intent it = new Intent(Intent.ACTION_CALL);
        // Builds a tel: URI from the trimmed popup number; ACTION_CALL places the call directly
        // without a dialer confirmation step.
        Uri data = Uri.parse("tel:" + mPhoneNumber.getText().toString().trim());
        it.setData(data);
        startActivity(it);
    }

    @PermissionFail(requestCode = 100)
    public void failPhone() {
        // On denial, only a dialog toast is shown and no call is attempted.
        ToastUtils.showDialogToast(DemandApplyingActivity.this, R.string.phone_fail);
    }
    /**
     * Sets the activity window's alpha, where 1 is fully opaque; the popup uses 0.5 while open and
     * 1 on dismiss.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch below handles this screen's own
        // three ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_demand_applying_btn_add_money:
                showAddMoneyDialog();
                break;
            case R.id.activity_demand_applying_rl_detail:// 前往订单详情
                Bundle bundle=new Bundle();
                // Before the detail response has set the bean, tapping the detail row does
                // nothing.
                if(mOrdersAllBean!=null) {
                    bundle.putSerializable("orderDetail",mOrdersAllBean);
                    goTo(DemandApplyingActivity.this, OrdersDetailActivity.class, bundle);
                }
                break;
            case R.id.activity_demand_applying_btn_cancel_order://取消订单
                cancelOrder();
                break;
        }
    }

    /**
     * Passes only the ticketId to CancelOrderActivity; this screen does not reload the order when
     * that screen returns.
     */
    private void cancelOrder() {
        Bundle bundle=new Bundle();
        bundle.putString("ticketId",mTicketId);
        goTo(DemandApplyingActivity.this, CancelOrderActivity.class,bundle);
    }

    /**
     * Opens a dialog that back and outside taps cannot close, so it closes only through cancel, an
     * invalid confirm, or the network callback.
     */
    private void showAddMoneyDialog() {
        // 获取布局文件
        View view = InflateUtils.inflate(R.layout.dialog_add_money, null, false);
        // 初始化对话框
        mAddPriceDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).show();
        WindowManager.LayoutParams params = mAddPriceDialog.getWindow().getAttributes();
        // Sets the width from Global.DIALOG_WIDTH in dp, converted to pixels for this screen.
        params.width = DensityUtil.dip2px(this, Global.DIALOG_WIDTH);
        mAddPriceDialog.getWindow().setAttributes(params);
        mDialogOriginPrice = view.findViewById(R.id.dialog_add_money_et_origin_price);
        mDialogNewPrice = view.findViewById(R.id.dialog_add_money_et_new_price);
        TextView cancel = view.findViewById(R.id.dialog_add_money_tv_cancel);
        final TextView confirm = view.findViewById(R.id.dialog_add_money_tv_confirm);
        // The original price is copied from the displayed text, which may be the formatted value
        // or the raw fallback string.
        mDialogOriginPrice.setText(mTxtPrice.getText());
        cancel.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                mAddPriceDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {// 确定
            @Override
            public void onClick(View v) {
                // Both prices must parse as doubles; if either fails, the tip is shown and the
                // dialog stays open for correction.
                double op,np;
                try {
                    op=Double.parseDouble(mDialogOriginPrice.getText().toString());
                    np=Double.parseDouble(mDialogNewPrice.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showDialogToast(DemandApplyingActivity.this, R.string.add_price_tips);//必须大于原来的价格
                    return;
                }
                // The new price must be strictly higher: original 100 with new 100 is rejected and
                // the dialog closes, while new 120 goes on.
                if (np <= op) {
                    ToastUtils.showDialogToast(DemandApplyingActivity.this, R.string.add_price_tips);//必须大于原来的价格
                    mAddPriceDialog.dismiss();
                }
                else
                {
                    String newstr=mDialogNewPrice.getText().toString();
                    try {
                        // The displayed price changes before the server answers and is not
                        // reverted if the request later fails.
                        mTxtPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(newstr)));
                    }catch (Exception e)
                    {
                        mTxtPrice.setText(newstr);
                    }
                    if(NetUtils.isOpenNetwork(DemandApplyingActivity.this))
                    {
                        // The raw typed string, not the formatted text, is sent as the new total
                        // price.
                        addMoneybyNet(newstr);//加价
                    }
                    else
                    {
                        ToastUtils.showDialogToast(DemandApplyingActivity.this, R.string.net_error);
                    }
                }
            }
        });
        //加监听
        mDialogNewPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(mDialogNewPrice !=null && mDialogNewPrice.getText().toString().length()>0)
                {
                    confirm.setTextColor(getResources().getColor(R.color.color_blue));
                    confirm.setEnabled(true);
                }
                else
                {
                    confirm.setTextColor(getResources().getColor(R.color.gray));
                    confirm.setEnabled(false);
                }

            }
        });
    }

    /**
     * Sends ticketId and the new totalprice with the token header. Success closes the dialog and
     * confirms the change; an error or non-success reply shows tips and closes it if it is still
     * open.
     */
    private void addMoneybyNet(String newPrice) {
        OkHttpUtils.get()
                .url("http://203.0.113.1:8080/server/orders/readjustPrices")
                .addParams("ticketId", mTicketId)
                .addParams("totalprice", newPrice)
                .addHeader("access_token", mToken)
                .addHeader("Content-type", "application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the error message is reported; the already updated displayed price
                        // is left as is.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                        if (mAddPriceDialog.isShowing()) {
                            mAddPriceDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a result of success counts; any other value takes the failure
                            // tips branch.
                            if (object.optString("result").equals("success")) {
                               mAddPriceDialog.dismiss();
                                ToastUtils.showDialogToast(DemandApplyingActivity.this, R.string.change_success);
                            }
                            else {
                                DigitalApp.netWorkFailTips();
                                if (mAddPriceDialog.isShowing()) {
                                    mAddPriceDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Callback from EngineerAdapter; a null engineer is ignored, so showContactPopupWindow always
     * receives a non-null engineer from this path.
     */
    @Override
    public void showPopWindow(Engineer engineer) {
        if(engineer!=null) {
            showContactPopupWindow(engineer);
        }
    }
}
