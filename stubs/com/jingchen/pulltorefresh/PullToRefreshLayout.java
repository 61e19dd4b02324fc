// Stand-in for the PullToRefresh library, which no registry serves: holds a Pullable view between a
// head and a foot hint. Dragged down at the top past the head's height it refreshes, dragged up at
// the end past the foot's height it loads more; refreshFinish and loadmoreFinish end each state.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class PullToRefreshLayout extends ViewGroup {
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView mHead;
    private final TextView mFoot;
    private final int mSlop;
    private Pullable mPullable;
    private OnPullListener mListener;
    private int mState = INIT;
    private float mOffset;
    private float mLastY;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHead = hint(context, "下拉刷新");
        mFoot = hint(context, "上拉加载更多");
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private TextView hint(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
        return view;
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public View getPullableView() {
        return (View) mPullable;
    }

    /**
     * The refreshResult argument is ignored in this stub, which drops the head hint at once; the
     * library shows a success or failure hint from it before the head slides away.
     */
    public void refreshFinish(int refreshResult) {
        if (mState == REFRESHING) {
            mHead.setText("下拉刷新");
            reset();
        }
    }

    /**
     * The refreshResult argument is ignored here too, so the foot hides at once, without the
     * library's success or failure hint.
     */
    public void loadmoreFinish(int refreshResult) {
        if (mState == LOADING) {
            mFoot.setText("上拉加载更多");
            reset();
        }
    }

    private void reset() {
        mState = INIT;
        mOffset = 0;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                mPullable = (Pullable) getChildAt(i);
            }
        }
        // This stub makes its own plain text hints for the head and the foot; the library takes
        // them from the layout, as the children placed before and after the pullable view.
        addView(mHead);
        addView(mFoot);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = (int) mOffset;
        int width = r - l;
        int height = b - t;
        mHead.layout(0, top - mHead.getMeasuredHeight(), width, top);
        getPullableView().layout(0, top, width, top + getPullableView().getMeasuredHeight());
        mFoot.layout(0, top + height, width, top + height + mFoot.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getY();
        }
        float dy = ev.getY() - mLastY;
        return mState == INIT && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > mSlop && mPullable.canPullDown() || dy < -mSlop && mPullable.canPullUp());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mLastY) / 2;
                if (mState == INIT) {
                    if (mOffset > 0 || mOffset == 0 && dy > 0 && mPullable.canPullDown()) {
                        mOffset = Math.max(0, mOffset + dy);
                    } else if (mOffset < 0 || mOffset == 0 && dy < 0 && mPullable.canPullUp()) {
                        mOffset = Math.min(0, mOffset + dy);
                    }
                    mHead.setText(mOffset >= mHead.getHeight() ? "释放立即刷新" : "下拉刷新");
                    mFoot.setText(-mOffset >= mFoot.getHeight() ? "释放立即加载" : "上拉加载更多");
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == INIT) {
                    release();
                }
                break;
        }
        mLastY = ev.getY();
        return true;
    }

    private void release() {
        if (mOffset > 0 && mOffset >= mHead.getHeight()) {
            mState = REFRESHING;
            mOffset = mHead.getHeight();
            mHead.setText("正在刷新...");
            requestLayout();
            mListener.onRefresh(this);
        } else if (mOffset < 0 && -mOffset >= mFoot.getHeight()) {
            mState = LOADING;
            mOffset = -mFoot.getHeight();
            mFoot.setText("正在加载...");
            requestLayout();
            mListener.onLoadMore(this);
        } else {
            reset();
        }
    }
}
