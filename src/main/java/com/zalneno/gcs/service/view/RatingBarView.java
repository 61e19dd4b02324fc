/*
 * Draws a row of starCount five-pointed stars: the first star stars are orange and the rest gray,
 * with an optional half-orange star after them. The outline is built once as a path centred on the
 * origin and moved to each slot when drawn. While the view is clickable, a touch or drag sets star
 * to the slot under the finger. getStarCount returns that selected count, not the total.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalneno.gcs.service.R;

/**
 * 评分星级：点击或滑过星星选择星数，getStarCount() 为选中的星数；
 * setClickable(false) 后只用于显示
 */
public class RatingBarView extends View {

    private int starCount;
    private int star;
    private boolean halfStar;
    private float starSize;
    private float starPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        starCount = array.getInt(R.styleable.RatingBarView_rbv_starCount, 5);
        starSize = array.getDimension(R.styleable.RatingBarView_rbv_starSize, 24 * getResources().getDisplayMetrics().density);
        array.recycle();
        // 默认满星
        star = starCount;
        // The gap is a quarter of the star size and is fixed at construction, so 24dp stars get
        // 6dp gaps.
        starPadding = starSize / 4;
        setClickable(true);
        // 以原点为中心的五角星
        for (int i = 0; i < 10; i++) {
            // Ten vertices, 36 degrees apart starting straight up, alternate between an outer
            // radius of starSize/2 and an inner radius of starSize/5, giving five points.
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? starSize / 2 : starSize / 5;
            float x = (float) (radius * Math.cos(angle));
            float y = (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    /**
     * 星星总数
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
        requestLayout();
        invalidate();
    }

    /**
     * 显示星数
     * @param star 整星数
     * @param halfStar 是否再加半颗星
     */
    public void setStar(int star, boolean halfStar) {
        this.star = star;
        this.halfStar = halfStar;
        invalidate();
    }

    /**
     * @return 选中的星数
     */
    public int getStarCount() {
        return star;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars of 24px with 6px gaps give a width of 5*24 + 4*6 = 144, plus the left and
        // right padding.
        int width = (int) (starCount * starSize + (starCount - 1) * starPadding) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int onColor = getResources().getColor(R.color.orange);
        for (int i = 0; i < starCount; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starPadding) + starSize / 2, getPaddingTop() + starSize / 2);
            paint.setColor(i < star ? onColor : getResources().getColor(R.color.gray));
            canvas.drawPath(path, paint);
            // The half star is the slot at index star, first drawn gray. Its left half is then
            // redrawn orange by clipping to x below 0, and restore undoes the clip. With star 3
            // and halfStar, the fourth slot is half filled.
            if (halfStar && i == star) {
                canvas.clipRect(-starSize / 2, -starSize / 2, 0, starSize / 2);
                paint.setColor(onColor);
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Each slot is one star plus one gap wide. With 24px stars and 6px gaps, x 40 past the
            // left padding gives 40/30 = 1, plus one, so 2 stars. The result is clamped to 1
            // through starCount, and any half star is cleared.
            int touched = (int) ((event.getX() - getPaddingLeft()) / (starSize + starPadding)) + 1;
            setStar(Math.max(1, Math.min(touched, starCount)), false);
        }
        return true;
    }
}
