/*
 * Base for pickers that slide up from the bottom of the screen. The constructor builds a
 * full-width dialog from picker_view and finds its title, its three wheels and its cancel and
 * confirm buttons. Subclasses fill wheel1 to wheel3 and implement onConfirm. The confirm button
 * calls onConfirm after stopping each wheel and then closes the dialog. Every way of closing
 * reaches the listener set through setOnDismissListener.
 */
package com.zalneno.gcs.service.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalneno.gcs.service.R;

/**
 * 底部弹出的选择器：标题栏（取消、标题、确定）和三列滚轮
 */
public abstract class BasePickerView {

    private Dialog dialog;
    private TextView mTitle;
    protected WheelView wheel1;
    protected WheelView wheel2;
    protected WheelView wheel3;
    private OnDismissListener onDismissListener;

    public BasePickerView(Context context) {
        dialog = new Dialog(context);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.picker_view, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationBottomFade);

        mTitle = (TextView) view.findViewById(R.id.picker_title);
        wheel1 = (WheelView) view.findViewById(R.id.picker_wheel1);
        wheel2 = (WheelView) view.findViewById(R.id.picker_wheel2);
        wheel3 = (WheelView) view.findViewById(R.id.picker_wheel3);
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 滚动中的列先停到选中项
                wheel1.stopScroll();
                wheel2.stopScroll();
                wheel3.stopScroll();
                onConfirm();
                dismiss();
            }
        });
        // The listener is attached to the dialog itself, so back-key, outside-touch and
        // programmatic closes notify it, not only the two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
    }

    /**
     * 点击确定
     */
    protected abstract void onConfirm();

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * One flag sets both back-key cancelling and cancelling on an outside touch.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
