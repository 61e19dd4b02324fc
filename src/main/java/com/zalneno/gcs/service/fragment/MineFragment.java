/*
 * Builds the "mine" tab: an auto-playing banner of three images, and a column of list items that
 * open account, collection, help, opinion, safeguard and about-us screens through the inherited
 * goTo. The customer-service item works differently. It asks the server for a staff member, using
 * the stored user id and access token. It then either shows the server's busy message in a dialog
 * or opens ChatActivity with the returned staff name. It also stores that staff name under
 * "staffname", which NewsFragment reads on resume.
 */
package com.zalneno.gcs.service.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.activity.mine.AccountManageActivity;
import com.zalneno.gcs.service.activity.mine.CollectgcsActivity;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.activity.mine.MySafeguardActivity;
import com.zalneno.gcs.service.activity.mine.OpinionActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.view.ListItem1;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends AbsBaseFragment {
    private ListItem1 accountLi, collectgcsLi, helpLi, opinionLi, mySafeguardLi, kefuLi, aboutusLi;
    private Context context;
    private RollPagerView mRollPagerView;
    /**
     * Set from the customer-service response; it is "" rather than null when the body has no
     * staffname, because optString without a fallback returns an empty string.
     */
    private String staffName;

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // Kept for the dialog, the chat Intent and the preference calls made later from the
        // network callback.
        context = getContext();
        accountLi = byView(R.id.fragment_mine_myaccount);
        collectgcsLi = byView(R.id.fragment_mine_collect);
        helpLi = byView(R.id.fragment_mine_help);
        opinionLi = byView(R.id.fragment_mine_opinion);
        mySafeguardLi = byView(R.id.fragment_mine_safe);
        kefuLi = byView(R.id.fragment_mine_kefu);
        aboutusLi = byView(R.id.fragment_aboutus);
    }

    @Override
    protected void initData() {
        mRollPagerView = byView(R.id.roll_view_pager);
        // The banner advances every 3000 ms, cycling through the three RollViewAdapter pages.
        mRollPagerView.setPlayDelay(3000);
        mRollPagerView.setAdapter(new RollViewAdapter());
        // The indicator dots are built from the allcolor resource and plain gray.
        mRollPagerView.setHintView(new ColorPointHintView(context,
                getResources().getColor(R.color.allcolor), Color.GRAY));

        accountLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(AccountManageActivity.class);
            }
        });
        collectgcsLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(CollectgcsActivity.class);
            }
        });

        helpLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help and about-us both open HelpActivity; only the "WOOID" string in the Bundle
                // tells that screen which page it is showing.
                Bundle bundle = new Bundle();
                bundle.putString("WOOID", "帮助");
                goTo(HelpActivity.class, bundle);
            }
        });

        opinionLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(OpinionActivity.class);
            }
        });
        mySafeguardLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(MySafeguardActivity.class);
            }
        });
        kefuLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Openkefu();
            }
        });
        aboutusLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("WOOID", "关于我们");
                goTo(HelpActivity.class, bundle);
            }
        });
    }

    /**
     * Sends a GET with the user id as a query parameter and the access token as a header. The
     * result is handled asynchronously in the callback. A network failure only shows the app-wide
     * error tip with the exception message. Nothing happens on screen until a successful response
     * arrives.
     */
    private void Openkefu() {
        // Both values fall back to null when nothing is stored under the key.
        String userId = ShareUtils.getString(context, Global.USER_ID, null);
        String mToken = ShareUtils.getString(context, "access_token", null);
        OkHttpUtils.get()
                .url("http://203.0.113.10:8080/server/customerService/allotCustomerService")
                .addParams(Global.USER_ID, userId)
                .addHeader("Content-type", "application/json")
                .addHeader("access_token", mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("FPKF", response);
                        // The response is read only when its result field equals Global.SUCCESS;
                        // any other result is dropped without feedback.
                        try {
                            JSONObject object = new JSONObject(response);
                            String result = object.optString(Global.RESULT);
                            if (result.equals(Global.SUCCESS)) {
                                // getJSONObject throws when "body" is missing; the catch below
                                // absorbs that, so no chat or dialog appears.
                                JSONObject object1 = object.getJSONObject("body");
                                String message = object1.optString(Global.MESSAGE);
                                String busyness = object1.optString("status");
                                staffName = object1.optString("staffname");
                                // The busy branch is taken only when status is exactly "busyness".
                                // The dialog shows the server's message under the warm-prompt
                                // title, with a single button that only dismisses it.
                                if (object1.optString("status") != null && busyness.equals("busyness")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(context.getResources().getString(R.string.warmprompt));
                                    builder.setMessage(message);
                                    builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else if (object1.optString("staffname", null) != null) {
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The staff name is passed under both "userId" and the
                                    // Global.USER_ID key.
                                    bundle.putString("userId", staffName);
                                    bundle.putString(Global.USER_ID, staffName);
                                    intent.putExtras(bundle);
                                    // Storing the name here lets NewsFragment.onResume see a
                                    // non-null "staffname" and load its contact data.
                                    ShareUtils.setString(context, "staffname", staffName);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed to the stack trace; the user
                            // sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Serves the banner pages from a fixed array of three drawables, so getCount is 3 and position
     * runs from 0 to 2.
     */
    private class RollViewAdapter extends StaticPagerAdapter {
        private int[] imgs = {
                R.mipmap.cycleimage1,
                R.mipmap.cycleimage2,
                R.mipmap.cycleimage3,
        };

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            // Each call builds a fresh ImageView that fills the pager and is center-cropped.
            view.setImageResource(imgs[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }
    }
}
