/*
 * Runs the sign-in screen, which holds three screen-wide panels for password reset, login and
 * registration. The panels sit in a horizontal scroller that ignores touches and is moved only by
 * code, and where records which panel is showing so that Back returns to login. Every server call
 * goes through doHttp with a request code, and onHttpRequest switches on that code to update the
 * matching panel. The captcha image responses fill resetVid and registerVid, which the SMS-code
 * requests must send back. A successful login stores the token and user both globally and in
 * preferences, then opens the next activity and finishes this one.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpGetUtils;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.model.Agreement;
import com.evsatro.model.User;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.CommonUtils;
import com.evsatro.util.DeviceConfigUtil;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.AgreementDialog;
import com.evsatro.views.TimeView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen width in pixels, read once in initView; each panel is sized to it and every panel
     * switch scrolls by exactly this amount.
     */
    private int width;
    private ImageView ivLogo;
    /**
     * Container that fetchData fades in once the scroller is positioned on the login panel.
     */
    private LinearLayout llAll;

    // 重置密码
    private MaterialEditText etTelReset;
    private MaterialEditText etVerifyCodeReset;
    private ImageView ivVerifyCodeReset;
    private MaterialEditText etMessageCodeReset;
    private TimeView btnGetMessageReset;
    private MaterialEditText etPwdReset;
    private MaterialEditText etPwdResetRepeat;
    private Button btnReset;
    private TextView tvBackLoginReset;
    private LinearLayout llResetPwd;

    // 登录
    private MaterialEditText etTel;
    private MaterialEditText etPwd;
    private Button btnLogin;
    private TextView tvForgetPwd;
    private TextView tvRegister;
    private LinearLayout llLogin;

    // 注册
    private MaterialEditText etTelRegister;
    private MaterialEditText etVerifyCodeRegister;
    private ImageView ivVerifyCodeRegister;
    private MaterialEditText etMessageCodeRegister;
    private TimeView btnGetMessageRegister;
    private MaterialEditText etPwdRegister;
    private MaterialEditText etPwdRegisterRepeat;
    private TextView tvUserAgreement;
    private TextView tvPrivacyPolicy;
    private TextView tvDisclaimerAgreement;
    private CheckBox cbAgreement;
    private Button btnRegister;
    private TextView tvBackLoginRegister;
    private LinearLayout llRegister;
    private HorizontalScrollView scrollerView;


    /**
     * Request codes passed to doHttp and switched on in onHttpRequest to tell responses apart, so
     * each must stay distinct.
     */
    private final int LOGIN = 1;

    private final int GET_RESET_VERIFY_IMAGE = 2;
    /**
     * Captcha id from the latest reset-panel image response; it stays empty until one arrives, and
     * getResetMessage sends nothing while it is empty. Each tap on the image replaces it.
     */
    private String resetVid = "";
    private final int GET_MESSAGE_RESET = 3;
    private final int RESET_PASSWORD = 4;

    private final int GET_REGISTER_VERIFY_IMAGE = 5;
    /**
     * Captcha id for the register panel, kept apart from resetVid because each panel loads its own
     * image; getRegisterMessage sends nothing while it is empty.
     */
    private String registerVid = "";
    private final int GET_MESSAGE_REGISTER = 6;
    private final int REGISTER = 7;
    private final int GET_AGREEMENTS = 8;
    /**
     * Filled first from the preference cache in getAgreements, then replaced by the server list in
     * the GET_AGREEMENTS response; the agreement links and dialog search it by type.
     */
    private List<Agreement> agreements = new ArrayList<>();

    /**
     * 0代表跳转到登录页面，正数代表跳到注册页面，负数代表跳到重置密码页面
     */
    private int where = 0;


    @Override
    protected void initView() {
        // Read before the layout is built so the panel sizes set below can use it.
        width = getWindowManager().getDefaultDisplay().getWidth();

        setContentView(R.layout.activity_login);
        ivLogo = findViewById(R.id.iv_logo);
        llAll = findViewById(R.id.ll_all);

        // 重置密码
        etTelReset = findViewById(R.id.et_tel_reset);
        etPwdReset = findViewById(R.id.et_pwd_reset);
        etPwdResetRepeat = findViewById(R.id.et_pwd_reset_repeat);
        btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);
        tvBackLoginReset = findViewById(R.id.tv_back_login_reset);
        tvBackLoginReset.setOnClickListener(this);
        llResetPwd = findViewById(R.id.ll_reset_pwd);

        // 登录
        etTel = findViewById(R.id.et_tel);
        etPwd = findViewById(R.id.et_pwd);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvForgetPwd.setOnClickListener(this);
        tvRegister = findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);
        llLogin = findViewById(R.id.ll_login);

        // 注册
        etTelRegister = findViewById(R.id.et_tel_register);
        etPwdRegister = findViewById(R.id.et_pwd_register);
        etPwdRegisterRepeat = findViewById(R.id.et_pwd_register_repeat);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvPrivacyPolicy.setOnClickListener(this);
        tvDisclaimerAgreement = findViewById(R.id.tv_disclaimer_agreement);
        tvDisclaimerAgreement.setOnClickListener(this);
        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        tvBackLoginRegister = findViewById(R.id.tv_back_login_register);
        tvBackLoginRegister.setOnClickListener(this);
        llRegister = findViewById(R.id.ll_register);

        scrollerView = findViewById(R.id.scroller_view);
        etVerifyCodeReset = findViewById(R.id.et_verify_code_reset);
        ivVerifyCodeReset = findViewById(R.id.iv_verify_code_reset);
        ivVerifyCodeReset.setOnClickListener(this);
        etMessageCodeReset = findViewById(R.id.et_message_code_reset);
        btnGetMessageReset = findViewById(R.id.btn_get_message_reset);
        btnGetMessageReset.setOnClickListener(this);
        etVerifyCodeRegister = findViewById(R.id.et_verify_code_register);
        ivVerifyCodeRegister = findViewById(R.id.iv_verify_code_register);
        ivVerifyCodeRegister.setOnClickListener(this);
        etMessageCodeRegister = findViewById(R.id.et_message_code_register);
        btnGetMessageRegister = findViewById(R.id.btn_get_message_register);
        btnGetMessageRegister.setOnClickListener(this);
        cbAgreement = findViewById(R.id.cb_agreement);

        // Forcing all three panels to the full screen width makes one scroll of width move exactly
        // one panel, which goToRegister, goToResetPwd, onBackPressed and the back links all rely
        // on.
        LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) llLogin.getLayoutParams();
        loginParams.width = width;
        llLogin.setLayoutParams(loginParams);

        LinearLayout.LayoutParams resetParams = (LinearLayout.LayoutParams) llResetPwd.getLayoutParams();
        resetParams.width = width;
        llResetPwd.setLayoutParams(resetParams);

        LinearLayout.LayoutParams registerParams = (LinearLayout.LayoutParams) llRegister.getLayoutParams();
        registerParams.width = width;
        llRegister.setLayoutParams(registerParams);
        // Returning true consumes every touch, so the user cannot swipe between panels; only the
        // scroll calls in this class move it, which keeps where in step with the visible panel.
        scrollerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The is_oem integer resource selects the logo: 1 shows the launcher icon, and any other
        // value shows the login logo.
        if (getResources().getInteger(R.integer.is_oem) == 1) {
            ivLogo.setImageResource(R.mipmap.ic_launcher);
        } else {
            ivLogo.setImageResource(R.drawable.login_logo);
        }

    }

    @Override
    protected void initVariables() {
        // A reLogin flag in the starting intent adds a notice that the session expired; any
        // exception while reading the extra is ignored so the screen still opens.
        try {
            String flag = getIntent().getStringExtra("flag");
            if ("reLogin".equals(flag)) {
                CommonUtils.toast("登录失效，请重新登录");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void fetchData() {
        // Posting to the scroller defers this block until the view has been laid out, so
        // scrollTo(width, 0) lands on the login panel, one width right of the start. Only then is
        // the container faded in and made visible and both captcha images requested.
        scrollerView.post(() -> {
            scrollerView.scrollTo(width, 0);
            Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            llAll.setAnimation(a);
            llAll.setVisibility(View.VISIBLE);
            getRegisterVerifyImage();
            getResetVerifyImage();
        });
        // Requested immediately rather than inside the post, since it touches no panel geometry.
        getAgreements();
    }

    @Override
    protected void onHttpRequest(int what, JSONObject response) {
        // A null response is treated as a network failure; only the three submit actions have busy
        // buttons to restore, while captcha, SMS and agreement requests just show the toast.
        if (response == null) {
            CommonUtils.toast("网络异常");
            switch (what) {
                case LOGIN:
                    revertLoginBtn();
                    break;
                case RESET_PASSWORD:
                    revertResetBtn();
                    break;
                case REGISTER:
                    revertRegisterBtn();
                    break;
            }
            return;
        }
        // Any code other than 200 shows the server's message and restores the same buttons, so a
        // rejected submit can be retried.
        if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
            switch (what) {
                case LOGIN:
                    revertLoginBtn();
                    break;
                case RESET_PASSWORD:
                    revertResetBtn();
                    break;
                case REGISTER:
                    revertRegisterBtn();
                    break;
            }
            return;
        }
        switch (what) {
            case LOGIN:
                // The button is restored even on success because the activity stays open when data
                // is missing.
                revertLoginBtn();
                CommonUtils.toast("登录成功");
                JSONObject jsonObject = response.getJSONObject("data");
                if (jsonObject != null) {
                    String token = jsonObject.getString("token");
                    // Token and user are kept in GlobalVariables for this process and in shared
                    // preferences; the courier JSON is stored as raw text and also parsed into a
                    // User.
                    GlobalVariables.INSTANCE.setToken(token);
                    GlobalVariables.INSTANCE.setUser(JSON.parseObject(jsonObject.getString("courier"), User.class));
                    SharedPreferenceUtil.putString("user", jsonObject.getString("courier"));
                    SharedPreferenceUtil.putString("token", token);
                    // Reads state from the User parsed just above, so setUser must run before this
                    // line.
                    SharedPreferenceUtil.putString("state", GlobalVariables.INSTANCE.getUser().getState());
                    // The topics array is stored as its JSON text, both in preferences and
                    // globally.
                    JSONArray array = jsonObject.getJSONArray("topics");
                    SharedPreferenceUtil.putString("topics",array.toString());
                    GlobalVariables.INSTANCE.setTopics(array.toString());
                }
                // The entered phone number is saved under shouji even when data is absent.
                SharedPreferenceUtil.putString("shouji", etTel.getText().toString());
                if (jsonObject != null) {
                    // A need_select_team value of "1" opens CooperationTeamActivity with that flag
                    // as an int extra, and any other value opens NormalModeActivity. Either way
                    // this activity finishes, so Back does not return to login. With no data
                    // object, neither branch runs and the user stays here.
                    if (jsonObject.getString("need_select_team").equals("1")) {
                        Intent intent = new Intent(this, CooperationTeamActivity.class);
                        intent.putExtra("need_select_team", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        startActivity(new Intent(this, NormalModeActivity.class));
                        finish();
                    }
                }
                break;
            case GET_RESET_VERIFY_IMAGE:
                // The captcha payload arrives as a JSON string in data and is parsed a second time
                // here.
                JSONObject resetData = JSON.parseObject(response.getString("data"));
                String resetImage = resetData.getString("image");
                if (!TextUtils.isEmpty(resetImage)) {
                    // The first 22 characters are cut off and the rest is decoded as Base64 into
                    // the bitmap; an empty image leaves the old picture in place, but vid is still
                    // updated below.
                    String imageData = resetImage.substring(22, resetImage.length());
                    ivVerifyCodeReset.setImageBitmap(Base64BitmapUtil.base64ToBitmap(imageData));
                }
                resetVid = resetData.getString("vid");
                break;
            case GET_MESSAGE_RESET:
                CommonUtils.toast("短信发送成功");
                // daoJiShi is called on the button only after the server accepts the SMS request,
                // not when it is tapped.
                btnGetMessageReset.daoJiShi();
                break;

            case RESET_PASSWORD:
                // Clearing every reset field before leaving means a later visit to this panel
                // starts empty.
                etTelReset.setText("");
                etVerifyCodeReset.setText("");
                etMessageCodeReset.setText("");
                etPwdReset.setText("");
                etPwdResetRepeat.setText("");
                revertResetBtn();
                CommonUtils.toast("密码重置成功!");
                // The reset panel lies one width left of login, so scrolling right by width
                // returns to login; where is set back to match.
                scrollerView.smoothScrollBy(width, 0);
                where = 0;
                break;

            case GET_REGISTER_VERIFY_IMAGE:
                JSONObject registerData = JSON.parseObject(response.getString("data"));
                String registerImage = registerData.getString("image");
                if (!TextUtils.isEmpty(registerImage)) {
                    String imageData = registerImage.substring(22, registerImage.length());
                    ivVerifyCodeRegister.setImageBitmap(Base64BitmapUtil.base64ToBitmap(imageData));
                }
                registerVid = registerData.getString("vid");
                break;
            case GET_MESSAGE_REGISTER:
                CommonUtils.toast("短信发送成功");
                btnGetMessageRegister.daoJiShi();
                break;
            case REGISTER:
                // Register fields are cleared as on reset so that a second registration starts
                // empty.
                etTelRegister.setText("");
                etVerifyCodeRegister.setText("");
                etMessageCodeRegister.setText("");
                etPwdRegister.setText("");
                etPwdRegisterRepeat.setText("");
                revertRegisterBtn();
                CommonUtils.toast("注册成功!");
                // The register panel lies one width right of login, so scrolling left by width
                // returns to login.
                scrollerView.smoothScrollBy(-width, 0);
                where = 0;
                break;
            case GET_AGREEMENTS:
                // The raw list is cached so a later launch can fill agreements in getAgreements
                // before the server answers.
                SharedPreferenceUtil.putString("agreements", response.getString("data"));
                agreements = JSON.parseArray(response.getString("data"), Agreement.class);
                // The showAgreementDialog flag makes the dialog appear once per device, because it
                // is set to true right after the first show and later responses then skip this
                // block.
                if (!DeviceConfigUtil.getBoolean("showAgreementDialog", false)) {
                    AgreementDialog dialog = AgreementDialog.newInstance(null);
                    dialog.setOnClick(new AgreementDialog.OnClick() {
                        @Override
                        public void onClickUserAgreement() {
                            Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                            for (Agreement agreement : agreements) {
                                // Type 2 opens the user agreement, 4 the privacy policy and 1 the
                                // disclaimer, the same mapping onClick uses. If several entries
                                // match, the last one in the list ends up as the extra, and if
                                // none matches, AgreementActivity gets no agreement extra.
                                if (agreement.getAgreement_type().equals("2")) {
                                    intent.putExtra("agreement", agreement);
                                }
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onClickPrivacyPolicy() {
                            Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                            for (Agreement agreement : agreements) {
                                if (agreement.getAgreement_type().equals("4")) {
                                    intent.putExtra("agreement", agreement);
                                }
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onClickDisclaimerAgreement() {
                            Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                            for (Agreement agreement : agreements) {
                                if (agreement.getAgreement_type().equals("1")) {
                                    intent.putExtra("agreement", agreement);
                                }
                            }
                            startActivity(intent);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "AgreementDialog");
                    // Set after show, so if show throws, the flag stays false and the dialog is
                    // tried again on the next response.
                    DeviceConfigUtil.putBoolean("showAgreementDialog", true);
                }
                break;

        }
    }

    /**
     * 获取协议列表
     */
    private void getAgreements() {
        // The list cached by an earlier GET_AGREEMENTS response is loaded first, so the agreement
        // links work before the network reply arrives or if it never does.
        if (!TextUtils.isEmpty(SharedPreferenceUtil.getString("agreements"))) {
            agreements = JSON.parseArray(SharedPreferenceUtil.getString("agreements"), Agreement.class);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        doHttp(GET_AGREEMENTS, HttpMethod.GET, UrlConstants.GET_AGREEMENTS, params, LoginActivity.class);
    }

    /**
     * 登录
     */
    private void login() {
        // The button switches to a busy, unclickable state before validation, which blocks double
        // submits; every early return below calls revertLoginBtn, and onHttpRequest restores it
        // otherwise.
        btnLogin.setText("正在登录中...");
        btnLogin.setClickable(false);
        String tel = etTel.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Both fields are trimmed, so input made only of spaces counts as empty.
        if (tel.equals("") || pwd.equals("")) {
            revertLoginBtn();
            CommonUtils.toast("请把信息填写完整！");
            return;
        }
        // isOpenNetwork is checked only after the inputs pass, and no request is made while
        // offline.
        if (HttpGetUtils.isOpenNetwork(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("tel", etTel.getText().toString().trim());
            params.put("password", etPwd.getText().toString().trim());
            doHttp(LOGIN, HttpMethod.POST, UrlConstants.LOGIN, params, LoginActivity.class);
        } else {
            revertLoginBtn();
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     * 获取注册验证码
     */
    private void getRegisterMessage() {
        // Unlike login, the network check comes first, and no button is put into a busy state.
        if (HttpGetUtils.isOpenNetwork(this)) {
            String tel = etTelRegister.getText().toString().trim();
            String imageCode = etVerifyCodeRegister.getText().toString().trim();
            // Only the image code is checked; the phone number is sent as typed, even if empty,
            // and the server's reply decides.
            if (imageCode.equals("")) {
                CommonUtils.toast("请填写图形校验码!");
                return;
            }
            // Without a vid from a loaded captcha the method returns silently, with no toast.
            // mess_type 1 marks a registration code, while getResetMessage sends 2.
            if (!registerVid.equals("")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("tel", tel);
                params.put("vid", registerVid);
                params.put("image_code", imageCode);
                params.put("mess_type", "1");
                params.put("login_terminal", "1");
                doHttp(GET_MESSAGE_REGISTER, HttpMethod.POST, UrlConstants.SEND_MESSAGE, params, LoginActivity.class);
            }
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     * 注册
     */
    private void register() {
        btnRegister.setText("正在注册中...");
        btnRegister.setClickable(false);
        String tel = etTelRegister.getText().toString().trim();
        String messageCode = etMessageCodeRegister.getText().toString().trim();
        String pwd = etPwdRegister.getText().toString().trim();
        String pwdRepeat = etPwdRegisterRepeat.getText().toString().trim();

        // Checks run in this order and stop at the first failure: agreement box, empty fields, a
        // phone length of exactly 11 characters, matching passwords, then at least 6 characters.
        // For example, a 5-character password that matches its repeat fails only the last check,
        // while a 6-character one passes.
        if (!cbAgreement.isChecked()) {
            revertRegisterBtn();
            CommonUtils.toast("请勾选同意用户协议和隐私政策");
            return;
        }
        if (tel.equals("") || messageCode.equals("") || pwd.equals("") || pwdRepeat.equals("")) {
            revertRegisterBtn();
            CommonUtils.toast("请把信息填写完整");
            return;
        }
        if (tel.length() != 11) {
            revertRegisterBtn();
            CommonUtils.toast("电话号码格式不对，请重新输入!");
            return;
        }
        if (!pwd.equals(pwdRepeat)) {
            revertRegisterBtn();
            CommonUtils.toast("两次密码不匹配，请重新输入！");
            return;
        }
        if (pwd.length() < 6) {
            revertRegisterBtn();
            CommonUtils.toast("密码长度需大于6位！");
            return;
        }
        // Only tel, password and the SMS code are sent here; the image code and vid were needed
        // only for the SMS request.
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("password", pwd);
        params.put("code", messageCode);

        // The network check follows validation, so an offline user sees input errors first.
        if (HttpGetUtils.isOpenNetwork(this)) {
            doHttp(REGISTER, HttpMethod.POST, UrlConstants.REGISTER, params, LoginActivity.class);
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
            revertRegisterBtn();
        }
    }

    /**
     * 获取修改密码界面验证码
     */
    private void getResetMessage() {
        // Mirrors getRegisterMessage but reads the reset panel's fields and resetVid, and sends
        // mess_type 2.
        if (HttpGetUtils.isOpenNetwork(this)) {
            String tel = etTelReset.getText().toString().trim();
            String imageCode = etVerifyCodeReset.getText().toString().trim();
            if (imageCode.equals("")) {
                CommonUtils.toast("请填写图形校验码!");
                return;
            }
            if (!resetVid.equals("")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("tel", tel);
                params.put("vid", resetVid);
                params.put("image_code", imageCode);
                params.put("mess_type", "2");
                params.put("login_terminal", "1");
                doHttp(GET_MESSAGE_RESET, HttpMethod.POST, UrlConstants.SEND_MESSAGE, params, LoginActivity.class);
            }
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
        }
    }

    /**
     *重置密码
     */
    private void resetPwd() {
        btnReset.setText("正在重置中...");
        btnReset.setClickable(false);

        String tel = etTelReset.getText().toString().trim();
        String messageCode = etMessageCodeReset.getText().toString().trim();
        String pwd = etPwdReset.getText().toString().trim();
        String pwdRepeat = etPwdResetRepeat.getText().toString().trim();

        // The same checks as register, except there is no agreement box and no 11-character phone
        // check.
        if (tel.equals("") || messageCode.equals("") || pwd.equals("") || pwdRepeat.equals("")) {
            revertResetBtn();
            CommonUtils.toast("请把信息填写完整");
            return;
        }
        if (!pwd.equals(pwdRepeat)) {
            revertResetBtn();
            CommonUtils.toast("两次密码不匹配，请重新输入！");
            return;
        }
        if (pwd.length() < 6) {
            revertResetBtn();
            CommonUtils.toast("密码长度需大于6位！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("password", pwd);
        params.put("code", messageCode);
        // login_terminal is sent with the reset request but not with register.
        params.put("login_terminal", "1");

        if (HttpGetUtils.isOpenNetwork(this)) {
            doHttp(RESET_PASSWORD, HttpMethod.POST, UrlConstants.FORGET_PASSWORD, params, LoginActivity.class);
        } else {
            CommonUtils.toast("没有网络连接，请连接网络");
            revertResetBtn();
        }
    }

    /**
     * 获取注册图形验证码
     */
    private void getRegisterVerifyImage() {
        // Both captcha getters call the same URL with no parameters; the request code alone
        // decides which panel's image and vid the response fills.
        doHttp(GET_REGISTER_VERIFY_IMAGE, HttpMethod.GET, UrlConstants.GET_IMAGE_VERIFY, null, LoginActivity.class);
    }

    /**
     * 获取修改密码界面图形验证码
     */
    private void getResetVerifyImage() {
        doHttp(GET_RESET_VERIFY_IMAGE, HttpMethod.GET, UrlConstants.GET_IMAGE_VERIFY, null, LoginActivity.class);
    }

    /**
     * 跳到注册界面
     */
    private void goToRegister() {
        // The register panel is one width right of login; where = 1 lets onBackPressed scroll
        // back.
        scrollerView.smoothScrollBy(width, 0);
        where = 1;
    }

    /**
     * 跳到修改密码界面
     */
    private void goToResetPwd() {
        // The reset panel is one width left of login; where = -1 lets onBackPressed scroll back.
        scrollerView.smoothScrollBy(-width, 0);
        where = -1;
    }


    @Override
    public void onClick(View v) {
        // Tapping a captcha image requests a new one, which also replaces the stored vid for that
        // panel.
        switch (v.getId()) {
            case R.id.iv_verify_code_reset:
                getResetVerifyImage();
                break;
            case R.id.iv_verify_code_register:
                getRegisterVerifyImage();
                break;
            case R.id.btn_get_message_register:
                getRegisterMessage();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_get_message_reset:
                getResetMessage();
                break;
            case R.id.btn_reset:
                resetPwd();
                break;
            case R.id.tv_forget_pwd:
                goToResetPwd();
                break;
            case R.id.tv_register:
                goToRegister();
                break;
            case R.id.tv_disclaimer_agreement:
                // The links pick an agreement by type in the same way as the dialog callbacks; if
                // the list is still empty, the activity opens without an agreement extra.
                Intent disclaimerIntent = new Intent(this, AgreementActivity.class);
                for (Agreement agreement : agreements) {
                    if (agreement.getAgreement_type().equals("1")) {
                        disclaimerIntent.putExtra("agreement", agreement);
                    }
                }
                startActivity(disclaimerIntent);
                break;
            case R.id.tv_user_agreement:
                Intent userAgreementIntent = new Intent(this, AgreementActivity.class);
                for (Agreement agreement : agreements) {
                    if (agreement.getAgreement_type().equals("2")) {
                        userAgreementIntent.putExtra("agreement", agreement);
                    }
                }
                startActivity(userAgreementIntent);
                break;
            case R.id.tv_privacy_policy:
                Intent privacyPolicyIntent = new Intent(this, AgreementActivity.class);
                for (Agreement agreement : agreements) {
                    if (agreement.getAgreement_type().equals("4")) {
                        privacyPolicyIntent.putExtra("agreement", agreement);
                    }
                }
                startActivity(privacyPolicyIntent);
                break;
            case R.id.tv_back_login_register:
                // Each back link scrolls opposite to the move that opened its panel and sets where
                // to 0.
                scrollerView.smoothScrollBy(-width, 0);
                where = 0;
                break;
            case R.id.tv_back_login_reset:
                scrollerView.smoothScrollBy(width, 0);
                where = 0;
                break;
        }
    }

    /**
     * Each revert helper restores the label and clickability that its submit method changed, and
     * must be called on every path that ends a submit.
     */
    private void revertLoginBtn() {
        btnLogin.setText("登录");
        btnLogin.setClickable(true);
    }

    private void revertResetBtn() {
        btnReset.setText("重置密码");
        btnReset.setClickable(true);
    }

    private void revertRegisterBtn() {
        btnRegister.setText("注册");
        btnRegister.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // A where of 1 means the register panel and -1 the reset panel; in those cases Back
        // scrolls to login instead of closing, and on login (0) the default behaviour runs.
        switch (where) {
            case 1:
                scrollerView.smoothScrollBy(-width, 0);
                where = 0;
                break;
            case -1:
                scrollerView.smoothScrollBy(width, 0);
                where = 0;
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkHttp calls tagged LoginActivity.class; every doHttp call here passes
        // that class as its last argument.
        OkHttpUtils.getInstance().cancelTag(LoginActivity.class);
    }
}
