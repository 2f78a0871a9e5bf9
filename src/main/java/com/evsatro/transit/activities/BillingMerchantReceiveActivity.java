/*
 * Lists transfer merchants fetched from the server, grouped by the pinyin initial of each name
 * with marked merchants first, and lets the user jump by letter through a side bar or open a
 * merchant. fetchData runs on every resume and on pull-to-refresh; its response feeds loadData,
 * which assigns letters and sorts on a worker thread, then sends LOAD_DATA so UIHandler swaps the
 * side bar letters and adapter rows on the main thread. letters and customLetters are built by the
 * worker and read by the side bar callbacks, while transMerchants holds the latest list even
 * before the adapter shows it.
 */
package com.evsatro.transit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.example.runfastpeisong.R;
import com.github.promeg.pinyinhelper.Pinyin;
import com.evsatro.http.UrlConstants;
import com.evsatro.listener.IRecyclerViewItemClick;
import com.evsatro.transit.adapters.BillingMerchantAdapter;
import com.evsatro.transit.model.TransMerchant;
import com.evsatro.transit.views.CollectDialog;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BillingMerchantReceiveActivity extends AppCompatActivity implements View.OnClickListener, IRecyclerViewItemClick, OnQuickSideBarTouchListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sole message code; the worker thread sends it once grouping is done.
     */
    private static final int LOAD_DATA = 0;

    private Handler mHandler;
    private ImageButton btnBack;
    private ImageButton btnCollect;
    private RecyclerView mRecyclerView;
    private BillingMerchantAdapter adapter;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private SwipeRefreshLayout refreshLayout;

    private List<TransMerchant> transMerchants = new ArrayList<>();
    /**
     * Maps each group letter to the index of its first row, used by onLetterChanged to scroll.
     */
    private HashMap<String, Integer> letters = new HashMap<>();
    /**
     * Group letters in row order, one entry each, handed to the side bar.
     */
    private ArrayList<String> customLetters = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_merchant);

        // Created before any fetch, since the request from onResume can reach loadData, whose
        // worker sends through mHandler.
        mHandler = new UIHandler(this);
        initView();
        initVariables();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnCollect = findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mQuickSideBarTipsView = findViewById(R.id.quickSideBarTipsView);
        mQuickSideBarView = findViewById(R.id.quickSideBarView);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);

        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    private void initVariables() {
        // The adapter starts with the empty initial list; LOAD_DATA or an empty load replaces it
        // later.
        adapter = new BillingMerchantAdapter(this);
        adapter.setDatas(transMerchants);
        adapter.setIRecyclerViewItemClick(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void fetchData() {
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        OkHttpUtils
                .get()
                .url(UrlConstants.GET_TRANSFER_MERCHANTS)
                .headers(CommonUtils.getHeader())
                .tag(BillingMerchantReceiveActivity.class)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonUtils.toast("网络异常");
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = (JSONObject) JSON.parse(response);
                            // Refreshing stops once the body parses, whatever the code; the catch
                            // stops it when the JSON cannot be parsed.
                            refreshLayout.setRefreshing(false);

                            // A non-200 code shows the server's message and leaves the shown list
                            // unchanged.
                            if (jsonObject.getIntValue("code") == 200) {
                                loadData(jsonObject);
                            } else {
                                CommonUtils.toast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("网络异常");
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void loadData(JSONObject jsonObject) {
        // The field is replaced at once, so the empty check in onClick sees the new list before
        // the adapter does.
        transMerchants = JSON.parseArray(jsonObject.getString("data"), TransMerchant.class);
        // An empty list hides the side bar, empties the shown rows and sends no LOAD_DATA message.
        if (transMerchants.size() == 0) {
            mQuickSideBarView.setVisibility(View.GONE);
            mQuickSideBarTipsView.setVisibility(View.GONE);
            adapter.setDatas(transMerchants);
            adapter.notifyDataSetChanged();
        } else {
            // Pinyin lookup and sorting run off the main thread; results reach the views only
            // through the LOAD_DATA message.
            new Thread(() -> {
                for (TransMerchant merchant : transMerchants) {
                    // An empty or blank name goes under "#". Otherwise the group is the first
                    // character of the pinyin of the trimmed name's first char, so a name starting
                    // with 北 gives "B".
                    String firstLetter = merchant.getMerchant_name().trim().isEmpty() ? "#" : Pinyin.toPinyin(merchant.getMerchant_name().trim().charAt(0)).substring(0, 1);
                    merchant.setFirstLetter(firstLetter);
                }

                // Sorts by TransMerchant's natural order, after every firstLetter has been set.
                Collections.sort(transMerchants);

                // 已标记的商家排在最前
                List<TransMerchant> collectedMerchants = new ArrayList<>();
                for (TransMerchant merchant : transMerchants) {
                    if (merchant.getMark() == 1) {
                        merchant.setFirstLetter("☆");
                        collectedMerchants.add(merchant);
                    }
                }
                // Removing and then inserting at index 0 moves marked merchants to the head while
                // keeping their sorted order; all now carry ☆, so they form one group.
                transMerchants.removeAll(collectedMerchants);
                transMerchants.addAll(0, collectedMerchants);

                // Both are cleared so a refresh does not keep letters from the previous list.
                customLetters.clear();
                letters.clear();

                // Example: rows ☆, ☆, A, A, B give letters {☆=0, A=2, B=4} and customLetters [☆,
                // A, B]; only the first row of each letter is recorded.
                int position = 0;
                for (TransMerchant merchant : transMerchants) {
                    String firstLetter = merchant.getFirstLetter();

                    if (!letters.containsKey(firstLetter)) {
                        letters.put(firstLetter, position);
                        customLetters.add(firstLetter);
                    }
                    position++;
                }

                Message msg = new Message();
                msg.what = LOAD_DATA;
                mHandler.sendMessage(msg);
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_collect:
                if (transMerchants.size() == 0) {
                    CommonUtils.toast("没有可标记的商家");
                } else {
                    CollectDialog collectDialog = new CollectDialog();
                    collectDialog.show(getSupportFragmentManager(), "CollectDialog");
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, ReceiveOrderMerchantActivity.class);
        // The position indexes the list the adapter shows, which a refresh replaces only in LOAD_DATA.
        intent.putExtra("transMerchant", adapter.getDatas().get(position));
        startActivity(intent);
    }

    private class UIHandler extends Handler {
        private WeakReference<Activity> wActivity;

        UIHandler(Activity activity) {
            wActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    // The side bar letters and adapter data are swapped together on the main
                    // thread, so letter positions match the shown rows. The side bar shows again
                    // after an empty load hid it.
                    mQuickSideBarView.setLetters(customLetters);
                    mQuickSideBarView.setVisibility(View.VISIBLE);
                    adapter.setDatas(transMerchants);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);
        // Letters with no row only update the tip view; scrolling happens just for letters in the
        // map.
        if (letters.containsKey(letter)) {
            mRecyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip is shown only while a finger is on the side bar.
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same request as onResume.
        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any LOAD_DATA already queued and cancels requests tagged with this class.
        mHandler.removeCallbacksAndMessages(null);
        OkHttpUtils
                .getInstance()
                .cancelTag(BillingMerchantReceiveActivity.class);
    }

    @Override
    protected void onResume() {
        // Fetching here loads the list on first start and reloads it whenever the user comes back,
        // for example from ReceiveOrderMerchantActivity.
        super.onResume();
        fetchData();
    }
}
