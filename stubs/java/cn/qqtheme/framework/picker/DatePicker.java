// Stand-in for AndroidPicker (not served here): year / month / day wheels kept inside the range;
// the picked month and day are reported with two digits ("1990", "01", "05").
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Unlike AndroidPicker, which draws its wheels with its own WheelView widget, the year, month and
 * day wheels here are platform NumberPicker widgets.
 */
public class DatePicker extends WheelPicker {
    private int[] start = {1970, 1, 1}, end = {2050, 12, 31};
    private int year, month, day;
    private NumberPicker yw, mw, dw;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        yw = wheel(row, 1);
        label(row, "年");
        mw = wheel(row, 1);
        label(row, "月");
        dw = wheel(row, 1);
        label(row, "日");
        yw.setOnValueChangedListener((v, old, now) -> {
            year = start[0] + now;
            refresh();
        });
        mw.setOnValueChangedListener((v, old, now) -> {
            month = first(1) + now;
            refresh();
        });
        dw.setOnValueChangedListener((v, old, now) -> day = first(2) + now);
        refresh();
    }

    /** Lowest month (i 1) or day (i 2) allowed for the selection so far. */
    private int first(int i) {
        return year == start[0] && (i == 1 || month == start[1]) ? start[i] : 1;
    }

    private void refresh() {
        year = Math.max(start[0], Math.min(year, end[0]));
        int mMax = year == end[0] ? end[1] : 12;
        month = Math.max(first(1), Math.min(month, mMax));
        int dMax = year == end[0] && month == end[1] ? end[2]
                : new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(first(2), Math.min(day, dMax));
        fill(yw, range(start[0], end[0]), year - start[0]);
        fill(mw, range(first(1), mMax), month - first(1));
        fill(dw, range(first(2), dMax), day - first(2));
    }

    private static List<String> range(int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(two(i));
        return out;
    }

    private static String two(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    @Override
    protected void onSubmit() {
        if (listener != null) listener.onDatePicked(String.valueOf(year), two(month), two(day));
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
