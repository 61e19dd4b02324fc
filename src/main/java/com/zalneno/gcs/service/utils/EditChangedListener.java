/*
 * Validates an ID number as it is typed. After each edit it checks the whole field, writes any
 * problem into tipsView, and enables the next button only when the field passes.
 */
package com.zalneno.gcs.service.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

/**
 * 身份证号输入监听：边输入边校验（GB 11643，18位，前17位数字，末位数字或X），
 * 校验提示显示在 tipsView 中，通过后下一步按钮才可点击
 */
public class EditChangedListener implements TextWatcher {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private TextView tipsView;
    private TextView editText;
    private Button nextButton;

    public EditChangedListener(TextView tipsView, TextView editText, Context context, Button nextButton) {
        this.tipsView = tipsView;
        this.editText = editText;
        this.nextButton = nextButton;
        // Starts disabled, so the button stays off until the first valid input.
        nextButton.setEnabled(false);
    }

    /**
     * 校验身份证号
     * @return 通过返回null，否则返回提示文字
     */
    public static String checkIdCard(String idNum) {
        if (idNum.length() != 18) {
            return "请输入18位身份证号码";
        }
        if (!idNum.matches("\\d{17}[\\dX]")) {
            return "身份证号码格式不正确";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNum.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, modulo 11, indexes CHECK_CODES. Remainder 0
        // requires a final '1', and remainder 2 requires 'X'. Only an uppercase X gets past the
        // pattern above.
        if (CHECK_CODES.charAt(sum % 11) != idNum.charAt(17)) {
            return "身份证号码校验不通过，请检查";
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String idNum = editText.getText().toString();
        // An empty field shows no tip but still leaves the button disabled.
        String tips = idNum.isEmpty() ? null : checkIdCard(idNum);
        tipsView.setText(tips == null ? "" : tips);
        nextButton.setEnabled(!idNum.isEmpty() && tips == null);
    }
}
