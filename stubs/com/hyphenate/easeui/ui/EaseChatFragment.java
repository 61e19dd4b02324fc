/*
 * Builds the chat screen in code with a plain text box and a send button, and reads the
 * conversation only when the view is made; the EaseUI fragment also offers pictures and emoji and
 * registers a message listener, so incoming messages show there without the view being rebuilt.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

/**
 * Stand-in for the chat SDK's UI kit (EaseUI), which no registry serves: the chat screen. Its arguments
 * name the partner ({@link EaseConstant#EXTRA_USER_ID}) and the title ({@link EaseConstant#EXTRA_USER_NAME});
 * it lists the conversation's texts and sends what is typed.
 */
public class EaseChatFragment extends Fragment {

    /** Implemented by the app's chat fragment. */
    public interface EaseChatFragmentHelper {
    }

    protected String toChatUsername;
    protected ArrayAdapter<String> messageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        String name = getArguments().getString(EaseConstant.EXTRA_USER_NAME);

        TextView title = new TextView(context);
        title.setText(name != null ? name : toChatUsername);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);

        messageAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                messageAdapter.add(message.getBody());
            }
        }
        ListView messageList = new ListView(context);
        messageList.setAdapter(messageAdapter);

        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.isEmpty()) {
                return;
            }
            EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
            EMClient.getInstance().chatManager().sendMessage(message);
            messageAdapter.add(message.getBody());
            input.setText("");
        });
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputBar);
        return root;
    }
}
