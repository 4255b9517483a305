// Stand-in for Tencent TUIKit (not served here): list adapter showing the names of pop-up menu entries.
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each menu entry as a plain TextView holding its name, with 12dp padding, reusing a
 * recycled view when it is a TextView.
 */
public class PopDialogAdapter extends BaseAdapter {
    private List<PopMenuAction> data = new ArrayList<>();

    public void setDataSource(List<PopMenuAction> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return data.size(); }

    @Override
    public Object getItem(int i) { return data.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextView tv = view instanceof TextView ? (TextView) view : new TextView(parent.getContext());
        int p = (int) (12 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(p, p, p, p);
        tv.setText(data.get(i).getActionName());
        return tv;
    }
}
