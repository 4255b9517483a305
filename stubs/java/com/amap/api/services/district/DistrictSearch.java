// Stand-in for the AMap search SDK (not served here): a server. Answers on the main thread from the
// local district list (core.LocalData: China, five provinces, their main cities and a few
// districts): the district whose name or adcode is the keyword, with subDistrict levels below it;
// an empty list when it is not in the list.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.LocalData;

public class DistrictSearch {
    private DistrictSearchQuery query = new DistrictSearchQuery();
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public DistrictSearchQuery getQuery() { return query; }
    public void setQuery(DistrictSearchQuery query) { this.query = query; }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        DistrictResult r = new DistrictResult(LocalData.district(query.getKeywords(), query.getSubDistrict()));
        LocalData.post(() -> {
            if (listener != null) listener.onDistrictSearched(r);
        });
    }

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }
}
