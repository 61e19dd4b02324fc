/*
 * A single-column list drawn by hand. offset is the scrolled distance in pixels, and the centred
 * item is offset divided by itemHeight, rounded. Dragging changes offset directly. Lifting the
 * finger animates offset to a whole item, chosen from a tap position or the fling speed. Only the
 * end of that animation reports the selection to OnItemSelectedListener; setCurrentItem cancels
 * any animation and reports nothing. In cyclic mode indices wrap; otherwise offset stays within
 * the list.
 */
package com.zalneno.gcs.service.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.timeselecterl.WheelAdapter;
import com.zalneno.gcs.service.bean.needl.iPickerViewData;

/**
 * 滚轮：一列选项，拖动或快速滑动选择，选中项在中间
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isCyclic;
    // 已滚过的距离，offset / itemHeight 即当前项
    private float offset;
    private final float textSize;
    private final float itemHeight;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        // Row height is 2.5 times a 16sp text size, so it follows the user's font scale.
        itemHeight = textSize * 2.5f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        // The current item is read under the old mode and set again. Switching from cyclic to
        // non-cyclic therefore brings a wrapped offset back into the list range.
        int item = getCurrentItem();
        isCyclic = cyclic;
        setCurrentItem(item);
    }

    public void setCurrentItem(int index) {
        cancelScroll();
        offset = index * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        int position = Math.round(offset / itemHeight);
        // In cyclic mode with 12 items, position -1 gives (-1 % 12 + 12) % 12 = 11. A non-cyclic
        // position is clamped to 0 through count-1.
        return isCyclic ? (position % count + count) % count : Math.max(0, Math.min(position, count - 1));
    }

    /**
     * 立即滚到终点，并通知选中
     */
    void stopScroll() {
        if (animator != null) {
            // end() jumps to the target value and runs onAnimationEnd at once, which clears the
            // field and calls the listener.
            animator.end();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float clamp(float value) {
        if (isCyclic || getCount() == 0) {
            return value;
        }
        return Math.max(0, Math.min(value, (getCount() - 1) * itemHeight));
    }

    private void cancelScroll() {
        if (animator != null) {
            // Listeners are removed before cancel, because cancel also runs onAnimationEnd, which
            // would otherwise report a selection.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void smoothScrollTo(int position) {
        cancelScroll();
        float target = position * itemHeight;
        animator = ValueAnimator.ofFloat(offset, target);
        // Duration is 200 ms plus 30 ms per item travelled, capped at 1000. Three items take 290
        // ms, and 27 or more take the full second.
        animator.setDuration((long) Math.min(1000, 200 + Math.abs(target - offset) / itemHeight * 30));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(getCurrentItem());
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(getResources().getColor(R.color.gray));
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor(offset / itemHeight);
        // Four rows are drawn on each side of the first index, one more than half of the seven
        // visible, so rows partly showing at the edges are drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int position = first - half; position <= first + half; position++) {
            int index = isCyclic ? (position % count + count) % count : position;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + position * itemHeight - offset;
            Object item = adapter.getItem(index);
            String text = item instanceof iPickerViewData ? ((iPickerViewData) item).getPickerViewText() : String.valueOf(item);
            paint.setTextSize(textSize);
            float width = paint.measureText(text);
            // Text wider than the view is scaled down to fit: 300px of text in a 200px view is
            // drawn at two thirds of textSize.
            if (width > getWidth()) {
                paint.setTextSize(textSize * getWidth() / width);
            }
            // Only the row within half an item of the centre line is drawn in black; the others
            // use font_9.
            paint.setColor(getResources().getColor(Math.abs(y - centerY) < itemHeight / 2 ? R.color.black : R.color.font_9));
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelScroll();
                downY = lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = clamp(offset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float target;
                // A move shorter than the touch slop counts as a tap rather than a fling.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // 点击上下的项，滚到该项
                    target = offset + event.getY() - getHeight() / 2f;
                } else {
                    // The target moves by 30% of the speed in pixels per second, in the opposite
                    // direction, since offset grows as the finger moves up. An upward fling of
                    // 1000 px/s (velocity -1000) adds 300 px.
                    target = offset - velocityTracker.getYVelocity() * 0.3f;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                // Clamping before rounding keeps a non-cyclic target inside the list, and rounding
                // snaps it to a whole item.
                smoothScrollTo(Math.round(clamp(target) / itemHeight));
                break;
        }
        return true;
    }
}
