// Stand-in for AMap search's Inputtips: suggestions for a typed keyword, answered by Android's
// Geocoder through core.LocalGeocoder (code 1000 on success, also when nothing is found).
// district = province + city + district of the place, address = its street and number.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.LocalGeocoder;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        // The city is put in front of the keyword as one geocoder search, where AMap takes the
        // city as a separate query field; city limiting is done here on at most 10 results.
        String name = TextUtils.isEmpty(query.city) ? query.keyword : query.city + query.keyword;
        LocalGeocoder.byName(context, name, 10, (addresses, code) -> {
            List<Tip> tips = new ArrayList<>();
            for (Address a : addresses) {
                if (query.cityLimit && !LocalGeocoder.inCity(a, query.city)) {
                    continue;
                }
                tips.add(new Tip(LocalGeocoder.name(a), join(a.getAdminArea(), a.getLocality(), a.getSubLocality()),
                        join(a.getThoroughfare(), a.getSubThoroughfare()), LocalGeocoder.point(a)));
            }
            if (listener != null) {
                listener.onGetInputtips(tips, code);
            }
        });
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
