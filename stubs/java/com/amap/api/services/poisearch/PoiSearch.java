// Stand-in for the AMap search SDK (not served here): a server. Searches answer on the main thread
// from the stand-in's local list (core.LocalData): keyword in name, type or address; type codes
// ("050000|060100") by category prefix; city by name, adcode or citycode; radius and distance
// around the bound's center or the query's location, computed for real; pages counted from 1.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public Query getQuery() { return query; }
    public void setQuery(Query query) { this.query = query; }
    public SearchBound getBound() { return bound; }
    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIIdAsyn(String id) {
        PoiItem found = null;
        for (PoiItem p : LocalData.pois()) if (p.getPoiId().equals(id)) found = p;
        PoiItem item = found;
        LocalData.post(() -> {
            if (listener != null) listener.onPoiItemSearched(item, item != null ? 1000 : 1901);
        });
    }

    public void searchPOIAsyn() {
        Query q = query;
        LatLonPoint center = bound != null ? bound.center : q.location;
        ArrayList<PoiItem> hits = new ArrayList<>();
        for (PoiItem p : LocalData.pois()) {
            if (!q.matches(p)) continue;
            if (center != null) {
                p.setDistance((int) LocalData.meters(center, p.getLatLonPoint()));
                if (bound != null && bound.range > 0 && p.getDistance() > bound.range) continue;
            }
            hits.add(p);
        }
        if (center != null && (q.distanceSort || bound != null)) {
            Collections.sort(hits, (a, b) -> a.getDistance() - b.getDistance());
        }
        int from = Math.max(q.pageNum - 1, 0) * q.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + q.pageSize, hits.size())));
        LocalData.post(() -> {
            if (listener != null) listener.onPoiSearched(new PoiResult(page), 1000);
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return range; }
    }

    public static class Query {
        private final String keyword, category, city;
        int pageSize = 20, pageNum = 1;
        boolean distanceSort = true, cityLimit;
        private String extensions = "base";
        LatLonPoint location;

        public Query(String query, String ctgr, String city) {
            keyword = query == null ? "" : query;
            category = ctgr == null ? "" : ctgr;
            this.city = city;
        }

        boolean matches(PoiItem p) {
            if (!keyword.isEmpty() && !(p.getTitle().contains(keyword) || p.getTypeDes().contains(keyword) || p.getSnippet().contains(keyword))) {
                return false;
            }
            boolean type = category.isEmpty();
            for (String t : category.split("\\|")) {
                String prefix = t.trim().replaceAll("(00)+$", "");
                if (!prefix.isEmpty() && p.getTypeCode().startsWith(prefix)) type = true;
            }
            // The city test runs whatever cityLimit is set to, while AMap confines results to the
            // city only when cityLimit is true and otherwise just ranks that city first.
            return type && LocalData.inArea(p, city);
        }

        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public boolean isDistanceSort() { return distanceSort; }
        public void setDistanceSort(boolean distanceSort) { this.distanceSort = distanceSort; }
        public boolean isCityLimit() { return cityLimit; }
        public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }
        public String getExtensions() { return extensions; }
        /**
         * Stored but never read here, so results are the same for any value, while AMap returns
         * fuller place details when it is "all".
         */
        public void setExtensions(String extensions) { this.extensions = extensions; }
        public LatLonPoint getLocation() { return location; }
        public void setLocation(LatLonPoint location) { this.location = location; }
    }
}
