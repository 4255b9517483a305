/*
 * Draws a horizontal range bar with two thumbs and reports the selected range as percentages. Each
 * thumb position is held as the pixel x of its centre, running from half a thumb width to half a
 * thumb width plus mDistance. onMeasure takes the track width from the parent and turns the stored
 * percentages into these offsets the first time. onDraw paints a gray track, a coloured segment
 * between the two centres, and the two thumbs. onTouchEvent picks a region with getAreaFlag on
 * ACTION_DOWN and keeps it for every ACTION_MOVE, moving the matching thumb and passing the new
 * percentages to the listener.
 */
package com.quarolix.base.widget.twowayseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.quarolix.base.R;
import com.quarolix.base.skin.SkinChangeFactory;

import java.math.BigDecimal;

public class TwoWaySeekBar extends View implements SkinChangeFactory {

    // 设置默认的滑动值
    private double mOffsetLow = -1;
    /**
     * Pixel x of the high thumb's centre; -1 means not yet computed from defaultScreenHigh.
     */
    private double mOffsetHigh = -1;
    // 滑块可滑动的距离
    private int mDistance = 0;

    private Drawable notScrollBarBg;
    private Drawable hasScrollBarBg;

    // 设置滑动顶部距离
    private int mThumbMarginTop = 30;
    // 滑动条宽度
    private int mScollBarWidth;
    // 滑动条高度
    private int mScollBarHeight;
    // 滑动块的宽度
    private int mThumbWidth;
    // 滑动块的高度
    private int mThumbHeight;

    private Drawable mThumbLow;
    private Drawable mThumbHigh;

    private static final int[] STATE_NORMAL = {};
    /**
     * Applying these states makes the thumb drawable show its pressed look while it is touched.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_window_focused};
    private static final int CLICK_ON_LOW = 1;
    private static final int CLICK_ON_HIGH = 2;
    private static final int CLICK_IN_LOW_AREA = 3;
    private static final int CLICK_IN_HIGH_AREA = 4;
    private static final int CLICK_INVAILD = 0;
    private static final int CLICK_OUT_AREA = 5;
    /**
     * Set on ACTION_DOWN and read on each ACTION_MOVE, so a drag keeps moving the thumb chosen at
     * the first touch.
     */
    private int mFlag = CLICK_INVAILD;

    private OnSeekBarChangeListener mBarChangeListener;
    /**
     * 低位滑动底部百分比
     */
    private double defaultScreenLow = 0;
    /**
     * 高位滑块底部百分比
     */
    private double defaultScreenHigh = 100;


    public TwoWaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The track is 2 dp tall and is centred vertically on the thumbs.
        mScollBarHeight = SizeUtils.dp2px(2);

        notScrollBarBg = new ColorDrawable(Color.GRAY);
        hasScrollBarBg = new ColorDrawable(ContextCompat.getColor(getContext(),R.color.colorAccent));

