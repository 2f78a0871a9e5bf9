/*
 * Dialog that loads all stations with their keps, lets the user pick exactly one station and then
 * one kep of that station, and posts the choice for the order passed in the arguments. Stations
 * and their kep lists are kept in two lists matched by index, and picking a station copies its
 * keps into the list the kep row displays. A press of the positive button calls mark, which checks
 * that both picks exist before posting. Only a successful response calls the IMark listener.
 */
package com.evsatro.campus.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.campus.model.Kep;
import com.evsatro.campus.model.Station;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.FlowLayout.FlowLayout;
import com.evsatro.views.FlowLayout.TagAdapter;
import com.evsatro.views.FlowLayout.TagFlowLayout;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 给订单（参数 order_id）标记送达的站点和筐，成功后回调 IMark
 */
public class MarkStationDialog extends BaseDialogFragment {

    /**
     * Told only after the server answers with code 200, never on a network error or a rejected
     * request.
     */
    public interface IMark {
        void onMarkSuccessfully();
    }

    private IMark listener;
    private TagFlowLayout flStation;
    private TagFlowLayout flKep;
    private TagAdapter<Station> stationAdapter;
    private TagAdapter<Kep> kepAdapter;
    /**
     * Filled by fetchData in server order; index i here matches index i in stationKeps.
     */
    private List<Station> stations = new ArrayList<>();
    /**
     * The kep list of each station, in the same order as stations, so the station's tap position
     * selects its keps.
     */
    private List<List<Kep>> stationKeps = new ArrayList<>();
    /**
     * Backs kepAdapter, so it is cleared and refilled in place instead of being replaced, which
     * keeps the adapter pointing at the same list.
     */
    private List<Kep> keps = new ArrayList<>();
    /**
     * The current picks; mark refuses to post while either is null.
     */
    private Station station;
    private Kep kep;
    private String order_id;

    public static MarkStationDialog newInstance(Bundle args) {
        MarkStationDialog dialog = new MarkStationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setIMark(IMark listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies both flow rows and the two buttons; initVariables later uses
        // flStation and flKep found here, so this must run first.
        view = inflater.inflate(R.layout.dialog_mark_station, container, false);
        flStation = view.findViewById(R.id.fl_station);
        flKep = view.findViewById(R.id.fl_kep);
        view.findViewById(R.id.tv_negative).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_positive).setOnClickListener(v -> mark());
    }

    @Override
    protected void initVariables() {
        // The order being marked; it is read once here and sent unchanged with the request.
        order_id = getArguments().getString("order_id");
        stationAdapter = new TagAdapter<Station>(stations) {
            @Override
            public View getView(FlowLayout parent, int position, Station s) {
                TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.tv_selector, flStation, false);
                tv.setText(s.getStation_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // 换站点后重新选筐
                station = stations.get(position);
                kep = null;
                keps.clear();
                keps.addAll(stationKeps.get(position));
                // kepAdapter is assigned below, but this only runs on a tap, by which time
                // initVariables has finished and the field is set.
                kepAdapter.notifyDataChanged();
            }
        };
        kepAdapter = new TagAdapter<Kep>(keps) {
            @Override
            public View getView(FlowLayout parent, int position, Kep k) {
                TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.tv_selector, flKep, false);
                tv.setText(k.getKep_name());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Unlike the station row, the kep row also clears its pick on deselect, so tapping
                // the chosen kep again leaves kep null and mark will refuse.
                kep = keps.get(position);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                kep = null;
            }
        };
        // At most one tag per row can be selected, so each callback deals with a single position.
        flStation.setMaxSelectCount(1);
        flStation.setAdapter(stationAdapter);
        flKep.setMaxSelectCount(1);
        flKep.setAdapter(kepAdapter);
    }

    @Override
    protected void fetchData() {
        // Tagged with the dialog class, so requests from this dialog share one tag.
        OkHttpUtils.get().url(UrlConstants.GET_STATIONS).headers(CommonUtils.getHeader()).tag(MarkStationDialog.class)
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                    return;
                }
                // Both lists are cleared together so their indexes keep matching; the keps field
                // is not touched until a station is tapped.
                stations.clear();
                stationKeps.clear();
                for (int i = 0; i < response.getJSONArray("data").size(); i++) {
                    JSONObject s = response.getJSONArray("data").getJSONObject(i);
                    stations.add(new Station(s.getString("station_id"), s.getString("station_name")));
                    // The keps value is read as a string and parsed as a separate JSON array of
                    // Kep.
                    stationKeps.add(JSON.parseArray(s.getString("keps"), Kep.class));
                }
                stationAdapter.notifyDataChanged();
            }
        });
    }

    private void mark() {
        // Both a station and a kep must be picked; otherwise the user gets a prompt and nothing is
        // sent.
        if (station == null || kep == null) {
            CommonUtils.toast("请选择站点和筐");
            return;
        }
        // The progress dialog is closed in both callbacks, on network error and on any response.
        showProgressDialog();
        OkHttpUtils.post().url(UrlConstants.MARK_ORDER_STATION).headers(CommonUtils.getHeader()).tag(MarkStationDialog.class)
                .addParams("order_id", order_id)
                .addParams("station_id", station.getStation_id())
                .addParams("kep_id", kep.getKep_id())
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                CommonUtils.toast("网络异常");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                dismissProgressDialog();
                if (response == null) {
                    CommonUtils.toast("网络异常");
                    return;
                }
                if (response.getIntValue("code") != 200) {
                    CommonUtils.toast(response.getString("message"));
                    return;
                }
                // Success needs code 200 in the response body; other codes show the server's
                // message instead.
                CommonUtils.toast("标记成功");
                listener.onMarkSuccessfully();
            }
        });
    }
}
