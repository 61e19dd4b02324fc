/*
 * An AutoCompleteTextView with only the constructor used for XML inflation; it adds no behaviour.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 可自动补全的输入框（身份认证的姓名、身份证号）
 */
public class LoginAutoCompleteEdit extends AutoCompleteTextView {

    public LoginAutoCompleteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
