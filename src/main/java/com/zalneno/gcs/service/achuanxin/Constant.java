package com.zalneno.gcs.service.achuanxin;

import com.hyphenate.easeui.EaseConstant;

/**
 * Constant definition constants
 * Constant definition
 */
public class Constant extends EaseConstant{

    //Account conflict broadcast
    public static final String ACCOUNT_CONFLICT = "conflict";

    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

    /**
	 * the global offline message attribute
	 * global Offline Message attributes
	 */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * Good friends change (delete, add a friend to modify) broadcast
     * friend changed broadcast
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    /**
     * Group change (new audit message, other people join the subject/exit the group, the new subject, disbanded) broadcast
     * group changed broadcast
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String CHAT_ROOM= "item_chatroom";

}
