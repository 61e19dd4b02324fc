/*
 * Wraps an EditText from login_edit_text in a FrameLayout and configures it from XML attributes in
 * the constructor. The attributes cover the top divider, enabled, clickable and focusable state,
 * hint, input type, allowed characters and an optional eye icon. Tapping that icon calls
 * togglePassword, which flips showPassword and switches between masked and plain text. The public
 * getters and setters act on the inner EditText, not on this frame.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalneno.gcs.service.R;

/**
 * 登录界面EditText
 */

public class LoginEditText extends FrameLayout {

    private EditText editText;
    /**
     * Assigned only when the password-eye attribute is true. It is used only from its own click
     * listener, through togglePassword.
     */
    private ImageView imageValidfy;
    private View topLine;
    /**
     * Starts false, which matches the masked icon that init sets.
     */
    private boolean showPassword = false;
    private static final String TAG = "LoginEditText";

    public LoginEditText(Context context, AttributeSet attrs) {

        super(context ,attrs);
        init(context ,attrs);
    }

    private void init(Context context, AttributeSet attrs){

        inflate(context, R.layout.login_edit_text,this);
        editText = (EditText)findViewById(R.id.editText);
        topLine = findViewById(R.id.topLine);

        // Passing 0 as both the default style attribute and the default style resource means only
        // the XML attributes and the theme supply values. The finally block recycles the array
        // even if a setter throws.
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoginEditText, 0, 0);
        try {
            // The top divider is shown unless the attribute sets it to false.
            boolean showTopLine = typeArray.getBoolean(R.styleable.LoginEditText_let_a_top_line,true);
            if(showTopLine) {
                topLine.setVisibility(View.VISIBLE);
            }else {
                topLine.setVisibility(View.GONE);
            }

            // The editable, clickable and focusable attributes each default to true, so an unset
            // attribute leaves the field fully interactive.
            boolean isEditable = typeArray.getBoolean(R.styleable.LoginEditText_let_e_editable,true);
            if(isEditable){
                editText.setEnabled(true);
            }else{
                editText.setEnabled(false);
            }

            boolean isClickable = typeArray.getBoolean(R.styleable.LoginEditText_let_g_clickable,true);
            if(isClickable){
                editText.setClickable(true);
            }else{
                editText.setClickable(false);
            }

            boolean isFocusable = typeArray.getBoolean(R.styleable.LoginEditText_let_f_focusable,true);
            if(isFocusable){
                editText.setFocusable(true);
            }else{
                editText.setFocusable(false);
            }
            String hint = typeArray.getString(R.styleable.LoginEditText_let_b_hint);
            editText.setHint(hint == null?"":hint);

            boolean isshow_title = typeArray.getBoolean(R.styleable.LoginEditText_let_c_show_title, false);
            boolean showPasswordEye = typeArray.getBoolean(R.styleable.LoginEditText_let_d_password_eye,false);
            // The eye icon is found, shown and wired only in this case. Without it, the icon keeps
            // whatever visibility the layout gives it.
            if(showPasswordEye) {
                imageValidfy = (ImageView) findViewById(R.id.imageValify);
                imageValidfy.setVisibility(View.VISIBLE);
                imageValidfy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePassword();
                    }
                });
                // The cast expects margin-capable layout params from the parent. setMargins takes
                // pixels, so the 15 gives a 15px left gap whatever the screen density.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageValidfy.getLayoutParams();
                params.height = MarginLayoutParams.WRAP_CONTENT;
                params.width = MarginLayoutParams.WRAP_CONTENT;
                params.setMargins(15,0,0,0);
                imageValidfy.setLayoutParams(params);

                // 默认密码不可见
                imageValidfy.setImageResource(R.mipmap.ic_password_normal);

            }
            // inputType, 默认为0
            int inputType = typeArray.getInt(R.styleable.LoginEditText_let_h_input_type,0);
            // 1:password; 2:phone
            if(inputType == 1){
                // Value 1 combines the text class with the password variation. It also sets the
                // transformation method explicitly, so the text is masked from the start. Value 2
                // switches to the phone keypad. Any other value, including the default 0, leaves
                // the layout's input type unchanged.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }else if(inputType == 2){
                editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            }

            String digits = typeArray.getString(R.styleable.LoginEditText_let_i_digits);
            if(digits != null && !digits.isEmpty()){
                // setFilters replaces every existing filter with this single DigitsKeyListener, so
                // only the listed characters can be entered. For example, digits "0123456789"
                // makes a typed "a" get dropped.
                editText.setFilters(new InputFilter[]{DigitsKeyListener.getInstance(digits)});
            }

        }finally {
            typeArray.recycle();
        }
    }

    private void togglePassword(){
        // On the first tap, false becomes true: the open-eye icon shows and the text is revealed.
        // The next tap masks it again.
        showPassword = !showPassword;
        if(showPassword){
            imageValidfy.setImageResource(R.mipmap.ic_password_show);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            imageValidfy.setImageResource(R.mipmap.ic_password_normal);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation changes.
        editText.setSelection(editText.length());
    }

    public String getTextString(){

        return editText.getText().toString();
    }
    public void setTextString(String string){
        editText.setText(string);
    }
    /**
     * Reports the inner field's enabled state, which is also what the editable attribute controls.
     */
    public boolean isEditable(){
        return  editText.isEnabled();
    }
    public void setEnableEdit(){
        editText.setEnabled(true);
    }
    public void setUnEnableEdit(){
        editText.setEnabled(false);
    }
    @Override
    public boolean isClickable(){
        return editText.isClickable();
    }
    public void setMyClickable(){
        editText.setClickable(true);
    }
    public void setMyUnClickable(){
        editText.setClickable(false);
    }
    /**
     * Returns whether the inner field currently holds focus, not whether it is able to take focus.
     */
    public boolean isMyFocusable(){
        return editText.isFocused();
    }
    public void setMyFocusable(){
        editText.setFocusable(true);
    }
    public void setMyUnFocusable(){
        editText.setFocusable(false);
    }

}
