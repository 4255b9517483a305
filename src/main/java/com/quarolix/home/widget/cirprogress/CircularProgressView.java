/*
 * Draws a circular progress ring made of an outer and an inner stroked circle, an arc that starts
 * at the top and sweeps clockwise in proportion to progress, a filled dot at the arc's end, and
 * optional centred text. Colours, stroke width and bold text come from XML attributes read once in
 * init. setProgress turns progress into a sweep angle, and setProgress, setMax and setText each
 * call invalidate so that onDraw repaints.
 */
package com.quarolix.home.widget.cirprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.quarolix.home.R;

public class CircularProgressView extends View {

    private Context mContext;

    private Paint mPaint; // 画笔
    private float textSize;
    private int roundWidth; // 圆宽度
    private int outRoundColor; // 外圆颜色
    private int inRoundColor; // 内圆颜色
    private int progressBarColor; // 进度条颜色
    private int mAngle;
    private RectF rectF;
    private int mProgress = 0;
    /**
     * setMax changes only the scale used by later setProgress calls; the current angle stays as it
     * was.
     */
    private int MAX_PROGRESS = 100;
    private String mText;
    private int textColor; // 内圆文字颜色
    private boolean isBold;

    private int style;


    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init reads attributes through mContext, so the context must be stored first.
        init(attrs);
    }

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void init(AttributeSet attrs){
        mPaint = new Paint();
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircularProgressView);
        outRoundColor = typedArray.getColor(R.styleable.CircularProgressView_outCircleColor, getResources().getColor(R.color.colorPrimary)); // 默认外圆
        inRoundColor = typedArray.getColor(R.styleable.CircularProgressView_inCircleColor, getResources().getColor(R.color.colorPrimaryDark)); // 默认内圆
        progressBarColor = typedArray.getColor(R.styleable.CircularProgressView_progressColor, getResources().getColor(R.color.colorAccent)); // 默认进度条
        isBold = typedArray.getBoolean(R.styleable.CircularProgressView_textBold, false);
        textColor = typedArray.getColor(R.styleable.CircularProgressView_textColor, Color.BLACK);
        // Falls back to 20 pixels when the attribute is absent.
        roundWidth = typedArray.getDimensionPixelOffset(R.styleable.CircularProgressView_lineWidth, 20); // 最外层大圆宽度
        typedArray.recycle();

        rectF = new RectF(0f,0f,0f,0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates come from the width alone, so the rings are placed as if the
        // view were square.
        int center = getWidth() / 2;
        // A stroke straddles its radius, so subtracting half the width keeps the outer ring inside
        // the view; for example, width 200 and roundWidth 20 give centre 100, outRadius 90 and
        // inRadius 70.
        int outRadius = center-roundWidth/2;
        mPaint.setColor(outRoundColor);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(center, center, outRadius, mPaint); // 画外圆
        //画内圆
        mPaint.setColor(inRoundColor);
        int inRadius = outRadius-roundWidth;
        canvas.drawCircle(center, center, inRadius, mPaint);

        //画弧形进度条
        mPaint.setColor(progressBarColor);
        // The arc's bounds are the inner circle's square, so the progress is drawn over the inner
        // ring.
        rectF.top = rectF.left = center - inRadius;
        rectF.bottom = rectF.right = center + inRadius;
        // A start angle of -90 begins at twelve o'clock, and mAngle sweeps clockwise from there.
        canvas.drawArc(rectF, -90, mAngle, false, mPaint); // 画进度
        //在进度末端画圆点
        canvas.save();
        mPaint.setStyle(Paint.Style.FILL);
        canvas.translate(center,center);
        // Rotating by mAngle-90 and then moving inRadius along x lands on the arc's end point,
        // where a dot of radius roundWidth is drawn.
        canvas.rotate(mAngle-90);
        canvas.translate(inRadius,0);
        canvas.drawCircle(0, 0, roundWidth, mPaint);
        canvas.restore();
        // This translation stays in effect after restore, so the text below is positioned relative
        // to the centre.
        canvas.translate(center,center);

        // 绘制占位性文字
        mPaint.setStrokeWidth(0);
        mPaint.setColor(textColor);
        if (isBold)
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

        if (!TextUtils.isEmpty(mText)) {
            // The text is sized from the inner radius divided by the character count; for example,
            // inRadius 70 with "50%" gives about 23.3.
            textSize = (float) inRadius / mText.length();
            mPaint.setTextSize(textSize);
            float textWidth = mPaint.measureText(mText);
            // Shifting left by half the measured width centres the text horizontally, and a
            // baseline of textSize/2 brings it near the vertical middle.
            canvas.drawText(mText, -textWidth / 2, textSize / 2, mPaint);
        }
    }

    /**
     * 获得进度
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Values above the maximum are clamped to a full circle.
        if (progress > MAX_PROGRESS) {
            mProgress = MAX_PROGRESS;
            mAngle = 360;
        } else {
            mProgress = progress;
            // Multiplying before dividing keeps integer precision; for example, progress 25 of 100
            // gives 25 * 360 / 100 = 90 degrees.
            mAngle = progress * 360 / MAX_PROGRESS;
        }

        invalidate();
    }

    public int getMax() {
        return MAX_PROGRESS;
    }

    /**
     * 设置总进度
     */
    public void setMax(int max){
        MAX_PROGRESS = max;

        invalidate();
    }

    /**
     * 获得文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        mText = text;

        invalidate();
    }

}
