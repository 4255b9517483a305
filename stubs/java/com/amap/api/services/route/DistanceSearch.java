// Stand-in for the AMap search SDK (not served here): a server. Every query type is answered with
// the straight-line distance from each origin to the destination, on the main thread.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistanceSearch {
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        List<DistanceItem> items = new ArrayList<>();
        for (LatLonPoint o : query.origins) {
            items.add(new DistanceItem(items.size() + 1, LocalData.meters(o, query.destination)));
        }
        LocalData.post(() -> {
            if (listener != null) listener.onDistanceSearched(new DistanceResult(items), 1000);
        });
    }

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        final List<LatLonPoint> origins = new ArrayList<>();
        LatLonPoint destination;
        private int type = 1;

        public void addOrigins(LatLonPoint... points) { Collections.addAll(origins, points); }
        public LatLonPoint getDestination() { return destination; }
        public void setDestination(LatLonPoint destination) { this.destination = destination; }
        public int getType() { return type; }
        /**
         * AMap gives road distance for its driving type, but in this stub the value never changes
         * the answer.
         */
        public void setType(int type) { this.type = type; }
    }
}
