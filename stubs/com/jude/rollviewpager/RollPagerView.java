// Stand-in for the RollViewPager library (com.jude.rollviewpager), which no registry serves: a
// ViewPager that turns to the next page (wrapping around) every play delay, with a hint view of one
// dot per page at its bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends RelativeLayout {
    private final ViewPager mPager;
    private ColorPointHintView mHintView;
    private int mDelay;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, mDelay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position);
                }
            }
        });
    }

    public void setPlayDelay(int delay) {
        mDelay = delay;
        play();
    }

    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
        if (mHintView != null) {
            mHintView.setCount(adapter.getCount());
        }
    }

    public void setHintView(ColorPointHintView hintView) {
        mHintView = hintView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(hintView, params);
        if (mPager.getAdapter() != null) {
            hintView.setCount(mPager.getAdapter().getCount());
        }
        hintView.setCurrent(mPager.getCurrentItem());
    }

    private void play() {
        removeCallbacks(mNext);
        if (mDelay > 0) {
            postDelayed(mNext, mDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
