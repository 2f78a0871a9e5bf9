/*
 * Shows a pull-to-refresh list of collection entries, each row giving a team, a merchant and an
 * amount. The first fetch runs 500 ms after onCreate, and each pull-to-refresh repeats it. A
 * code-200 response passes its data object to setdaishouData, which turns each value into a
 * DaiShou and swaps the adapter's list on the UI thread. Load-more does nothing here. onDestroy
 * cancels requests still pending under the activity's tag.
 */
package com.evsatro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.runfastpeisong.R;
import com.google.gson.Gson;
import com.evsatro.helperinfo.DaiShou;
import com.evsatro.http.HttpGetUtils;
import com.evsatro.http.UrlConstants;
import com.evsatro.myview.DragListView;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMoneyActivity extends AppCompatActivity implements DragListView.OnRefreshLoadingMoreListener {

    private DragListView mListView;
    private TextView tvTitle;
    private ImageButton btnBack;

    private DaishoukuanAdapter daishouAdapter;

    private ArrayList<DaiShou> daishouList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linemoney);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("代收款项");

        mListView = findViewById(R.id.linemoney_listview);
        mListView.setOnRefreshListener(this);
        mListView.onLoadMoreComplete(true);
        daishouList = new ArrayList<DaiShou>();
        daishouAdapter = new DaishoukuanAdapter(daishouList);
        mListView.setAdapter(daishouAdapter);

        new Handler().postDelayed(() -> getdaijiao(),500);
    }

    @Override
    public void onRefresh() {
        getdaijiao();
    }

    /* 获取数据 */
    private void getdaijiao() {
        // With no network, no request is sent and only a toast is shown.
        if(HttpGetUtils.isOpenNetwork(this)){
            OkHttpUtils
                    .get()
                    .url(UrlConstants.BASE_URL + "/Api/Courier/getAgency")
                    .headers(CommonUtils.getHeader())
                    .tag(LineMoneyActivity.class)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            mListView.onRefreshComplete();
                            CommonUtils.toast("网络异常");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.getInt("code");
                                // Only code 200 is parsed. Any other code calls onRefreshComplete
                                // and shows a generic failure toast.
                                if(code == 200){
                                    String daijiaodata = jsonObject.getJSONObject("data").toString();
                                    setdaishouData(daijiaodata);
                                }else {
                                    mListView.onRefreshComplete();
                                    CommonUtils.toast("请求数据失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListView.onRefreshComplete();
                            }
                        }
                    });
        }else{
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /* 解析数据 */
    private void setdaishouData(String daishoudata) {
        final ArrayList<DaiShou> list = new ArrayList<DaiShou>();
        try {
            JSONObject jsonObject = new JSONObject(daishoudata);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                Object key = iterator.next();
                JSONObject record = jsonObject.getJSONObject(key.toString());
                Gson gson = new Gson();
                DaiShou daiShou = gson.fromJson(record.toString(), DaiShou.class);
                list.add(daiShou);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // The adapter change and onRefreshComplete are posted to the UI thread, which is where
            // list views must be updated.
            runOnUiThread(() -> {
                if(list !=null){
                    daishouAdapter.setData(list);
                    mListView.onRefreshComplete();
                }
            });
        }

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's class tag.
        OkHttpUtils.getInstance().cancelTag(LineMoneyActivity.class);
    }


    /* 代收款项配置器 */
    private class DaishoukuanAdapter extends BaseAdapter {

        private ArrayList<DaiShou> list;

        public DaishoukuanAdapter(ArrayList<DaiShou> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        private void setData(ArrayList<DaiShou> list){
            // Replaces the list reference instead of copying it, so the adapter then shows exactly
            // the list built in setdaishouData.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LineMoneyActivity.this).inflate(R.layout.daishouitem,null);
                viewHolder.tuandui = convertView.findViewById(R.id.daishou_tuandui);
                viewHolder.money = convertView.findViewById(R.id.daishou_money);
                viewHolder.shanghu = convertView.findViewById(R.id.daishou_shanghu);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DaiShou daiShou = list.get(position);
            // For a null entry the row is left unchanged, so a recycled row keeps the text it last
            // showed.
            if(daiShou!=null){
                viewHolder.tuandui.setText(daiShou.getTeam_name());
                viewHolder.shanghu.setText(daiShou.getMerchant_name());
                // The order total goes through CommonUtils.subZeroAndDot and is shown with a ￥
                // prefix.
                viewHolder.money.setText("￥" + CommonUtils.subZeroAndDot(daiShou.getOrder_total()));
            }
            return convertView;
        }

        /* 缓存类 */
        private class ViewHolder{
            private TextView tuandui;
            private TextView money;
            private TextView shanghu;
        }
    }
}
