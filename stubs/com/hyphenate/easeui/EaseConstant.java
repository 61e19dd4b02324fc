package com.hyphenate.easeui;

/** Stand-in for the chat SDK's UI kit (EaseUI), which no registry serves: argument keys of the chat screen. */
public class EaseConstant {

    /** The partner's chat id. */
    public static final String EXTRA_USER_ID = "userId";
    /** The partner's name, shown as the title. */
    public static final String EXTRA_USER_NAME = "name";
}
