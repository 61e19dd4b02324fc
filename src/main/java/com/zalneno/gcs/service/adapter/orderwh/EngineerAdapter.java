/*
 * Turns a list of Engineer records into list rows showing name, job number, qualification, order
 * count, rating tallies and a star image picked from the level string. Pressing a row's choose
 * button opens a confirmation dialog that cannot be cancelled. Confirming closes it and posts a
 * JSON selection of ticket id and engineer user id with the stored access token. A "success"
 * result then opens ProgrammerProtocolingActivity with status "已选择". Pressing the contact view
 * passes the engineer to the IShowPopupWindow callback, which is the Activity given to the
 * constructor.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.order.ProgrammerProtocolingActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.bean.orders.Engineer;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.DensityUtil;
import com.zalneno.gcs.service.utils.InflateUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:工程师列表页面的适配器
 */
public class EngineerAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Used for the network check, building dialogs and starting the next activity.
     */
    private Context mContext;
    private List<Engineer> engineers;
    /**
     * Set by chooseTa and dismissed either by the confirm handler or by the cancel button through
     * onClick, so it always refers to the most recently shown dialog.
     */
    private AlertDialog mDialog;
    /**
     * Reloaded from shared preferences before every request.
     */
    private String mToken;
    /**
     * Sent in the selection request and forwarded to the next activity.
     */
    private String mTicketId;


    /**
     * iShow must implement IShowPopupWindow or the cast throws ClassCastException; a null iShow
     * casts to null, and contact clicks are then ignored.
     */
    public EngineerAdapter(Context context, List<Engineer> engineers, String ticketId, Activity iShow) {
        mTicketId=ticketId;
        mContext = context;
        this.engineers = engineers;
        iShowPopupWindow = (IShowPopupWindow) iShow;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not called for it.
        return engineers == null ? 0 : engineers.size();
    }

    @Override
    public Object getItem(int position) {
        return engineers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Final so the click listeners below act on this row's engineer.
        final Engineer engineer = engineers.get(position);
        // Inflates and looks up child views only when no reusable view is offered; the holder
        // rides in the view's tag for later binds.
        if (convertView == null) {
            convertView = InflateUtils.inflate(R.layout.item_orders_programmers, null, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.engineerName.setText(engineer.getAppellation());
        vh.engineerIdno.setText("工号：  " + engineer.getJobNumber());
        // A null certificate shows the bare label rather than the text "null".
        if (engineer.getCertificate() != null) {
            vh.engineerTalent.setText("资质：  " + engineer.getCertificate());
        } else {
            vh.engineerTalent.setText("资质：  ");
        }
        vh.finishedOrder.setText("接单数：  " + engineer.getProjectNum());
        vh.goodNum.setText("好评： " + engineer.getGoodNum());
        vh.midNum.setText("中评： " + engineer.getMidNum());
        vh.badNum.setText("差评： " + engineer.getBadNum());
        // Listeners are replaced on every bind so a reused row acts on the engineer it now shows.
        vh.btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTa(engineer);
            }
        });
        vh.contactTa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iShowPopupWindow != null) {
                    //显示popWindow
                    iShowPopupWindow.showPopWindow(engineer);
                }
            }
        });
        setImage(vh.imageStar, engineer.getLevelNum());
        return convertView;
    }

    /**
     * Levels "1" to "5" map to one to five star images; any other string leaves the image
     * unchanged, and a null level throws NullPointerException because switch on a String
     * dereferences it.
     */
    private void setImage(ImageView imageStars, String levelNum) {
        switch (levelNum) {
            case "1":
                imageStars.setImageResource(R.mipmap.xone);
                break;
            case "2":
                imageStars.setImageResource(R.mipmap.xtwo);
                break;
            case "3":
                imageStars.setImageResource(R.mipmap.xthree);
                break;
            case "4":
                imageStars.setImageResource(R.mipmap.xfour);
                break;
            case "5":
                imageStars.setImageResource(R.mipmap.xfive);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's cancel button is registered with this listener, from chooseTa.
        switch (v.getId()) {
            case R.id.dialog_choose_ta_cancel:
                mDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        private TextView engineerName, engineerIdno, engineerTalent, finishedOrder, goodNum, midNum, badNum, contactTa;
        private ImageView imageStar;
        private Button btnChoose;

        public ViewHolder(View view) {
            engineerName = (TextView) view.findViewById(R.id.item_orders_programmers_name);
            engineerIdno = (TextView) view.findViewById(R.id.item_orders_programmers_idno);
            engineerTalent = (TextView) view.findViewById(R.id.item_orders_programmers_talent);
            imageStar = (ImageView) view.findViewById(R.id.item_orders_programmers_stars);
            finishedOrder = (TextView) view.findViewById(R.id.item_orders_programmers_finished);
            goodNum = (TextView) view.findViewById(R.id.item_orders_programmers_tv_good);
            midNum = (TextView) view.findViewById(R.id.item_orders_programmers_tv_mid);
            badNum = (TextView) view.findViewById(R.id.item_orders_programmers_tv_bad);
            btnChoose = (Button) view.findViewById(R.id.item_orders_programmers_btn_choose_ta);
            contactTa = (TextView) view.findViewById(R.id.item_orders_programmers_contacts);
        }
    }

    /**
     * 发送请求，结果成功时，界面跳转
     */
    private void getNetData(final Engineer engineer) {
        // Without a network connection a toast is shown and no request is sent.
        if (NetUtils.isOpenNetwork(mContext)) {
            // Defaults to null when no token is stored, so the header is sent with that value.
            mToken = ShareUtils.getString(DigitalApp.context, "access_token", null);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ticketId", mTicketId);
                jsonObject.put("userId", engineer.getUserId());
                jsonObject.put("selectStatus", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts the JSON body to the selection endpoint; a transport failure goes to onError,
            // which reports the exception message.
            OkHttpUtils.postString().url("http://203.0.113.10:8080/user/select")
                    .content(jsonObject.toString())
                    .mediaType(MediaType.parse("application/json"))
                    .addHeader("access_token", mToken).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    DigitalApp.netWorkErrorTips(e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject js = new JSONObject(response);

                        // optString returns an empty string when "result" is absent, so a missing
                        // field counts as failure.
                        if (js.optString("result").equals("success")) {
                                // Starts the protocol screen with status "已选择" and the ticket id,
                                // the same extras OrdersAllAdapter sends for an order in that
                                // status.
                                Intent it=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putString("status","已选择");
                            bundle.putString("ticketId",mTicketId);
                            it.putExtras(bundle);
                            it.setClass(mContext, ProgrammerProtocolingActivity.class);
                            mContext.startActivity(it);
                        } else {
                            DigitalApp.netWorkFailTips();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showDialogToast(mContext, R.string.net_error);
        }
    }

    /**
     * Shows the confirmation dialog for one engineer; the request is sent only after confirm is
     * pressed.
     */
    public void chooseTa(final Engineer engineer) {
        View view = InflateUtils.inflate(R.layout.dialog_choose_ta, null, false);
        // Not cancelable, so the back key or an outside tap will not close it; only the two
        // buttons do.
        mDialog = new AlertDialog.Builder(mContext).setView(view).setCancelable(false).show();
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Width is Global.DIALOG_WIDTH in dp converted to pixels, applied to the already shown
        // dialog's window.
        params.width = DensityUtil.dip2px(mContext, Global.DIALOG_WIDTH);
        mDialog.getWindow().setAttributes(params);
        // Cancel is handled by this adapter's onClick, which dismisses mDialog.
        view.findViewById(R.id.dialog_choose_ta_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_choose_ta_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so the result arrives with no
                // dialog on screen.
                mDialog.dismiss();
                getNetData(engineer);
            }
        });
    }

    /**
     * 用一个接口显示popwindow
     */
    private IShowPopupWindow iShowPopupWindow;

    /**
     * Implemented by the hosting Activity to show a popup window for the chosen engineer.
     */
    public interface IShowPopupWindow {
        void showPopWindow(Engineer engineer);
    }

}
