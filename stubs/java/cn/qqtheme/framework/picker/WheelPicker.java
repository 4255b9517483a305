// Stand-in for AndroidPicker (not served here): a bottom dialog with a cancel / title / submit
// bar over a row of wheels (android.widget.NumberPicker). Submit reports the picked values;
// cancel reports nothing.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public abstract class WheelPicker {
    protected final Activity activity;
    private int topLineColor = 0xFFDDDDDD, dividerColor = 0xFF83CDE6, submitTextColor = 0xFF0288CE,
            cancelTextColor = 0xFF0288CE, labelTextColor = 0xFF0288CE, textColor = 0xFF0288CE, textSize = 16;
    private String titleText = "";

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public int getTopLineColor() { return topLineColor; }
    public void setTopLineColor(int topLineColor) { this.topLineColor = topLineColor; }
    /** Kept for the callers; NumberPicker draws its own dividers. */
    public int getDividerColor() { return dividerColor; }
    public void setDividerColor(int dividerColor) { this.dividerColor = dividerColor; }
    public int getSubmitTextColor() { return submitTextColor; }
    public void setSubmitTextColor(int submitTextColor) { this.submitTextColor = submitTextColor; }
    public int getCancelTextColor() { return cancelTextColor; }
    public void setCancelTextColor(int cancelTextColor) { this.cancelTextColor = cancelTextColor; }
    public int getLabelTextColor() { return labelTextColor; }
    public void setLabelTextColor(int labelTextColor) { this.labelTextColor = labelTextColor; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    /** In sp. */
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public String getTitleText() { return titleText; }
    public void setTitleText(String titleText) { this.titleText = titleText; }

    /** Adds the wheels (and labels) to row. */
    protected abstract void makeWheels(LinearLayout row);

    /** Reports the picked values to the listener. */
    protected abstract void onSubmit();

    protected NumberPicker wheel(LinearLayout row, float weight) {
        NumberPicker p = new NumberPicker(activity);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setWrapSelectorWheel(false);
        // NumberPicker's setTextColor and setTextSize exist only from API 29, so on older devices
        // the wheels keep the platform's text style and textColor has no effect; AndroidPicker
        // draws its own wheel and applies both on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            p.setTextColor(textColor);
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources().getDisplayMetrics()));
        }
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return p;
    }

    protected void label(LinearLayout row, String text) {
        row.addView(text(text, labelTextColor));
    }

    /** Shows values on the wheel with the index selected (both kept in range). */
    protected static void fill(NumberPicker p, List<String> values, int selected) {
        if (values.isEmpty()) values = Collections.singletonList("");
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(values.size() - 1);
        p.setDisplayedValues(values.toArray(new String[0]));
        p.setValue(Math.max(0, Math.min(selected, values.size() - 1)));
    }

    private TextView text(String s, int color) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 0.8f);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        // The cancel and submit texts are fixed here, while AndroidPicker's pickers let callers
        // change them with setCancelText and setSubmitText.
        TextView cancel = text("取消", cancelTextColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView submit = text("确定", submitTextColor);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        bar.addView(cancel);
        bar.addView(text(titleText, Color.BLACK), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        makeWheels(row);
        root.addView(row);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
