// Stand-in for AndroidPicker (not served here): linked province / city (/ county) wheels over the
// caller's list.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Unlike AndroidPicker, which draws its wheels with its own WheelView widget, the province, city
 * and county wheels here are platform NumberPicker widgets.
 */
public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private boolean hideCounty;
    private float[] weights = {};
    private int p, c, t;
    private NumberPicker cw, tw;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, List<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setColumnWeight(float... weights) {
        this.weights = weights;
    }

    /** Selects by name: an equal name first, else one that starts with the other ("北京" / "北京市"). */
    public void setSelectedItem(String province, String city, String county) {
        p = find(provinces, province);
        c = find(cities(), city);
        t = find(counties(), county);
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    private static int find(List<? extends Area> list, String name) {
        if (name == null || name.isEmpty()) return 0;
        for (int i = 0; i < list.size(); i++) if (name.equals(list.get(i).getAreaName())) return i;
        for (int i = 0; i < list.size(); i++) {
            String a = list.get(i).getAreaName();
            if (a.startsWith(name) || name.startsWith(a)) return i;
        }
        return 0;
    }

    private List<City> cities() {
        return p < provinces.size() ? provinces.get(p).getCities() : Collections.emptyList();
    }

    private List<County> counties() {
        List<City> cs = cities();
        return c < cs.size() ? cs.get(c).getCounties() : Collections.emptyList();
    }

    private static List<String> names(List<? extends Area> list) {
        List<String> out = new ArrayList<>();
        for (Area a : list) out.add(a.getAreaName());
        return out;
    }

    private float weight(int i) {
        return i < weights.length ? weights[i] : 1;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        NumberPicker pw = wheel(row, weight(0));
        cw = wheel(row, weight(1));
        tw = hideCounty ? null : wheel(row, weight(2));
        fill(pw, names(provinces), p);
        pw.setOnValueChangedListener((v, old, now) -> {
            p = now;
            c = 0;
            t = 0;
            refresh();
        });
        cw.setOnValueChangedListener((v, old, now) -> {
            c = now;
            t = 0;
            refresh();
        });
        if (tw != null) tw.setOnValueChangedListener((v, old, now) -> t = now);
        refresh();
    }

    private void refresh() {
        fill(cw, names(cities()), c);
        if (tw != null) fill(tw, names(counties()), t);
    }

    @Override
    protected void onSubmit() {
        if (listener == null || provinces.isEmpty()) return;
        List<City> cs = cities();
        List<County> ts = counties();
        listener.onAddressPicked(provinces.get(p), c < cs.size() ? cs.get(c) : null,
                hideCounty || t >= ts.size() ? null : ts.get(t));
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
