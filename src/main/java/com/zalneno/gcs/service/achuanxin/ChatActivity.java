/*
 * Opens a one-to-one chat screen. onCreate keeps a static reference to itself, creates the chat
 * fragment and reads the partner id, then initData fetches that user's profile using the stored
 * access token. The fragment gets its arguments and is added to the container only after the reply
 * parses as JSON, so the chat appears only after the network round trip. The appellation in the
 * reply's body becomes the chat title, and it stays null when the reply has no body object.
 */
package com.zalneno.gcs.service.achuanxin;

import android.os.Bundle;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.LogUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends EaseBaseActivity {

	public static ChatActivity activityInstance;
	private ChatFragment chatFragment;
	String toChatUsername;
	private EaseChatFragment.EaseChatFragmentHelper chatFragmentHelper;
	private String titleName;//聊天人员名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_ease);
		activityInstance = this;
		chatFragment = new ChatFragment();

		// The launching Intent must carry extras with both Global.USER_ID and "userId", because
		// getExtras() is dereferenced directly. AbsBaseActivity sets both keys to the staff name.
		toChatUsername = getIntent().getExtras().getString(Global.USER_ID);

        initData();
        
	}

	private void initData() {
		String access_token = ShareUtils.getString(ChatActivity.this,"access_token",null);
		OkHttpUtils
				.get()
				.url("http://203.0.113.10:8080/server/user/simpleUserInfo")
				.addParams(Global.USER_ID,getIntent().getExtras().getString("userId") )
				.addHeader("access_token",access_token)
				.addHeader("Content-type","application/json")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						DigitalApp.netWorkErrorTips(e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						LogUtils.MyLogE("=========获取环信聊天信息==="+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonObject1 = jsonObject.optJSONObject("body");

							if (jsonObject1 != null) {
								titleName = jsonObject1.optString(Global.APPELLATION);
							}
							Bundle args = new Bundle();
							args.putString("userId", getIntent().getExtras().getString("userId"));
							args.putInt("chatType", 1);
							args.putString("name", titleName);
							chatFragment.setArguments(args);

							// commitAllowingStateLoss lets the add go through even when the reply
							// arrives after the activity has saved its state, where commit would
							// throw.
							getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commitAllowingStateLoss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
