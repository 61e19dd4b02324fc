/*
 * Extends the EaseUI conversation-list fragment with contact names and avatars fetched from the
 * app server. setUpView joins the local conversation ids into one comma string. getNetData sends
 * that string with the stored access token and turns each returned user into a map. The maps are
 * collected in the inherited allContantName list and sent to the inherited handler as message 3. A
 * chat-SDK message listener, held in a static field, refreshes the list on the UI thread when
 * messages arrive. It is registered in onCreate and again in onResume, and removed in onStop.
 * Tapping a conversation stores the peer's head-portrait URL and opens ChatActivity.
 */
package com.zalneno.gcs.service.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.achuanxin.ChatActivity;
import com.zalneno.gcs.service.achuanxin.HuanxinBean;
import com.zalneno.gcs.service.achuanxin.HuanxinUserBean;
import com.zalneno.gcs.service.achuanxin.SharedPreferencesUtils;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NewsFragment extends EaseConversationListFragment {
    private Context context;
    private TextView errorText;
    private HuanxinBean huanxinBean;
    /**
     * Built in setUpView by appending each conversation id after a comma. It stays "" when there
     * are no conversations, and is then sent as the USERIDARRAY parameter.
     */
    private String conversationIdString = "";
    /**
     * Static, so every instance shares one listener; each onCreate replaces it with a new listener
     * bound to the newest fragment.
     */
    private static EMMessageListener emMessageListener;
    /**
     * Static and private, and set to false only in onResume. So after the first resume that finds
     * a stored staff name, later resumes in the same process skip getNetData.
     */
    private static boolean isFirst = true;
    private String access_token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Read once here and reused as the header of every getNetData request.
        access_token = ShareUtils.getString(context, "access_token", null);
        // Only onMessageReceived acts; the command, read, delivered and changed callbacks are left
        // empty.
        emMessageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> list) {
                refreshUIWithMessage();
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {

            }

            @Override
            public void onMessageRead(List<EMMessage> list) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {

            }

            @Override
            public void onMessageChanged(EMMessage emMessage, Object o) {

            }
        };
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
    }

    /**
     * Posts refresh to the UI thread because refresh updates the list view and the listener may be
     * called off that thread.
     */
    private void refreshUIWithMessage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume because onStop removes it; onCreate covers the first
        // display.
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
        // Continues only when MineFragment has stored a staff name; the item click below writes
        // null to that key.
        if (ShareUtils.getString(getActivity(), "staffname", null) == null)
            return;
        if (isFirst) {
            isFirst = false;
            getNetData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops list refreshes while the fragment is not visible.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
    }

    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        //错误弹框
        View errorView = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        errorItemContainer.addView(errorView);
        errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        //隐藏标题栏
        hideTitleBar();
        // For conversations "a", "b" and "c" the loop produces "a,b,c"; the first id is taken
        // without a leading comma.
        List<EMConversation> conversations = getEMConversationList();
        for (int i = 0; i < conversations.size(); i++) {
            if ("".equals(conversationIdString)) {
                conversationIdString = conversations.get(i).conversationId();
            } else {
                conversationIdString = conversationIdString + "," + conversations.get(i).conversationId();
            }
        }

        // Replaced before the request so the parsed contacts are added to a fresh list.
        allContantName = new ArrayList<Map<String, String>>();

        getNetData();

        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes null to "staffname", so the next onResume returns before the data load.
                ShareUtils.setString(context, "staffname", null);
                EMConversation conversation = conversationListView.getItem(position);
                Intent intent = new Intent(context, ChatActivity.class);
                // put chat user id
                intent.putExtra("userId", conversation.conversationId());
                intent.putExtra("chatType", EMMessage.ChatType.Chat);
                // When the last fetched user list contains this conversation's id, that user's
                // head portrait is saved under the id plus "picUrl" before the chat opens.
                if (huanxinBean != null)
                    if (huanxinBean.getBody() != null)
                        for (HuanxinUserBean user : huanxinBean.getBody())
                            if (user != null && conversation.conversationId().equals(user.getUserId()))
                                SharedPreferencesUtils.setParam(getActivity(), user.getUserId() + "picUrl", user.getHeadPortrait());
                NewsFragment.this.context.startActivity(intent);
            }
        });
        super.setUpView();
        //conversation list item click listener
        setConversationListItemClickListener(new EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
            }
        });
    }

    /**
     * Returns true when there is no network, after showing the error dialog toast. Returns false
     * once the request has been sent, before any response, so the value says nothing about whether
     * loading succeeded.
     */
    private boolean getNetData() {
        if (NetUtils.isOpenNetwork(getActivity())) {
            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10:8080/server/user/userInfoList")
                    .addParams(Global.USERIDARRAY, conversationIdString)
                    .addHeader("access_token", access_token)
                    .addHeader("Content-type", "application/json")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DigitalApp.netWorkFailTips();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            huanxinBean = gson.fromJson(response, HuanxinBean.class);
                            // Comparing from the constant side means a null result just skips the
                            // loop.
                            if (Global.SUCCESS.equals(huanxinBean.getResult())) {
                                for (int i = 0; i < huanxinBean.getBody().size(); i++) {
                                    HuanxinUserBean huanxinUserBean = huanxinBean.getBody().get(i);
                                    if (huanxinUserBean != null) {
                                        // Each user becomes a two-entry map. For user id "u1" it
                                        // is {"u1": appellation, "headPortrait": portrait URL}.
                                        Map<String, String> map = new HashMap<>();
                                        map.put(huanxinUserBean.getUserId(), huanxinUserBean.getAppellation());
                                        map.put("headPortrait", huanxinUserBean.getHeadPortrait());
                                        allContantName.add(map);
                                    }
                                }
                            }
                            Message msg = Message.obtain();
                            msg.obj = allContantName;
                            msg.what = 3;
                            // Message 3 is sent only when the list holds at least one map, so an
                            // empty or failed result sends nothing to the handler.
                            if (allContantName != null)
                                if (allContantName.size() > 0)
                                    handler.sendMessage(msg);
                        }

                    });
        } else {
            ToastUtils.showDialogToast(getActivity(), R.string.net_error);
            return true;
        }
        return false;
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // With a network present the text says the chat server cannot be reached; without one it
        // shows the current-network error text.
        if (com.hyphenate.util.NetUtils.hasNetwork(getActivity())) {
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            errorText.setText(R.string.the_current_network);

        }
    }
}
