// Stand-in for AMap search's PoiSearch: places by keyword (in the query's city) and/or around a
// point (SearchBound), answered by Android's Geocoder through core.LocalGeocoder: with no keyword,
// the addresses near the bound's centre; with one, the places of that name, kept to the bound's
// circle when there is one. Pages are pageSize long, counted from 1.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        /**
         * The type argument is ignored, whereas AMap's search keeps only places of that POI type.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        int page = Math.max(1, query.pageNum);
        // Paging is done here, not by a server: the geocoder is asked for pageSize × page results
        // and the page is cut from them, e.g. page 3 of size 20 asks for 60 and returns items 40
        // to 59, so later pages may come back short or empty.
        int max = query.pageSize * page;
        SearchBound b = bound;
        LocalGeocoder.Result answer = (addresses, code) -> {
            List<PoiItem> all = new ArrayList<>();
            for (Address a : addresses) {
                LatLonPoint p = LocalGeocoder.point(a);
                if (b != null && p != null && LocalGeocoder.distance(p, b.center) > b.radius) {
                    continue;
                }
                if (b == null && !LocalGeocoder.inCity(a, query.city)) {
                    continue;
                }
                all.add(new PoiItem(LocalGeocoder.name(a), LocalGeocoder.line(a), p));
            }
            int from = Math.min(all.size(), (page - 1) * query.pageSize);
            int to = Math.min(all.size(), from + query.pageSize);
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(new ArrayList<>(all.subList(from, to))), code);
            }
        };
        if (TextUtils.isEmpty(query.keyword) && b != null) {
            LocalGeocoder.byPoint(context, b.center.getLatitude(), b.center.getLongitude(), max, answer);
        } else {
            // As in Inputtips, the city is joined to the keyword as one search string instead of
            // being passed as a separate field.
            String name = TextUtils.isEmpty(query.city) ? query.keyword : query.city + query.keyword;
            LocalGeocoder.byName(context, name, max, answer);
        }
    }
}
