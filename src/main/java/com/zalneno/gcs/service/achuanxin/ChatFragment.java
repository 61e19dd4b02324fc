package com.zalneno.gcs.service.achuanxin;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * ChatActivity 里的聊天界面：聊天对象、会话和发送都由 EaseChatFragment 完成。
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
}
