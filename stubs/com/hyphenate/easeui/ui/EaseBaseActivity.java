package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/** Stand-in for the chat SDK's UI kit (EaseUI), which no registry serves: the base of the chat activities. */
public class EaseBaseActivity extends FragmentActivity {
}
