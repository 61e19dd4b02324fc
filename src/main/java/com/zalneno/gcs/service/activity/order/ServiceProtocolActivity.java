/*
 * Shows the service agreement for one ticket in a WebView. initDatas builds the page address from
 * the ticketId extra, the stored access token and the current time, and enables JavaScript so the
 * page can call a bridge registered as gotoMy, which opens the email binding screen. Nothing loads
 * when the intent carries no extras.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.mine.EmalbindActivity;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceProtocolActivity extends AbsBaseActivity {
	
	private WebView mWebView;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_service_protocol;
	}

	@Override
	protected void initView() {
		super.initView();
		mWebView = byView(R.id.activity_service_protocol);
	}

	@Override
	protected void initDatas() {
		setTabTitleText(R.string.service_protocol);
		setTabBackVisible(true);
		setTabRightImageIsVisible(false);
		
		WebSettings settings = mWebView.getSettings();
		// Uses a cached copy whenever one exists and goes to the network only when none does.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptEnabled(true);
		Intent it = getIntent();
		if(it != null){
			Bundle b = it.getExtras();
			if(null != b){
				String ticketId = b.getString("ticketId");
				String token = ShareUtils.getString(this, "access_token", null);
				// The timestamp has seconds resolution, so the query string differs on each load a
				// second or more apart.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = format.format(new Date());
				// Added before loadUrl so the bridge is already registered when the page loads.
				mWebView.addJavascriptInterface(new JsInterface(this), "gotoMy");
				mWebView.loadUrl("http://203.0.113.10/agreement/agreement.html?ticketId="+ticketId+"&token="+token+"&time="+time+"&email=111");
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	private class JsInterface {
        private Context context;

        public JsInterface(Context context) { 
            this.context = context;
        }

        @JavascriptInterface 
        public void gotoMy() {  
        	Bundle bundle = new Bundle();
        	bundle.putString(Global.EMAIL, ShareUtils.getString(context, Global.EMAIL, null));
        	goTo(context, EmalbindActivity.class, bundle);
        }
    }
	
}
