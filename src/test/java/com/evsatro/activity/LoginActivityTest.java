package com.evsatro.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.evsatro.global.GlobalVariables;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTest {

    @Test
    public void seededCourierLogsInAndSeesHisState() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(TEL);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(GlobalVariables.INSTANCE.getToken());
        assertEquals(TEL, GlobalVariables.INSTANCE.getUser().getTel());

        NormalModeActivity home = start(NormalModeActivity.class);
        TextView state = home.findViewById(R.id.tv_change_state);
        assertEquals("您当前在接单中", state.getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(TEL);
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("请把信息填写完整！");
    }
}
