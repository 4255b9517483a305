// Stand-in for the AMap search SDK (not served here): a server. Tips are the places of the local
// list (core.LocalData) whose name holds the keyword, within the query's city when it is limited,
// answered on the main thread.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        for (PoiItem p : LocalData.pois()) {
            if (!query.keyword.isEmpty() && p.getTitle().contains(query.keyword)
                    && (!query.getCityLimit() || LocalData.inArea(p, query.city))) {
                tips.add(new Tip(p.getPoiId(), p.getTitle(), p.getTypeCode(), p.getLatLonPoint()));
            }
        }
        LocalData.post(() -> {
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
