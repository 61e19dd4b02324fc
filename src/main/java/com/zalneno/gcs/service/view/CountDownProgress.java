/*
 * Draws a countdown ring with the remaining minutes and seconds in its centre. setCurrentTime
 * works out the remaining time from the elapsed and total milliseconds. It then starts a
 * CountDownTimer that updates remainingTime about once a second and redraws. onDraw turns
 * remainingTime divided by totalTime into the sweep of the orange arc. The timer is cancelled when
 * a new countdown starts or the view is detached from its window.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.zalneno.gcs.service.R;

/**
 * 倒计时圆环：setCurrentTime(已过去的毫秒, 监听, 总毫秒)，圆环随剩余时间缩短，
 * 中间显示剩余的分:秒，归零时回调监听；再次调用会取消上一次的倒计时
 */
public class CountDownProgress extends View {

    private long totalTime;
    private long remainingTime;
    private CountDownTimer countDownTimer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param currentTime 已过去的毫秒数
     * @param listener 倒计时结束的监听
     * @param totalTime 总毫秒数
     */
    public void setCurrentTime(long currentTime, final OnCountdownFinishListener listener, long totalTime) {
        // Cancelling the old timer stops it from overwriting remainingTime or calling the earlier
        // listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.totalTime = totalTime;
        // Clamped at zero: with total 60000 and elapsed 70000 the countdown starts at 0. The timer
        // then finishes at once and the listener still fires.
        remainingTime = Math.max(0, totalTime - currentTime);
        invalidate();
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                invalidate();
                if (listener != null) {
                    listener.countdownFinished();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 48dp; resolveSize uses an exact size from the layout, or a smaller
        // upper limit.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is a twelfth of the shorter side, and the radius is inset by one stroke so
        // the ring stays inside the bounds. For a 120px view that gives a stroke of 10 and a
        // radius of 50.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.gray_bg));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getResources().getColor(R.color.color_orange));
        // The arc starts at twelve o'clock and shrinks in proportion: 15000 of 60000 ms left gives
        // 90 degrees. A total of zero draws no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, totalTime > 0 ? 360f * remainingTime / totalTime : 0, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.45f);
        // Rounds up, so a partial second still shows: 1500 ms left reads 00:02, and only 0 reads
        // 00:00.
        long seconds = (remainingTime + 999) / 1000;
        canvas.drawText(String.format("%02d:%02d", seconds / 60, seconds % 60), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }
}
