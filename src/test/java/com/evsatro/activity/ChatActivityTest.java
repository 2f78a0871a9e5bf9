/*
 * Opens the team chat from the home screen with chat turned on for the courier on the server. The
 * test checks the one seeded message, then sends a space-padded reply that must be shown and
 * stored trimmed. Finally it appends a message on the server and broadcasts a JPush notification,
 * which must make the screen reload to three rows.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.AppTest;
import com.evsatro.jpush.PushMessageReceiverTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class ChatActivityTest extends AppTest {

    private static String text(ListView list, int i, int id) {
        // Builds a fresh row view for position i straight from the adapter, so rows can be read
        // without laying out the ListView.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void chatShowsTheTeamsMessagesSendsOneAndReloadsOnThePush() {
        PushMessageReceiverTest.listenToSounds();
        // Chat is enabled on the server record before login, as the home screen's chat icon is
        // used next.
        server.courierByTel(TEL).put("open_chat_func", 1);
        loginAs(TEL);
        NormalModeActivity home = start(NormalModeActivity.class);
        home.findViewById(R.id.iv_chat).performClick();
        Intent intent = nextStarted();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = start(ChatActivity.class, intent);
        ListView list = chat.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("今天午高峰请注意安全。", text(list, 0, R.id.tv_content));
        // Only the first three characters of the time line are compared, the team label and a
        // space.
        assertEquals("团队 ", text(list, 0, R.id.tv_time).substring(0, 3));

        EditText content = chat.findViewById(R.id.et_content);
        // Padded with spaces on both sides: the sent text must arrive trimmed in the list and on
        // the server, and the input must be cleared.
        content.setText(" 收到 ");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("收到", text(list, 1, R.id.tv_content));
        assertEquals("我 ", text(list, 1, R.id.tv_time).substring(0, 2));
        assertEquals("", content.getText().toString());
        assertEquals("收到", server.list("chats").getJSONObject(1).getString("content"));

        // The reply clones the first stored chat, so it keeps that message's other fields and only
        // its content differs.
        JSONObject reply = (JSONObject) server.list("chats").getJSONObject(0).clone();
        reply.put("content", "好的");
        server.list("chats").add(reply);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"event\":\"C21\",\"expire\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\"}"));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("好的", text(list, 2, R.id.tv_content));
    }
}
