/*
 * Builds its views in code rather than from the EaseUI layouts, and each row shows only the
 * partner's name, the last text and a picture; the EaseUI list also shows the time and the unread
 * count, and it has a search box.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the chat SDK's UI kit (EaseUI), which no registry serves: the list of the current user's
 * conversations, newest first, one row each with the partner's name and picture. A subclass hands the
 * names over in {@link #allContantName}: maps of {chat id: name, "headPortrait": picture URL}, then sends
 * {@link #handler} a message with what = {@link #MSG_NAMES} (obj: the list) to show them.
 */
public class EaseConversationListFragment extends Fragment {

    private static final int MSG_DISCONNECTED = 0;
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_REFRESH = 2;
    protected static final int MSG_NAMES = 3;
    private static final OkHttpClient http = new OkHttpClient();

    protected LinearLayout errorItemContainer;
    protected EaseConversationList conversationListView;
    /**
     * EaseUI's fragment has no such field; here, names and pictures come only from these maps,
     * matched by the partner's chat id, and a partner who is not listed shows its chat id with no
     * picture.
     */
    protected List<Map<String, String>> allContantName = new ArrayList<>();
    private TextView titleBar;
    private EaseConversationListItemClickListener listItemClickListener;
    private final List<EMConversation> conversationList = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    /** Picture by URL; null while loading or when it failed. Main thread only. */
    private final Map<String, Bitmap> pictures = new HashMap<>();

    @SuppressWarnings("unchecked")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISCONNECTED:
                    onConnectionDisconnected();
                    break;
                case MSG_CONNECTED:
                    // EaseUI routes this through an overridable onConnectionConnected; here the
                    // handler only hides the error bar.
                    errorItemContainer.setVisibility(View.GONE);
                    break;
                // MSG_NAMES is not an EaseUI message; it replaces the whole name list, then
                // refreshes the same way MSG_REFRESH does.
                case MSG_NAMES:
                    allContantName = (List<Map<String, String>>) msg.obj;
                    // fall through: show them
                case MSG_REFRESH:
                    loadConversationList();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            handler.sendEmptyMessage(MSG_CONNECTED);
        }

        @Override
        public void onDisconnected(int errorCode) {
            handler.sendEmptyMessage(MSG_DISCONNECTED);
        }
    };

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    /** The list view of the conversations. */
    public static class EaseConversationList extends ListView {
        public EaseConversationList(Context context) {
            super(context);
        }

        public EMConversation getItem(int position) {
            return (EMConversation) getItemAtPosition(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().removeConnectionListener(connectionListener);
        handler.removeCallbacksAndMessages(null);
    }

    /** Builds the title bar, the (hidden) error bar and the list. */
    protected void initView() {
        LinearLayout root = (LinearLayout) getView();
        titleBar = new TextView(getActivity());
        titleBar.setText("会话");
        titleBar.setTextSize(18);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setPadding(0, 24, 0, 24);
        errorItemContainer = new LinearLayout(getActivity());
        errorItemContainer.setOrientation(LinearLayout.VERTICAL);
        errorItemContainer.setVisibility(View.GONE);
        conversationListView = new EaseConversationList(getActivity());
        root.addView(titleBar);
        root.addView(errorItemContainer);
        root.addView(conversationListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Fills the list; a click listener set before this is wired to the rows. */
    protected void setUpView() {
        loadConversationList();
        conversationListView.setAdapter(adapter);
        if (listItemClickListener != null) {
            conversationListView.setOnItemClickListener((parent, view, position, id) ->
                    listItemClickListener.onListItemClicked(conversationListView.getItem(position)));
        }
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /** Shows the error bar; called on the main thread when the chat connection is lost. */
    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /** Reads the conversations again and shows them. */
    public void refresh() {
        if (!handler.hasMessages(MSG_REFRESH)) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    protected List<EMConversation> getEMConversationList() {
        return conversationList;
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        listItemClickListener = listener;
    }

    private void loadConversationList() {
        List<EMConversation> conversations = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, (a, b) ->
                Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        conversationList.clear();
        conversationList.addAll(conversations);
    }

    private void showPicture(ImageView view, final String url) {
        view.setImageBitmap(pictures.get(url));
        if (url == null || pictures.containsKey(url)) {
            return;
        }
        pictures.put(url, null);
        new Thread(() -> {
            Bitmap bitmap = null;
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            } catch (IOException | IllegalArgumentException e) {
                Log.w("EaseConversationList", "picture " + url + ": " + e);
            }
            final Bitmap loaded = bitmap;
            handler.post(() -> {
                pictures.put(url, loaded);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(24, 16, 24, 16);
                row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(24, 0, 0, 0);
                TextView name = new TextView(context);
                name.setTextSize(16);
                texts.addView(name);
                texts.addView(new TextView(context));
                row.addView(texts);
            }
            EMConversation conversation = getItem(position);
            String id = conversation.conversationId();
            String name = id;
            String picture = null;
            for (Map<String, String> entry : allContantName) {
                if (entry.containsKey(id)) {
                    name = entry.get(id);
                    picture = entry.get("headPortrait");
                    break;
                }
            }
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            ((TextView) texts.getChildAt(0)).setText(name);
            EMMessage last = conversation.getLastMessage();
            ((TextView) texts.getChildAt(1)).setText(last.getBody());
            showPicture((ImageView) row.getChildAt(0), picture);
            return row;
        }
    }
}
