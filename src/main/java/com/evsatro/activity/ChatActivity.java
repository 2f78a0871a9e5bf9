/*
 * Shows the team chat in a ListView and sends new messages. fetchData reloads the whole
 * conversation; it runs on start, after each successful send, and whenever an EventBus
 * MessageEvent with action chatNewMsg arrives. Replies to both requests come back through
 * onHttpRequest and are split by request code, so a send never changes the list directly.
 */
package com.evsatro.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.MessageEvent;
import com.evsatro.util.CommonUtils;
import com.example.runfastpeisong.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与团队的聊天。消息 {from（"1" 自己，"2" 团队）, content, create_time}；推送 "chatNewMsg" 到达时重新加载。
 */
public class ChatActivity extends BaseActivity {

    private final int GET_CHAT_MESSAGES = 1;
    private final int SEND_CHAT_MESSAGE = 2;

    private ListView listView;
    private EditText etContent;
    private MessageAdapter adapter;
    /**
     * Shared by the activity and MessageAdapter. It is cleared and refilled on each load, and then
     * the adapter is notified.
     */
    private List<JSONObject> messages = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("团队消息");
        listView = findViewById(R.id.list_view);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    @Override
    protected void initVariables() {
        // Registered here and unregistered in onDestroy, so push events only trigger reloads while
        // this screen exists.
        EventBus.getDefault().register(this);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void fetchData() {
        doHttp(GET_CHAT_MESSAGES, HttpMethod.GET, UrlConstants.GET_CHAT_MESSAGES, null, ChatActivity.class);
    }

    private void send() {
        String content = etContent.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and shows no message.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        doHttp(SEND_CHAT_MESSAGE, HttpMethod.POST, UrlConstants.SEND_CHAT_MESSAGE, params, ChatActivity.class);
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // A null reply to a send gets its own toast, while a null reply to the load falls through
        // to succeeded.
        if (what == SEND_CHAT_MESSAGE && response == null) {
            CommonUtils.toast("发送失败");
            return;
        }
        if (!succeeded(response)) {
            return;
        }
        if (what == SEND_CHAT_MESSAGE) {
            // The input is cleared only after the server accepts the message, and then the list is
            // reloaded to include it.
            etContent.setText("");
            fetchData();
            return;
        }
        messages.clear();
        messages.addAll(JSON.parseArray(response.getString("data"), JSONObject.class));
        adapter.notifyDataSetChanged();
        // Moves to the last row after each reload so the end of the conversation is visible.
        listView.setSelection(messages.size() - 1);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread; events with other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatNewMsg(MessageEvent event) {
        if ("chatNewMsg".equals(event.action)) {
            fetchData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(ChatActivity.class);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given and inflates a new one only otherwise.
            if (view == null) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, viewGroup, false);
            }
            JSONObject message = messages.get(i);
            // from 1 marks the courier's own messages: right-aligned, prefixed 我 and tinted light
            // blue. Any other value is shown left-aligned as 团队 on white.
            boolean mine = "1".equals(message.getString("from"));
            ((LinearLayout) view).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) view.findViewById(R.id.tv_time)).setText((mine ? "我 " : "团队 ") + message.getString("create_time"));
            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(message.getString("content"));
            tvContent.setBackgroundColor(mine ? 0xFFBBDEFB : 0xFFFFFFFF);
            return view;
        }
    }
}