        mThumbLow = ContextCompat.getDrawable(getContext(), R.drawable.base_seekbar_thumb);
        mThumbHigh = ContextCompat.getDrawable(getContext(), R.drawable.base_seekbar_thumb);

        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);
        // Both thumbs load the same drawable, so the low thumb's intrinsic size is used for both.
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();
    }

    public TwoWaySeekBar(Context context) {
        this(context, null);
    }

    public TwoWaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mScollBarWidth = measureWidth(widthMeasureSpec);
        mDistance = mScollBarWidth - mThumbWidth;
        // The -1 sentinel means each offset is set from a percentage only once, so later
        // measures keep a dragged thumb. With width 300 and a 40 px thumb, mDistance is 260 and
        // 100% gives 260 + 20 = 280.
        if (mOffsetLow == -1) {
            mOffsetLow = formatDouble(defaultScreenLow / 100 * mDistance) + (mThumbWidth >> 1);
        }
        if (mOffsetHigh == -1) {
            mOffsetHigh = formatDouble(defaultScreenHigh / 100 * mDistance) + (mThumbWidth >> 1);
        }
        // The height fits one thumb below the top margin, plus 2 px.
        setMeasuredDimension(mScollBarWidth, mThumbHeight + mThumbMarginTop + 2);
    }

    /**
     * MeasureSpec
     * 该类封装了从父View传递给子View的布局要求，每个MeasureSpec代表了一组宽度和高度的要求。
     * 一个MeasureSpec由大小和模式组成，
     * 它有三种模式：UNSPECIFIED(未指定),父元素不对子元素施加任何束缚，子元素可以得到任意想要的大小；
     * EXACTLY(完全)，父元素决定子元素的确切大小，子元素将被限定在给定的边界里而忽略它本身大小；
     * AT_MOST(至多)，子元素至多达到指定大小的值。
     * 它常用的三个函数：
     * 1.static int getMode(int measureSpec):根据提供的测量值(格式)提取模式(上述三个模式之一)
     * 2.static int getSize(int measureSpec):根据提供的测量值(格式)提取大小值(这个大小也就是我们通常所说的大小)
     * 3.static int makeMeasureSpec(int size,int mode):根据提供的大小值和模式创建一个测量值(格式)
     */
    private int measureWidth(int widthMeasureSpec) {
        // Only the size is read and the mode is ignored, so wrap_content also fills the width the
        // parent offers.
        return MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the track on the thumbs: a 30 px margin, a 40 px thumb and a 6 px track give top
        // = 30 + 20 - 3 = 47.
        int top = this.mThumbMarginTop + mThumbHeight / 2 - mScollBarHeight / 2;
        int bottom = top + mScollBarHeight;
        // The gray track runs from the leftmost to the rightmost possible thumb centre.
        notScrollBarBg.setBounds(mThumbWidth / 2, top, mScollBarWidth - mThumbWidth / 2, bottom);
        notScrollBarBg.draw(canvas);
        // The coloured segment spans only between the two thumb centres.
        hasScrollBarBg.setBounds((int) mOffsetLow, top, (int) mOffsetHigh, bottom);
        hasScrollBarBg.draw(canvas);
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetLow + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbLow.draw(canvas);
        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetHigh + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbHigh.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.mFlag = getAreaFlag(event);
            if (mFlag == CLICK_ON_LOW) {
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) {
                mThumbHigh.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_IN_LOW_AREA) {
                mThumbLow.setState(STATE_PRESSED);
                // A tap in the low area moves the low thumb straight to the touch point, held
                // between the two end positions.
                if (event.getX() < 0 || event.getX() <= mThumbWidth >> 1) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() > mScollBarWidth - (mThumbWidth >> 1)) {
                    mOffsetLow = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                }
            } else if (mFlag == CLICK_IN_HIGH_AREA) {
                mThumbHigh.setState(STATE_PRESSED);
                // Only the right end is clamped here, because the high area starts past the
                // midpoint between the thumbs.
                if (event.getX() >= mScollBarWidth - (mThumbWidth >> 1)) {
                    mOffsetHigh = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mFlag == CLICK_ON_LOW) {
                // Dragging the low thumb to the right end also carries the high thumb there.
                if (event.getX() < 0 || event.getX() <= mThumbWidth >> 1) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() >= mScollBarWidth - (mThumbWidth >> 1)) {
                    mOffsetLow = mThumbWidth / 2 + mDistance;
                    mOffsetHigh = mOffsetLow;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                    // Pushes the high thumb along whenever the low thumb passes it, capped at the
                    // right end, so low never exceeds high.
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        mOffsetHigh = mOffsetLow > (mDistance + (mThumbWidth >> 1)) ? (mDistance + (mThumbWidth >> 1)) : mOffsetLow;
                    }
                }
            } else if (mFlag == CLICK_ON_HIGH) {
                if (event.getX() < mThumbWidth >> 1) {
                    mOffsetHigh = mThumbWidth / 2;
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() > mScollBarWidth - (mThumbWidth >> 1)) {
                    mOffsetHigh = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        // The mirror case: dragging high below low pulls the low thumb down with
                        // it, but not past the left end.
                        mOffsetLow = mOffsetHigh < mThumbWidth >> 1 ? mThumbWidth >> 1 : mOffsetHigh;
                    }
                }
            }

            // Turns a centre offset into a percentage: width 300 and a 40 px thumb give mDistance
            // 260, so offset 150 becomes (150 - 20) * 100 / 260 = 50.0.
            double progressLow = formatDouble(((mOffsetLow - mThumbWidth / 2) * 100 / mDistance));
            double progressHigh = formatDouble(((mOffsetHigh - mThumbWidth / 2) * 100 / mDistance));

            // The listener is told only during ACTION_MOVE, not when a tap moves a thumb on
            // ACTION_DOWN.
            if (null != mBarChangeListener) {
                mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Restores the normal look; mFlag keeps its value until the next ACTION_DOWN.
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
        }
        // Returning true for every event keeps the later ACTION_MOVE and ACTION_UP events coming
        // to this view.
        return true;
    }

    /**
     * 获取标志位
     */
    public int getAreaFlag(MotionEvent event) {
        int bottom = mThumbMarginTop + mThumbHeight;

        // Checks run in order, so when both thumbs share one offset a touch on them selects the
        // low thumb.
        if (event.getY() >= mThumbMarginTop && event.getY() <= bottom && event.getX() >= mOffsetLow - (mThumbWidth >> 1) && event.getX() <= mOffsetLow + (mThumbWidth >> 1)) {
            return CLICK_ON_LOW;
        } else if (event.getY() >= mThumbMarginTop && event.getY() <= bottom && event.getX() >= mOffsetHigh - (mThumbWidth >> 1) && event.getX() <= mOffsetHigh + (mThumbWidth >> 1)) {
            return CLICK_ON_HIGH;
        } else if (event.getY() >= mThumbMarginTop && event.getY() <= bottom && ((event.getX() >= 0 && event.getX() < mOffsetLow - (mThumbWidth >> 1)) || (event.getX() > mOffsetLow + (mThumbWidth >> 1) && event.getX() <= (mOffsetHigh + mOffsetLow) / 2))) {
            return CLICK_IN_LOW_AREA;
        } else if (event.getY() >= mThumbMarginTop && event.getY() <= bottom && ((event.getX() > (mOffsetHigh + mOffsetLow) / 2 && event.getX() < mOffsetHigh - (mThumbWidth >> 1)) || (event.getX() > mOffsetHigh + (mThumbWidth >> 1) && event.getX() <= mScollBarWidth))) {
            return CLICK_IN_HIGH_AREA;
        } else if (event.getX() >= 0 && event.getX() <= mScollBarWidth && event.getY() >= mThumbMarginTop && event.getY() <= bottom) {
            return CLICK_INVAILD;
        } else {
            return CLICK_OUT_AREA;
        }
    }

    /**
     * 设置初始左侧进度百分比
     */
    public void setProgressLow(double p) {
        defaultScreenLow = p;
        // Uses mDistance from the last measure. Before the first measure the offset stays -1, so
        // onMeasure applies defaultScreenLow.
        mOffsetLow = mDistance == 0 ? -1 : formatDouble(p / 100 * mDistance) + (mThumbWidth >> 1);
        invalidate();
    }

    /**
     * 设置初始右侧进度百分比
     */
    public void setProgressHigh(double p) {
        defaultScreenHigh = p;
        // Before the first measure the offset stays -1, so onMeasure applies defaultScreenHigh.
        mOffsetHigh = mDistance == 0 ? -1 : formatDouble(p / 100 * mDistance) + (mThumbWidth >> 1);
        invalidate();
    }

    /**
     * 监听接口
     */
    public interface OnSeekBarChangeListener {
        /**
         * Both values are percentages from 0 to 100, rounded to two decimals.
         */
        void onProgressChanged(TwoWaySeekBar seekBar,double progressLow, double progressHigh);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Only one listener is held; each call replaces the one before.
        mBarChangeListener = listener;
    }

    /**
     * 四舍五入
     */
    public static double formatDouble(double s) {
        BigDecimal bd = new BigDecimal(s);
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so values are rounded to two decimals with
        // halves going up, e.g. 0.125 becomes 0.13.
        bd = bd.setScale(2, 4);
        double d = bd.doubleValue();
        return d;
    }

    @Override
    public void doChangeSkin() {

    }
}
