// Stand-in for PathLayoutManager (not served here): lays the items out along a Path, itemOffset
// pixels apart, centred on the path, scrolled along it in the given orientation. Scroll mode 2
// loops the items round; items turn with the path unless their direction is fixed, and are
// scaled by setItemScaleRatio's (scale, path fraction) pairs, linearly between pairs.
package com.wuyr.pathlayoutmanager;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PathLayoutManager extends RecyclerView.LayoutManager {
    private static final int SCROLL_MODE_LOOP = 2;
    private final PathMeasure measure;
    private final int itemOffset, orientation;
    private boolean directionFixed;
    private int scrollMode;
    private float[] ratios = {};
    private float scroll;

    public PathLayoutManager(Path path, int itemOffset, int orientation) {
        measure = new PathMeasure(path, false);
        this.itemOffset = Math.max(itemOffset, 1);
        this.orientation = orientation;
    }

    public void setItemDirectionFixed(boolean fixed) {
        directionFixed = fixed;
    }

    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    public void setItemScaleRatio(float... ratios) {
        this.ratios = ratios;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layout(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int d, RecyclerView.Recycler recycler) {
        float before = scroll;
        scroll += d;
        // Every mode other than 2 clamps the scroll between the first and last item here, so the
        // library's overflow mode (1), which lets the end items scroll past the path's ends, acts
        // like normal mode.
        if (scrollMode != SCROLL_MODE_LOOP) scroll = Math.max(0, Math.min(scroll, (getItemCount() - 1) * itemOffset));
        layout(recycler);
        return (int) (scroll - before);
    }

    private float scale(float f) {
        int n = ratios.length / 2;
        if (n == 0) return 1;
        if (f <= ratios[1]) return ratios[0];
        for (int i = 1; i < n; i++) {
            float f0 = ratios[2 * i - 1], f1 = ratios[2 * i + 1];
            if (f <= f1) return f1 > f0 ? ratios[2 * i - 2] + (ratios[2 * i] - ratios[2 * i - 2]) * (f - f0) / (f1 - f0) : ratios[2 * i];
        }
        return ratios[2 * n - 2];
    }

    private void layout(RecyclerView.Recycler recycler) {
        removeAndRecycleAllViews(recycler);
        int n = getItemCount();
        float length = measure.getLength(), total = (float) n * itemOffset;
        float[] pos = new float[2], tan = new float[2];
        for (int i = 0; i < n; i++) {
            float d = i * itemOffset - scroll;
            if (scrollMode == SCROLL_MODE_LOOP) d = ((d % total) + total) % total;
            if (d < 0 || d > length) continue;
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            measure.getPosTan(d, pos, tan);
            int left = (int) pos[0] - w / 2, top = (int) pos[1] - h / 2;
            layoutDecorated(v, left, top, left + w, top + h);
            v.setRotation(directionFixed ? 0 : (float) Math.toDegrees(Math.atan2(tan[1], tan[0])));
            float s = scale(length > 0 ? d / length : 0);
            v.setScaleX(s);
            v.setScaleY(s);
        }
    }
}
