/*
 * Shows one order that is waiting for its service protocol. It loads the order's details by ticket
 * id, shows them with the chosen engineer, and lets the user decide who writes the protocol,
 * cancel the order or the engineer choice, or contact customer service or the engineer. The status
 * string passed in the intent sets the title and which buttons and tips are visible on opening,
 * while the detail request fills mOrdersAllBean asynchronously. Later actions read mOrdersAllBean
 * and mToken. Each server call goes through OkHttpUtils with the access_token header, and checks
 * the JSON reply's result field against a success value before updating views or moving on with
 * goTo.
 */
package com.zalneno.gcs.service.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zalneno.gcs.service.global.Global;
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

/**
 * Extends AbsBaseActivity, which supplies the setLayout, initView and initDatas overrides, plus
 * byView, goTo and the popup helpers setPopWindow, popview and dispopwindow used below.
 */
public class ProgrammerProtocolingActivity extends AbsBaseActivity {
    private Button mBtnroductProtocol;  //生成协议按钮
    private Button mCancelOrderBtn;  //取消订单
    private TextView mOrderNo;//订单号
    private TextView mStatus;//状态
    private TextView mPrice;//预估价格
    private TextView mServiceName;//服务名称
    private TextView mPublishTime;//订单发布时间
    private TextView mProgrammerName;//程序员姓名
    private TextView mIdno;//工号
    private TextView mTalent;//资质
    private TextView mFinishedOrder; // 接单数量
    private TextView mGoodEva;//好评
    private TextView mMidEva;//中评
    private TextView mBadEva; //差评
    private TextView mContactTaTxt; // 联系程序员
    private ImageView mImageStars;//星级
    private Button mbtnChooseTa;//选择他按钮
    private String mTicketId;//订单id
    private Button mBtnroductProtocolByOther;//他人生成协议按钮
    private RelativeLayout mRlOrderDetail;//订单详细情况布局
    private RelativeLayout mRlEngineer;//工程师布局
    /**
     * Status text taken from the launching intent; it only decides the first title and button
     * layout, while the status view itself is filled later from the server's order data.
     */
    private String mOrderStatus = null;
    private TextView mText;
    /**
     * Null until getNetData's response parses; the order-detail, engineer and contact clicks check
     * it for null before use.
     */
    private OrdersAllBean mOrdersAllBean;//请求到的订单数据模型
    /**
     * Read once in initDatas and sent as the access_token header of the detail, protocol-choice,
     * cancel-check and rollback requests.
     */
    private String mToken;

    private LinearLayout mLLTips;  // 服务协议生成处的小贴士
    private TextView mContactKfTxt; //客服咨询
    private TextView mContacts; // 当 状态为 "已选择" 时，查看联系方式
    private LinearLayout mMainll;
    private LinearLayout mLLBot;

