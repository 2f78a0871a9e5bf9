/*
 * Loads the transfer merchants from the server, lets the user toggle a mark on each row, and posts
 * the marked merchant ids back. fetchData runs on create and on every pull to refresh. loadData
 * gives each merchant a first letter and sorts on a worker thread, moves marked merchants to the
 * top, and records where each letter first appears. It then posts LOAD_DATA so UIHandler hands the
 * new lists to the side bar and the adapter on the main thread. The side bar scrolls the list
 * through that letter map, and confirm sends the comma-joined ids of marked merchants and closes
 * the screen on success.
 */
package com.evsatro.transit.activities;

import android.app.Activity;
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
import android.widget.TextView;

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
import com.evsatro.transit.adapters.CollectMerchantTransAdapter;
import com.evsatro.transit.model.TransMerchant;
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

public class CollectMerchantTransActivity extends AppCompatActivity implements View.OnClickListener,IRecyclerViewItemClick ,OnQuickSideBarTouchListener ,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Message code the worker thread posts once the list is rebuilt; it is the only code
     * handleMessage acts on.
     */
    private static final int LOAD_DATA=0;

    private ImageButton btnBack;
    private ImageButton btnCollect;
    private RecyclerView mRecyclerView;
    private TextView tvConfirm;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private QuickSideBarView mQuickSideBarView;
    private SwipeRefreshLayout refreshLayout;

    private CollectMerchantTransAdapter adapter;
    /**
     * Replaced by each successful fetch. collectMerchant reads marks from it, and after LOAD_DATA
     * it is the same list the adapter shows and onItemClick edits.
     */
    private List<TransMerchant> transMerchants=new ArrayList<>();
    private Handler mHandler;
    /**
     * Maps each first letter to the index of its first row in the final order, so a side bar touch
     * can scroll there.
     */
    private HashMap<String,Integer> letters=new HashMap<>();
    /**
     * The same letters in the order they first appear in the list, which is the order the side bar
     * shows.
     */
    private ArrayList<String> customLetters=new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_merchant_trans);
        // The handler is built on the main thread before fetchData, so a worker that finishes
        // loading always has a handler to post to.
        mHandler=new UIHandler(this);
        // initView must come first: initVariables attaches the adapter to mRecyclerView, and
        // fetchData uses refreshLayout.
        initView();
        initVariables();
        fetchData();
    }

    private void initView(){
        btnBack=findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnCollect=findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(this);
        mRecyclerView=findViewById(R.id.recycler_view);
        tvConfirm=findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        mQuickSideBarTipsView=findViewById(R.id.quickSideBarTipsView);
        mQuickSideBarView=findViewById(R.id.quickSideBarView);
        refreshLayout=findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.BLUE,Color.GREEN,Color.RED,Color.YELLOW);
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    }

    private void initVariables(){
        adapter=new CollectMerchantTransAdapter(this);
        adapter.setDatas(transMerchants);
        adapter.setIRecyclerViewItemClick(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void fetchData(){
        refreshLayout.measure(0,0);
        refreshLayout.setRefreshing(true);
        OkHttpUtils
                .get()
                .url(UrlConstants.GET_TRANSFER_MERCHANTS)
                .headers(CommonUtils.getHeader())
                .tag(CollectMerchantTransActivity.class)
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
                            JSONObject jsonObject=(JSONObject) JSON.parse(response);
                            refreshLayout.setRefreshing(false);
                            // Only code 200 counts as success; any other code shows the server's
                            // message field.
                            if(jsonObject.getIntValue("code")==200){
                                loadData(jsonObject);
                            }else{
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

    private void loadData(JSONObject jsonObject){
        // The parsed data array replaces the whole list, and the adapter keeps the old one until
        // LOAD_DATA.
        transMerchants= JSON.parseArray(jsonObject.getString("data"),TransMerchant.class);
        // An empty result hides the side bar, empties the shown rows and returns before the worker
        // starts, so no LOAD_DATA message is sent.
        if(transMerchants.size()==0){
            mQuickSideBarView.setVisibility(View.GONE);
            mQuickSideBarTipsView.setVisibility(View.GONE);
            adapter.setDatas(transMerchants);
            adapter.notifyDataSetChanged();
            return;
        }
        new Thread(()->{
            String firstLetter;
            for(TransMerchant merchant:transMerchants){
                // An empty name gets "#". Otherwise the name's first character goes through Pinyin
                // and the first character of the result is kept, so a name starting with 'A' gets
                // "A".
                firstLetter=merchant.getMerchant_name().isEmpty()?"#": Pinyin.toPinyin(merchant.getMerchant_name().charAt(0)).substring(0,1);
                merchant.setFirstLetter(firstLetter);
            }
            // Sorts by TransMerchant's own ordering before marked rows are pulled out, so both
            // groups stay in that order.
            Collections.sort(transMerchants);
            // marked merchants are moved to the top under the "☆" letter
            List<TransMerchant> markedList=new ArrayList<>();
            for(TransMerchant merchant:transMerchants){
                if(merchant.getMark()==1){
                    merchant.setFirstLetter("☆");
                    markedList.add(merchant);
                }
            }
            // Removing and then inserting at index 0 keeps the marked merchants in sorted order.
            // For example, sorted [A1, B1*, C1, D1*] (with * meaning marked) becomes [B1, D1, A1,
            // C1], with B1 and D1 under "☆".
            transMerchants.removeAll(markedList);
            transMerchants.addAll(0,markedList);
            // Both collections are cleared first so that letters from an earlier load do not
            // survive a refresh.
            customLetters.clear();
            letters.clear();
            int position=0;
            // Only the first row with each letter is recorded. For [B1☆, D1☆, A1, C1] this gives
            // letters {☆:0, A:2, C:3} and customLetters [☆, A, C].
            for(TransMerchant merchant:transMerchants){
                firstLetter=merchant.getFirstLetter();
                if(!letters.containsKey(firstLetter)){
                    letters.put(firstLetter,position);
                    customLetters.add(firstLetter);
                }
                position++;
            }
            Message message=new Message();
            message.what=LOAD_DATA;
            mHandler.sendMessage(message);
        }).start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            // Taps on this button do nothing.
            case R.id.btn_collect:
                break;
            case R.id.tv_confirm:
                // The spinner shows while the mark request runs, and both callbacks hide it again.
                refreshLayout.setRefreshing(true);
                collectMerchant();
                break;
            default:break;
        }
    }

    private void collectMerchant(){
        // Stays empty when nothing is marked, so the request is still sent with an empty
        // merchant_ids.
        String merchantString="";
        List<String> merchantIds=new ArrayList<>();
        for(TransMerchant merchant:transMerchants){
            if(merchant.getMark()==1){
                merchantIds.add(merchant.getMerchant_id());
            }
        }
        if(merchantIds.size()!=0){
            StringBuilder buffer=new StringBuilder();
            for(String merchantId:merchantIds){
                // Every id is preceded by a comma and the leading one is then removed: ids 12 and
                // 7 give ",12,7" and then "12,7". The list is known to be non-empty here, so
                // deleteCharAt(0) has a character to remove.
                buffer.append(",");
                buffer.append(merchantId);
            }
            buffer.deleteCharAt(0);
            merchantString=buffer.toString();
        }
        OkHttpUtils
                .post()
                .url(UrlConstants.MARK_MERCHANT)
                .headers(CommonUtils.getHeader())
                .addParams("merchant_ids",merchantString)
                .tag(CollectMerchantTransActivity.class)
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
                            JSONObject jsonObject=(JSONObject)JSON.parse(response);
                            refreshLayout.setRefreshing(false);
                            // On success the screen closes. Any other code shows the server's msg
                            // field and leaves the screen open.
                            if(jsonObject.getIntValue("code")==200){
                                CommonUtils.toast("标记成功");
                                finish();
                            }else{
                                CommonUtils.toast(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.toast("网络异常");
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });

    }

    @Override
    public void onItemClick(int position) {
        // A mark of 0 becomes 1, and any other value becomes 0. The position indexes the list the
        // adapter shows, which a refresh replaces only in LOAD_DATA.
        if(adapter.getDatas().get(position).getMark()==0){
            adapter.getDatas().get(position).setMark(1);
        }else{
            adapter.getDatas().get(position).setMark(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip view always follows the finger, but the list scrolls only when the letter has a
        // recorded row.
        mQuickSideBarTipsView.setText(letter,position,y);
        if(letters.containsKey(letter)){
            mRecyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip bubble is visible only while the side bar is being touched.
        mQuickSideBarTipsView.setVisibility(touching?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    /**
     * Handles messages on the main thread, where it was created, so view updates from the worker's
     * results happen there and not on the worker thread.
     */
    private class UIHandler extends Handler{
        private WeakReference<Activity> wActivity;

        UIHandler(Activity activity){
            this.wActivity=new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_DATA:
                    // The side bar and the adapter take the lists the worker thread just built. The
                    // side bar shows again after an empty load hid it.
                    mQuickSideBarView.setLetters(customLetters);
                    mQuickSideBarView.setVisibility(View.VISIBLE);
                    adapter.setDatas(transMerchants);
                    adapter.notifyDataSetChanged();
                    break;
                default:break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending LOAD_DATA so it is not handled after the views are gone, then cancels
        // the fetch and mark requests tagged with this class.
        mHandler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(CollectMerchantTransActivity.class);
    }
}
