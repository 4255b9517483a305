/*
 * Draws a six-cell password box on a text view and fills one gray dot per stored character. The
 * characters live in a StringBuilder, and passwordTextSize copies its length after each change.
 * clear, setPassword and backPassword change the buffer and call invalidate, so onDraw repaints
 * from that count. getCompletePassword hands back the text only once all six cells are filled.
 */
package com.quarolix.base.widget.passwordInput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * @Description:
 * 密码输入控件
 * <p>
 */

public class PasswordInputView extends AppCompatTextView {

    private static final int passwordSize = 6;//密码个数
    private static final int borderWidth = 6;//边框线
    private static final int borderColor = Color.GRAY;//边框颜色
    private static final int borderRadius = 6;//边框圆角

    private static final int passwordColor = Color.GRAY;//密码颜色
    private static final int passwordWidth = 12;//密码点半径


    private Paint mPaint;//边框画笔
    private Paint pwPaint;//密码画笔

    private int allPasswordWidth;//边框总宽度
    private int allPasswordHight;//边框总高度

    private static final int defaultSplitLineWidth = 3;//分割线宽度

    /**
     * Kept equal to password.length() after every change; onDraw draws this many dots, and
     * backPassword uses it as the last index.
     */
    private int passwordTextSize;//输入密码长度


    private StringBuilder password = new StringBuilder();//存储密码集合

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(borderWidth);

        pwPaint = new Paint();
        pwPaint.setAntiAlias(true);
        pwPaint.setStyle(Paint.Style.FILL);
        pwPaint.setColor(passwordColor);
        pwPaint.setStrokeWidth(passwordWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        allPasswordWidth = w;//获取宽度
        allPasswordHight = h;//获取高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制边框
        mPaint.setColor(borderColor);
        canvas.drawRoundRect(0, 0, allPasswordWidth, allPasswordHight, borderRadius, borderRadius, mPaint);

        mPaint.setColor(Color.WHITE);
        // Paints white over the gray rectangle, inset by half the border width (6 >> 1 = 3 px) on
        // each side, so only a 3 px gray outline stays visible.
        canvas.drawRoundRect(borderWidth >> 1, borderWidth >> 1, allPasswordWidth - (borderWidth >> 1), allPasswordHight - (borderWidth >> 1), borderRadius, borderRadius, mPaint);

        //分割线绘制
        int w = allPasswordWidth / passwordSize;
        int h = allPasswordHight;
        mPaint.setColor(borderColor);
        mPaint.setStrokeWidth(defaultSplitLineWidth);
        for (int i = 1; i < passwordSize; i++) {
            // Divider lines fall on cell boundaries: a 600 px wide view gives cells of 100 px and
            // lines at x = 100, 200, 300, 400 and 500.
            canvas.drawLine(w, 0, w, h, mPaint);
            w += allPasswordWidth / passwordSize;
        }

        //绘制密码
        int dot = allPasswordWidth / passwordSize / 2;
        // Dots start at the centre of the first cell and step one cell width: with 600 px that is
        // x = 50, 150, 250 and so on, all at half the height.
        int y = allPasswordHight / 2;
        if (passwordTextSize > 0) {
            for (int i = 0; i < passwordTextSize; i++) {
                canvas.drawCircle(dot, y, passwordWidth, pwPaint);
                dot += (allPasswordWidth / passwordSize);
            }
        }
    }

    /**
     * @Description:
     * 清空密码
     */
    public void clear() {
        password.delete(0, password.length());
        passwordTextSize = 0;
        invalidate();
    }

    /**
     * @Description:
     * 绘制密码点
     */
    public void setPassword(String text) {
        // The limit is checked before appending, so the whole text is appended as long as fewer
        // than six characters were stored.
        if (password.length() < passwordSize) {
            password.append(text);
            passwordTextSize = password.length();
            invalidate();
        }
    }

    /**
     * @Description:
     * 获取完整密码
     */
    public String getCompletePassword() {
        // Returns null for any length other than exactly six.
        return passwordTextSize == passwordSize ? password.toString() : null;
    }

    /**
     * @Description:
     * 退格密码
     */
    public void backPassword() {
        if (password.length() > 0) {
            // Removes the last character, because passwordTextSize equals the buffer length at
            // this point.
            password.deleteCharAt(passwordTextSize - 1);
            passwordTextSize = password.length();
            invalidate();
        }
    }


}