    /**
     * Tick state of the reminder dialog's row; it starts false for each new activity instance, so
     * the first tap always stores true whatever isNotify held before.
     */
    private boolean flag = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_programmer_protocoling;
    }

    /**
     * Looks up every view once and registers this activity as click listener for the actionable
     * ones; initDatas and the network callbacks write into these fields.
     */
    @Override
    protected void initView() {
        super.initView();
        mLLBot = byView(R.id.activity_programmer_protocol_ll_bottom);
        mOrderNo = byView(R.id.activity_programmer_protocol_tv_orderno);
        mStatus = byView(R.id.activity_programmer_protocol_tv_status);
        mPrice = byView(R.id.activity_programmer_protocol_price);
        mServiceName = byView(R.id.activity_programmer_protocol_tv_service_name);
        mPublishTime = byView(R.id.activity_programmer_protocol_tv_publish_time);
        mCancelOrderBtn = byView(R.id.activity_programmer_protocoling_cancel_order);
        mCancelOrderBtn.setOnClickListener(this);
        mMainll = byView(R.id.main_ll);

        mProgrammerName = byView(R.id.item_orders_programmers_name);
        mContactTaTxt = byView(R.id.item_orders_programmers_contacts);
        mContactTaTxt.setOnClickListener(this);
        mIdno = byView(R.id.item_orders_programmers_idno);
        mTalent = byView(R.id.item_orders_programmers_talent);
        mImageStars = byView(R.id.item_orders_programmers_stars);
        mFinishedOrder = byView(R.id.item_orders_programmers_finished);
        mGoodEva = byView(R.id.item_orders_programmers_tv_good);
        mMidEva = byView(R.id.item_orders_programmers_tv_mid);
        mBadEva = byView(R.id.item_orders_programmers_tv_bad);
        mbtnChooseTa = byView(R.id.item_orders_programmers_btn_choose_ta);
        // Same id as mContactTaTxt, so both fields point to one view, and its clicks land in the
        // item_orders_programmers_contacts case of onClick.
        mContacts = byView(R.id.item_orders_programmers_contacts);

        mBtnroductProtocol = byView(R.id.activity_programmer_protocol_btn_product);
        mBtnroductProtocolByOther = byView(R.id.activity_programmer_protocol_btn_product_him);
        mBtnroductProtocol.setOnClickListener(this);
        mBtnroductProtocolByOther.setOnClickListener(this);

        mRlOrderDetail = byView(R.id.activity_programmer_protocol_rl_detail);
        mContactKfTxt = byView(R.id.activity_programmer_protocoling_tv_contact_kf);
        mRlOrderDetail.setOnClickListener(this);
        mRlEngineer = byView(R.id.activity_programmer_protocol_layout_engineer);
        mRlEngineer.setOnClickListener(this);
        mText = byView(R.id.activity_programmer_protocol_text);

        mLLTips = byView(R.id.activity_programmer_protocol_ll_tips);
        mbtnChooseTa.setOnClickListener(this);
        mContactKfTxt.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The token has to be read before getNetData below, because the detail request sends it as
        // a header.
        mToken = ShareUtils.getString(ProgrammerProtocolingActivity.this, "access_token", null);

        setTabTitleText(R.string.programmer_product_protocol);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);

        Intent it = getIntent();
        // Without an intent nothing is loaded and the status-specific layout stays as declared in
        // XML.
        if (it == null) return;

        Bundle bundle = it.getExtras();
        // The caller supplies ticketId and status in the extras; ticketId is reused by the cancel,
        // choose-generator and rollback requests.
        mTicketId = bundle.getString("ticketId");
        mOrderStatus = bundle.getString("status");

        // The request runs asynchronously, so the status branches below run before the order
        // details arrive.
        if (mTicketId != null) {
            getNetData(mTicketId);
        }

        // Each status string chooses a title and hides or relabels controls; the checks are
        // separate ifs, but the four strings differ, so at most one branch runs.
        if (mOrderStatus.equals("请您生成协议")) {
            setTabTitleText(R.string.protocol_will_product);
            mBtnroductProtocolByOther.setVisibility(View.GONE);
            mText.setVisibility(View.GONE);
        }
        if (mOrderStatus.equals("工程师确认协议中")) {
            setTabTitleText(R.string.engineer_sure_protocol);
            mBtnroductProtocolByOther.setVisibility(View.GONE);
            // onClick compares the button text against this label to open ProductProtocolActivity
            // directly instead of the confirmation dialog.
            mBtnroductProtocol.setText(R.string.reproduct_protocol);
            mText.setVisibility(View.GONE);
        }
        if (mOrderStatus.equals("已选择")) {
            setTabTitleText(R.string.choose_protocol_style_tab);
            mLLTips.setVisibility(View.GONE);

            // The reminder appears while isNotify is missing or stored as false; once the row is
            // ticked and true is stored, it no longer appears in this status.
            if (ShareUtils.getString(this, "isNotify", null) == null ||
                    ShareUtils.getString(this, "isNotify", null).equals("false")
                    ) {
                showPopupWindowShow();
            }

        }

        if (mOrderStatus.equals("工程师生成协议中")) {
            setTabTitleText(R.string.programmer_product_protocol);
            // Hides the bottom bar for this status, the same change changeStatus makes when
            // protocol writing is handed to the engineer.
            mLLBot.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a non-cancelable reminder dialog from pop_importent_tips; its row acts as a checkbox
     * persisted in isNotify, and only the button closes it.
     */
    private void showPopupWindowShow() {
        View view = InflateUtils.inflate(R.layout.pop_importent_tips, null, false);
        final LinearLayout llTips = (LinearLayout) view.findViewById(R.id.pop_importent_tips_ll);
        Button btnIKnow = (Button) view.findViewById(R.id.pop_importent_tips_btn);
        final ImageView image = (ImageView) view.findViewById(R.id.pop_importent_tips_image);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .show();

        llTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips flag, writes the matching isNotify value at once and swaps the
                // tick image, so the choice is saved before the dialog is closed.
                if (!flag) {
                    ShareUtils.setString(ProgrammerProtocolingActivity.this, "isNotify", "true");
                    flag = true;
                    image.setImageResource(R.mipmap.selected);
                } else {
                    ShareUtils.setString(ProgrammerProtocolingActivity.this, "isNotify", "false");
                    flag = false;
                    image.setImageResource(R.mipmap.normal);

                }

            }
        });

        btnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }


    /**
     * The base handler runs before the switch; the alltitle_backTo case then routes the title's
     * back control to MainActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // One Bundle per click; only the cases that open another screen fill it.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.activity_programmer_protocol_rl_detail: // 跳转到 具体的订单详情
                // Before the detail response arrives, taps on the order block do nothing.
                if (mOrdersAllBean != null) {
                    bundle.putSerializable("orderDetail", mOrdersAllBean);
                    goTo(this, OrdersDetailActivity.class, bundle);
                }

                break;

            case R.id.activity_programmer_protocol_layout_engineer:
                if (mOrdersAllBean != null) {
                    if (mOrdersAllBean.getChosenEngineer() != null) {
                        bundle.putString("userId", mOrdersAllBean.getChosenEngineer().getUserId());
                        goTo(this, EngineerInfoActivity.class, bundle);
                    }
                }
                break;

            case R.id.activity_programmer_protocol_btn_product: //自己生成服务协议
                // The label carries the state: the default product_protocol text opens the
                // confirmation with style 0, the reproduct_protocol text set in initDatas opens
                // the protocol editor with the loaded order, and any other label does nothing.
                if (mBtnroductProtocol.getText().toString()
                        .equals(getResources().getString(R.string.product_protocol))) {
                    productServiceProtocolDialog(R.string.service_protocol_by_self, 0);
                } else if (mBtnroductProtocol.getText().toString()
                        .equals(getResources().getString(R.string.reproduct_protocol))) {
                    Bundle bd = new Bundle();

                    bd.putSerializable("orderAll", mOrdersAllBean);
                    goTo(this, ProductProtocolActivity.class, bd);
                }


                break;
            case R.id.activity_programmer_protocol_btn_product_him:
                // Style 1 asks to hand protocol writing to the engineer, after confirmation in the
                // dialog.
                productServiceProtocolDialog(R.string.service_protocol_by_other, 1);
                break;
            case R.id.activity_programmer_protocoling_cancel_order: // 取消订单
                // Cancelling the whole order only needs the ticket id from the intent, so it works
                // before the details load.
                bundle.putString("ticketId", mTicketId);
                goTo(this, CancelOrderActivity.class, bundle);

                break;

            case R.id.activity_programmer_protocoling_tv_contact_kf:  //联系客服
                openKf();
                break;

            case R.id.alltitle_backTo: // 返回主页
                goTo(this, MainActivity.class);
                break;
            case R.id.item_orders_programmers_btn_choose_ta:// 取消选择
                // getNetData relabels this button to 取消选择, so a tap here starts cancelling the
                // current engineer choice.
                cancelChoose();
                break;
            case R.id.item_orders_programmers_contacts:
                if (mOrdersAllBean != null && mOrdersAllBean.getChosenEngineer() != null) {
                    contactTa(mOrdersAllBean.getChosenEngineer());
                }
                break;
        }
    }

    /**
     * Asks the server to assign a customer service staff member to the current user, then shows a
     * busy message or opens a chat, depending on the reply.
     */
    private void openKf() {
        String userId = ShareUtils.getString(ProgrammerProtocolingActivity.this, Global.USER_ID, null);
        // Shadows the mToken field; both are read from the same access_token preference.
        String mToken = ShareUtils.getString(ProgrammerProtocolingActivity.this, "access_token", null);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")
                .addParams(Global.USER_ID, userId)
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only reported through DigitalApp.netWorkErrorTips;
                        // no screen state changes.
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            // Any result other than Global.SUCCESS is ignored, and JSON parsing
                            // failures only print a stack trace.
                            if (result.equals(Global.SUCCESS)) {
                                // getJSONObject throws when body is absent, which ends in the
                                // catch below.
                                JSONObject object1 = object.getJSONObject("body");
                                String message = object1.optString(Global.MESSAGE);
                                String busyness = object1.optString("status");
                                String staffName = object1.optString("staffname");
                                // A status of busyness shows the server's message in a dialog
                                // whose single button just closes it.
                                if (object1.optString("status") != null && busyness.equals("busyness")) {
                                    android.support.v7.app.AlertDialog.Builder builder
                                            = new android.support.v7.app.AlertDialog.Builder(ProgrammerProtocolingActivity.this);
                                    builder.setTitle(getResources().getString(R.string.warmprompt));
                                    builder.setMessage(message);
                                    builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                        }
                                    });
                                    builder.show();

                                } else if (object1.optString("staffname", null) != null) {
                                    Intent intent = new Intent(ProgrammerProtocolingActivity.this, ChatActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", staffName);
                                    bundle.putString(Global.USER_ID, staffName);
                                    intent.putExtras(bundle);
                                    ShareUtils.setString(ProgrammerProtocolingActivity.this, "staffname", staffName);
                                    startActivity(intent);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Shows the contact popup for the chosen engineer with call, chat and cancel actions;
     * setPopWindow has to run first because popview is read right after it.
     */
    private void contactTa(final Engineer engineer) {
        setPopWindow(R.layout.popup_contact_ta);
        TextView phoneNumber = (TextView) popview.findViewById(R.id.popup_contact_ta_phone_number);
        TextView hx = (TextView) popview.findViewById(R.id.popup_contact_ta_hx);  // 环信聊天
        TextView cancel = (TextView) popview.findViewById(R.id.popup_contact_ta_cancel);  // 取消
        LinearLayout lLDial = (LinearLayout) popview.findViewById(R.id.popup_contact_ta_ll_dial);

        if (engineer != null) {
            phoneNumber.setText(engineer.getPhonenumber());

            lLDial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the permission request; the call itself happens in
                    // callPhone once PermissionGen reports request code 100 as granted.
                    dispopwindow();
                    PermissionGen
                            .with(ProgrammerProtocolingActivity.this)
                            .addRequestCode(100)
                            .permissions(Manifest.permission.CALL_PHONE)
                            .request(); // call phone
                }
            });

            hx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the staffname value that openKf writes, then opens a one-to-one chat
                    // of type EMMessage.ChatType.Chat keyed by the engineer's user id.
                    ShareUtils.setString(ProgrammerProtocolingActivity.this, "staffname", null);
                    Intent intent = new Intent(ProgrammerProtocolingActivity.this, ChatActivity.class);
                    intent.putExtra("userId", engineer.getUserId());
                    intent.putExtra("chatType", EMMessage.ChatType.Chat);

                    // The portrait URL is stored under the user id followed by picUrl, e.g. user
                    // id u42 gives key u42picUrl; skipped when the engineer has no portrait.
                    if (engineer != null && engineer.getHeadPortrait() != null) {
                        SharedPreferencesUtils.setParam(ProgrammerProtocolingActivity.this, engineer.getUserId() + "picUrl", engineer.getHeadPortrait());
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

    /**
     * Shows a non-cancelable confirmation using the tips string resource; confirming calls
     * changeStatus with style, where 0 means the user writes the protocol and 1 means the engineer
     * does.
     */
    private void productServiceProtocolDialog(int tips, final int style) {
        View view = InflateUtils.inflate(R.layout.dialog_choose_ta, null, false);
        TextView tipsTv = (TextView) view.findViewById(R.id.dialog_choose_ta_text);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_choose_ta_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_choose_ta_confirm);
        tipsTv.setText(tips);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only styles 0 and 1 reach changeStatus; any other value just closes the dialog.
                if (style == 0) {
                    changeStatus(style);
                } else if (style == 1) {
                    changeStatus(style);
                }

                dialog.dismiss();
            }
        });
    }


    /**
     * Posts the ticket id and the chosen generator to chooseGenerators: style 0 sends CONSUMER and
     * every other style sends ENGINEER, e.g. style 1 gives a body with orderGenerators ENGINEER
     * next to ticketId.
     */
    private void changeStatus(final int style) {
        Map<String, String> map = new HashMap<>();
        map.put("ticketId", mTicketId);
        if (style == 0) {
            map.put("orderGenerators", "CONSUMER");
        } else {
            map.put("orderGenerators", "ENGINEER");
        }
        // JSONObject built from the map becomes the request body string.
        JSONObject object = new JSONObject(map);
        OkHttpUtils.postString()
                .url("http://203.0.113.10:8080/server/orders/chooseGenerators")
                .content(object.toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A null response or a non-success result leaves the screen unchanged.
                            if (response != null) {
                                JSONObject object = new JSONObject(response);
                                String result = object.optString("result");
                                if (result.equals("success")) {
                                    // Style 0 opens the protocol editor, passing whatever
                                    // mOrdersAllBean holds at that moment under orderAll.
                                    if (style == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("orderAll", mOrdersAllBean);
                                        goTo(ProgrammerProtocolingActivity.this, ProductProtocolActivity.class, bundle);
                                    } else if (style == 1) {
                                        // Style 1 updates this screen in place instead of
                                        // reloading: bottom bar hidden, status text 工程师生成协议中 in
                                        // green and tips shown, the same look a fresh open in that
                                        // status gets from initDatas and getNetData.
                                        mLLBot.setVisibility(View.GONE);
                                        mStatus.setText("工程师生成协议中");
                                        mStatus.setTextColor(getResources().getColor(R.color.greenbg));
                                        mLLTips.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /*
    * 取消选择工程师 *
    * */
    private void cancelChoose() {
        if (NetUtils.isOpenNetwork(this)) {
            // The loading toast is dismissed at the start of onResponse.
            ToastUtils.showLoadingToast(this);

            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10:8080/user/judgeCancel")
                    .addParams("ticketId", mTicketId)
                    .addHeader("access_token", mToken)
                    .addHeader("Content-type", "application/json")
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
                                String result = object.optString("result");
                                // A non-success result shows the generic failure tip at the end;
                                // only success reads judgeCancel from the body.
                                if (result.equals("success")) {
                                    JSONObject body = object.optJSONObject("body");
                                    body.optString("totalSelected");
                                    String judgeCancel = body.optString("judgeCancel");
                                    if (judgeCancel.equals("0")) { // 可以直接取消，不需要经过通知工程师

                                        // Reuses the dialog_choose_ta layout with the
                                        // cancel_order_only text; confirming calls commit, which
                                        // asks the server to roll the ticket status back.
                                        View view = InflateUtils.inflate(R.layout.dialog_choose_ta, null, false);
                                        final AlertDialog dialog = new AlertDialog.Builder(ProgrammerProtocolingActivity.this)
                                                .setView(view)
                                                .setCancelable(false)
                                                .show();
                                        TextView content = (TextView) view.findViewById(R.id.dialog_choose_ta_text);
                                        TextView cancel = (TextView) view.findViewById(R.id.dialog_choose_ta_cancel);
                                        TextView confirm = (TextView) view.findViewById(R.id.dialog_choose_ta_confirm);
                                        content.setText(R.string.cancel_order_only);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                dialog.dismiss();

                                            }
                                        });
                                        confirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                commit();
                                                dialog.dismiss();

                                            }
                                        });

                                    } else {//不可以直接取消，需要通知工程师并填写信息
                                        // This path takes the ticket id from the loaded order
                                        // rather than mTicketId, and adds the engineer's user id
                                        // only when an engineer is attached.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ticketId", mOrdersAllBean.getTicketId());
                                        if (mOrdersAllBean.getChosenEngineer() != null)
                                            bundle.putString("userId", mOrdersAllBean.getChosenEngineer().getUserId());
                                        goTo(ProgrammerProtocolingActivity.this, CancelEngineerActivity.class, bundle);
                                    }
                                } else {
                                    DigitalApp.netWorkFailTips();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Without a network connection only the net_error toast is shown and no request is
            // made.
            ToastUtils.showDialogToast(this, R.string.net_error);
        }
    }

    /*
     * 取消选择 *
     * */
    private void commit() {
        // Posts the ticket id to goBackStatus; success shows cancel_order_success and returns to
        // MainActivity, any other result shows the generic failure tip.
        if (NetUtils.isOpenNetwork(this)) {
            ToastUtils.showLoadingToast(this);

            Map<String, String> params = new HashMap<>();
            params.put("ticketId", mTicketId);

            JSONObject jsonObject = new JSONObject(params);
            OkHttpUtils.postString()
                    .url("http://203.0.113.10:8080/server/ticket/goBackStatus")
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json"))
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
                                String result = object.optString("result");
                                if (result.equals("success")) {
                                    ToastUtils.showDialogToast(ProgrammerProtocolingActivity.this, R.string.cancel_order_success);
                                    goTo(ProgrammerProtocolingActivity.this, MainActivity.class);
                                } else {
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


    /**
     * Fetches the order detail for ticketId, parses the body with Gson into mOrdersAllBean and
     * fills the order and engineer views; here it is called from initDatas.
     */
    public void getNetData(String ticketId) {
        if (NetUtils.isOpenNetwork(this)) {
            ToastUtils.showLoadingToast(this);

            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10:8080/orders/detail")
                    .addParams("ticketId", ticketId)
                    .addHeader("access_token", mToken)
                    .addHeader("Content-type", "application/json")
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
                                String result = object.optString("result");
                                if (result.equals("success")) {
                                    Gson gson = new Gson();
                                    // This bean becomes the shared source for the detail,
                                    // engineer, protocol, cancel and call actions.
                                    mOrdersAllBean = gson.fromJson(object.optString("body"),
                                            OrdersAllBean.class);
                                    mOrderNo.setText("订单号：" + mOrdersAllBean.getTicketNo());
                                    mStatus.setText(mOrdersAllBean.getStatus());


                                    // Status colour: the five in-progress states are orange,
                                    // cancelled or finished grey, 维权中 blue, and every other
                                    // status, including the protocol states handled in initDatas,
                                    // green.
                                    if (mOrdersAllBean.getStatus().equals("已选择")
                                            || mOrdersAllBean.getStatus().equals("订单进行中")
                                            || mOrdersAllBean.getStatus().equals("等待验收")
                                            || mOrdersAllBean.getStatus().equals("已签到")
                                            || mOrdersAllBean.getStatus().equals("实施中")
                                            ) {
                                        mStatus.setTextColor(
                                                getResources().getColor(R.color.color_orange));
                                    } else if (mOrdersAllBean.getStatus().equals("取消")
                                            || mOrdersAllBean.getStatus().equals("完成")
                                            ) {
                                        mStatus.setTextColor(getResources().getColor(R.color.font_9));
                                    } else if (mOrdersAllBean.getStatus().equals("维权中")) {  // 维权中
                                        mStatus.setTextColor(getResources().getColor(R.color.blue2));
                                    } else {
                                        mStatus.setTextColor(
                                                getResources().getColor(R.color.greenbg));
                                    }

                                    // Price prefers revenue over totalprice; parseDouble throws
                                    // for non-numeric text or a null totalprice, and the catch
                                    // then shows the raw string, e.g. a revenue of abc is
                                    // displayed as abc.
                                    try {
                                        if (mOrdersAllBean.getRevenue() != null) {
                                            mPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getRevenue())));
                                        } else {
                                            mPrice.setText(DecimalUtils.format2Decimal(Double.parseDouble(mOrdersAllBean.getTotalprice())));
                                        }
                                    } catch (Exception e) {
                                        if (mOrdersAllBean.getRevenue() != null) {
                                            mPrice.setText(mOrdersAllBean.getRevenue());
                                        } else {
                                            mPrice.setText(mOrdersAllBean.getTotalprice());
                                        }
                                    }
                                    mServiceName.setText(mOrdersAllBean.getServiceName());
                                    // Cuts the last three characters off creatDate, so a
                                    // 19-character value keeps its first 16.
                                    mPublishTime.setText("发布时间： " + mOrdersAllBean.getCreatDate().substring(0, mOrdersAllBean.getCreatDate().length() - 3));
                                    Engineer chosenEngineer = mOrdersAllBean.getChosenEngineer();
                                    // Without a chosen engineer the engineer block keeps its
                                    // layout defaults; the qualification line is also left alone
                                    // when the certificate is null.
                                    if (chosenEngineer != null) {
                                        mProgrammerName.setText(chosenEngineer.getAppellation());
                                        mIdno.setText("工号：" + chosenEngineer.getJobNumber());
                                        if (chosenEngineer.getCertificate() != null)
                                            mTalent.setText("资质：" + chosenEngineer.getCertificate());
                                        mFinishedOrder.setText("接单数：" + chosenEngineer.getProjectNum());
                                        mGoodEva.setText("好评：" + chosenEngineer.getGoodNum());
                                        mMidEva.setText("中评：" + chosenEngineer.getMidNum());
                                        mBadEva.setText("差评：" + chosenEngineer.getBadNum());

                                        String levelNum = chosenEngineer.getLevelNum();
                                        setImage(levelNum);
                                    }

                                    // The choose button is restyled as a grey 取消选择 button on every
                                    // successful load, with or without an engineer, and onClick
                                    // treats it as cancelling the choice.
                                    mbtnChooseTa.setBackgroundResource(R.drawable.graysolidshape);
                                    mbtnChooseTa.setText("取消选择");
                                    mbtnChooseTa.setTextColor(getResources().getColor(R.color.white));

                                } else {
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

    /**
     * Maps the level strings 1 to 5 to the matching star images; any other value leaves the
     * current image unchanged.
     */
    private void setImage(String levelNum) {
        switch (levelNum) {
            case "1":
                mImageStars.setImageResource(R.mipmap.xone);

                break;
            case "2":
                mImageStars.setImageResource(R.mipmap.xtwo);
                break;
            case "3":
                mImageStars.setImageResource(R.mipmap.xthree);
                break;
            case "4":
                mImageStars.setImageResource(R.mipmap.xfour);
                break;
            case "5":
                mImageStars.setImageResource(R.mipmap.xfive);
                break;
        }
    }

    /**
     * Back always opens MainActivity and returns false without calling the superclass, while other
     * keys get the default handling; this local flag is separate from the field of the same name.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goTo(this, MainActivity.class);
            flag = false;
        } else {
            // 如果不处理则需要调用父类接口
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen needs the result forwarded here so it can invoke the method annotated with
        // the matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs once CALL_PHONE is granted for request code 100, dialling the chosen engineer's number
     * directly with ACTION_CALL.
     */
    @PermissionSuccess(requestCode = 100)
    public void callPhone() {
        Intent it = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mOrdersAllBean.getChosenEngineer().getPhonenumber());
        it.setData(data);
        startActivity(it);
    }
}
