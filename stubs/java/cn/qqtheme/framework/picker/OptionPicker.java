// Stand-in for AndroidPicker (not served here): one wheel of options.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

/**
 * Unlike AndroidPicker's own WheelView, the single wheel here is a platform NumberPicker.
 */
public class OptionPicker extends WheelPicker {
    private final String[] items;
    private int index;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        this.index = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        NumberPicker w = wheel(row, 1);
        fill(w, Arrays.asList(items), index);
        index = w.getValue();
        w.setOnValueChangedListener((v, old, now) -> index = now);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) listener.onOptionPicked(index, items[index]);
    }

    public abstract static class OnOptionPickListener {
        public abstract void onOptionPicked(int index, String item);
    }
}
