/*
 * Lets the current user review and edit a courier profile. Fields are filled from the globally
 * held user, then a file-status request and an area-list request run, and a save posts the edited
 * values back. The area response is parsed into a province list; picking a province or city
 * rebuilds the next spinner from the same JSON, while stored province, city and county names
 * become indices applied later by delayed handler messages. The strings and IDs held on the
 * activity are shared by the spinner listeners, EventBus subscribers and save(). Leaving is
 * refused while the stored user has no address.
 */
package com.evsatro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.HttpGetUtils;
import com.evsatro.http.HttpMethod;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.ImageLoader;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.User;
import com.evsatro.normalMode.activities.SearchAddressActivity;
import com.evsatro.pic.ChoosePic;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private EditText etNickName;
    private TextView tvSex,
            tvTel, tvCommonAddress, tvTitle;
    //选择头像
    private ChoosePic mChoosePic;
    //用于显示头像的控件
    private CircleImageView ivAvatar;
    //修改配送员数据
    private Button btnSave;
    private TextView tvIsBinding;

    /**
     * Empty-string defaults let save() call isEmpty on these directly; sex stays empty unless the
     * stored sex is "1" or "2" or the dialog sets it, which blocks saving.
     */
    private String user_name = "", tel = "", address = "", tag = "",
            sex = "", avatarUrl = "", strProvince = "", strCity = "",
            strCounty = "";
    /**
     * These stay null until the matching spinner reports a selection; save() uses
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    private String provinceId, cityId, countyId;
    private User user;
    private Handler mHandler;
    /**
     * Request code passed to doHttp and matched in onHttpRequest; it is unrelated to the handler's
     * message code 1.
     */
    private final int UPDATE_COURIER = 1;
    private CardView cardFileInfo;
    private TextView tvFileInfo;

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy; the address and avatar subscribers only
        // receive events in between.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_personal_info);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        etNickName = findViewById(R.id.et_nick_name);
        tvSex = findViewById(R.id.tv_sex);
        tvSex.setOnClickListener(this);
        tvTel = findViewById(R.id.tv_tel);
        spinnerProvince = findViewById(R.id.spinner_province);
        spinnerCity =  findViewById(R.id.spinner_city);
        spinnerCounty = findViewById(R.id.spinner_county);
        tvCommonAddress = findViewById(R.id.tv_common_address);
        tvCommonAddress.setOnClickListener(this);

        tvIsBinding = findViewById(R.id.tv_is_binding);

        cardFileInfo = findViewById(R.id.card_file_info);
        cardFileInfo.setOnClickListener(this);

        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        tvFileInfo = findViewById(R.id.tv_file_info);

        tvTitle.setText("编辑资料");
    }
    //省市区名称列表
    private ArrayList<String> provinceList;
    /**
     * Each list gets a placeholder at index 0 whose map value is "", so a spinner left on its
     * placeholder yields an empty ID.
     */
    private ArrayList<String> cityList;
    private ArrayList<String> countyList;
    //名称--ID
    private HashMap<String, String> provinceMap;
    /**
     * The maps are filled but never cleared, so entries pile up across selections and a name seen
     * again maps to the ID loaded last.
     */
    private HashMap<String, String> cityMap;
    private HashMap<String, String> countyMap;
    Spinner spinnerProvince, spinnerCity, spinnerCounty;

    /**
     * Raw area response, reset before each request and set only when one succeeds.
     */
    String areaInfoResult = "";

    @Override
    protected void initVariables() {
        initHandler();
        mChoosePic = new ChoosePic(this, UrlConstants.UPLOAD_IMG, "user", 0);
        provinceList = new ArrayList<String>();
        cityList = new ArrayList<String>();
        countyList = new ArrayList<String>();
        provinceMap = new HashMap<String, String>();
        cityMap = new HashMap<String, String>();
        countyMap = new HashMap<String, String>();
    }

    @Override
    protected void fetchData() {
        loadUserInfo();
        // sendEmptyMessageAtTime takes an absolute uptimeMillis, and 700 ms of uptime is already
        // past, so message 1 is handled as soon as the main looper reaches it, starting the area
        // request.
        mHandler.sendEmptyMessageAtTime(1, 700);
        getFiles();
    }

    //获取文件信息数据
    private void getFiles() {
        showProgressDialog();
        OkHttpUtils.get()
                .url(UrlConstants.GET_COURIER_FILE)
                .headers(CommonUtils.getHeader())
                .tag(PersonalInfoActivity.class)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        CommonUtils.toast("网络异常");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        dismissProgressDialog();
                        if (response != null) {
                            // Only code 200 updates the card; other codes show the server's
                            // message.
                            if (response.getIntValue("code") == 200) {
                                JSONObject data = response.getJSONObject("data");
                                String attestation = data.getString("attestation");
                                // Values other than "1" and "2" leave the status text as laid out.
                                if ("1".equals(attestation)) {
                                    tvFileInfo.setTextColor(getResources().getColor(R.color.text_red));
                                    tvFileInfo.setText("未认证");
                                } else if ("2".equals(attestation)) {
                                    tvFileInfo.setTextColor(getResources().getColor(R.color.text_grey));
                                    tvFileInfo.setText("已认证");
                                }
                                String field = data.getString("team_set_field");
                                // The file-info card is shown only for "1" and hidden for "-1";
                                // any other value keeps its current visibility.
                                if ("1".equals(field)) {
                                    cardFileInfo.setVisibility(View.VISIBLE);
                                } else if ("-1".equals(field)) {
                                    cardFileInfo.setVisibility(View.GONE);
                                }
                            } else {
                                CommonUtils.toast(response.getString("message"));
                            }
                        } else {
                            CommonUtils.toast("网络异常");
                        }
                    }
                });
    }

    private void loadUserInfo() {
        //获取当前用户信息
        user = GlobalVariables.INSTANCE.getUser();
        //显示头像
        ImageLoader.loadImageFromHttp(this, user.getPhoto(), R.drawable.avatar_default, ivAvatar);
        // The current photo URL is kept so save() resends it when no new avatar is picked;
        // setAvatar replaces it.
        avatarUrl = user.getPhoto();

        user_name = user.getUser_name();
        etNickName.setText(user.getUser_name());
        // Only "1" and "2" fill sex; any other value leaves it empty, so save() refuses until the
        // user picks one.
        switch (user.getSex()) {
            case "1":
                tvSex.setText("男");
                sex = "1";
                break;
            case "2":
                tvSex.setText("女");
                sex = "2";
                break;
        }
        tvTel.setText(user.getTel());
        tel = user.getTel();
        tvCommonAddress.setText(user.getAddress());
        address = user.getAddress();
        // tag travels with the address and is replaced with it by the address subscriber; save()
        // requires it.
        tag = user.getTag();
        // Only "1" counts as bound and is shown in green; any other value shows unbound in red.
        tvIsBinding.setText(user.getBind_wx().equals("1") ? "已绑定" : "未绑定");
        tvIsBinding.setTextColor(user.getBind_wx().equals("1") ?
                getResources().getColor(R.color.text_green) :
                getResources().getColor(R.color.text_red));
    }

    @Override
    protected void onHttpRequest(int reqCode, JSONObject response) {
        super.onHttpRequest(reqCode, response);
        if (response != null) {
            if (response.getIntValue("code") == 200) {
                // UPDATE_COURIER is the only request code handled, so other successful replies do
                // nothing here.
                switch (reqCode) {
                    case UPDATE_COURIER:
                        CommonUtils.toast("配送员信息修改成功！");
                        // Posts a "getUserInfo" MessageEvent for other subscribers, then closes
                        // the screen.
                        EventBus.getDefault().post(new MessageEvent("getUserInfo"));
                        finish();
                        break;
                }
            } else {
                CommonUtils.toast(response.getString("message"));
            }
        } else {
            CommonUtils.toast("网络异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The check reads the stored user's address, not the address field of this screen,
                // so picking an address here without saving does not allow leaving.
                if (GlobalVariables.INSTANCE.getUser().getAddress()==null||
                        GlobalVariables.INSTANCE.getUser().getAddress().isEmpty()) {
                    CommonUtils.toast("请完善资料");
                } else {
                    finish();
                }
                break;
            case R.id.iv_avatar:
                //选择头像图片
                mChoosePic.getPic();
                break;
            case R.id.tv_sex:
                //显示性别选择
                final String[] sexArr = new String[]{"男", "女"};
                new AlertDialog.Builder(this)
                        .setItems(sexArr, (dialog, which) -> {
                            tvSex.setText(sexArr[which]);
                            switch (which) {
                                case 0:
                                    sex = "1";
                                    break;
                                case 1:
                                    sex = "2";
                                    break;
                            }
                        }).show();
                break;
            case R.id.tv_common_address:
                //常驻地址选择
                if(strCity.isEmpty()){
                    CommonUtils.toast("请选择城市");
                }else{
                    Intent intent = new Intent(this, SearchAddressActivity.class);
                    intent.putExtra("city",strCity);
                    intent.putExtra("from", "PersonalInfoActivity");
                    startActivity(intent);
                }
                break;
            case R.id.card_file_info:
                //文件信息填写
                startActivity(new Intent(this, FileInfoActivity.class));
                break;
            case R.id.btn_save:
                //修改数据
                save();
                break;
        }
    }

    /**
     * Every display field must be non-empty before the update is sent, and so must the area IDs:
     * a spinner left on its placeholder has the ID "".
     */
    private void save() {
        // Only the nickname is read from its view at save time; every other value comes from
        // fields set earlier by loading, the dialog, the spinners and events.
        user_name = etNickName.getText().toString().trim();
        if (!user_name.isEmpty()
                && !tel.isEmpty()
                && !strProvince.isEmpty()
                && !strCity.isEmpty()
                && !strCounty.isEmpty()
                && !TextUtils.isEmpty(provinceId)
                && !TextUtils.isEmpty(cityId)
                && !TextUtils.isEmpty(countyId)
                && !address.isEmpty()
                && !tag.isEmpty()
                && !sex.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_name", user_name);
            params.put("sex", sex);
            params.put("tel", tel);
            params.put("province", provinceId);
            params.put("city", cityId);
            params.put("area", countyId);
            // avatarUrl is not part of the check, so an empty photo URL is still sent.
            params.put("photo", avatarUrl);
            params.put("address", address);
            params.put("tag", tag);
            CommonUtils.tag("TAG",params.toString());
            // The reply arrives in onHttpRequest with request code UPDATE_COURIER.
            doHttp(UPDATE_COURIER, HttpMethod.POST, UrlConstants.UPDATE_COURIER, params, PersonalInfoActivity.class);
        } else {
            CommonUtils.toast("请将信息填写完整");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped; anything else goes to ChoosePic.
        if (resultCode != RESULT_CANCELED) mChoosePic.onActivityResult(requestCode, resultCode, data);
    }
    boolean areaRequested = false;
    private void initHandler() {
        synchronized (this) {
            // Bound to the main looper so every case may touch views and spinners directly,
            // whichever thread sends the message.
            mHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // When offline only a toast is shown and areaRequested stays false, so
                            // a later message 1 can still start the request.
                            if (HttpGetUtils.isOpenNetwork(PersonalInfoActivity.this)) {
                                areaInfoResult = "";
                                // areaRequested is set before the request starts, so the area list
                                // is requested at most once per activity instance, even if message
                                // 1 arrives again. A failed request clears it and is reported.
                                if(areaRequested)return;
                                areaRequested = true;
                                OkHttpUtils.get()
                                        .url(UrlConstants.GET_AREA_INFO)
                                        .headers(CommonUtils.getHeader())
                                        .tag(PersonalInfoActivity.class)
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                areaRequested = false;
                                                CommonUtils.toast("获取地区信息失败，请稍后重试");
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                // The response is handed to the handler as message 2
                                                // rather than parsed here.
                                                areaInfoResult = response;
                                                setSpinner(areaInfoResult);
                                            }
                                        });
                            } else {
                                CommonUtils.toast("当前没有网络连接，请连接网络后重试！");
                            }
                            break;
                        case 2:
                            String areaResult = (String) msg.obj;
                            // execute runs onPreExecute synchronously, so the province list is
                            // already parsed when control falls through below; the adapters are
                            // attached later in onPostExecute.
                            new MyAsyncTask(areaResult).execute();
                            //继续执行下面的选中项恢复
                        case 20:
                            // Case 20 also arrives from setAddress after 300 ms. The province
                            // index is applied now, the city one after 500 ms and the county one
                            // after 1000 ms, giving the province and city listeners time to
                            // rebuild the next adapter and recompute cityTag and countyTag first;
                            // false skips the selection animation.
                            spinnerProvince.setSelection(provinceTag, false);
                            spinnerProvince.postInvalidate();
                            // These handlers are created on the main thread, so they post to the
                            // main looper.
                            new Handler().postDelayed(() -> {
                                spinnerCity.setSelection(cityTag, false);
                                spinnerCity.postInvalidate();
                            }, 500);
                            new Handler().postDelayed(() -> {
                                spinnerCounty.setSelection(countyTag, false);
                                spinnerCounty.postInvalidate();
                            }, 1000);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Routes the response through the main handler as message 2, which parses it and builds the
     * spinners.
     */
    final void setSpinner(String areaResult) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = areaResult;
        mHandler.sendMessage(msg);
    }


    /**
     * Adds the "省份" placeholder (ID "") at index 0, then one name per key of the province object,
     * whose keys are IDs and values names; provinceMap maps each name back to its ID. A parse
     * error stops the loop and keeps what was already added.
     */
    private void shengShi(String jsonProvince) {
        provinceMap.put("省份", "");
        provinceList.add("省份");
        //遍历省级别对应的json数据
        try {
            org.json.JSONObject jsP = new org.json.JSONObject(jsonProvince);
            for (Iterator iteratorObj = jsP.keys(); iteratorObj.hasNext(); ) { //遍历json对象的key值
                String idProvince = iteratorObj.next().toString();             //获得省ID

                String nameProvince = jsP.getString(idProvince);
                provinceMap.put(nameProvince, idProvince);
                provinceList.add(nameProvince);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Finds the index of the stored province name in provinceList, the last match winning; with no
     * match the previous value, initially 0 for the placeholder, stays. Then message 20 applies
     * the saved indices.
     */
    private void setAddress(){
        if(provinceList!=null&&!provinceList.isEmpty()){
            for (int i = 0; i < provinceList.size(); i++) {
                if(GlobalVariables.INSTANCE.getUser().getProvince_name().equals(provinceList.get(i))){
                    provinceTag = i;
                }
            }
        }
        mHandler.sendEmptyMessageDelayed(20,300);
    }

    /**
     * 设置选中的常驻地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAddress(MessageEvent event) {
        // Every MessageEvent reaches each subscriber method of this type, so the action string
        // picks the one meant here; s1 is the address text and s2 its tag.
        if (event.action.equals("PersonalInfoActivity.setAddress")) {
            tvCommonAddress.setText(event.s1);
            address = event.s1;
            tag = event.s2;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAvatar(MessageEvent event) {
        // s1 becomes the photo URL sent on save, and the bitmap is shown directly without
        // reloading.
        if (event.action.equals("PersonalInfoActivity.setAvatar")) {
            avatarUrl = event.s1;
            ivAvatar.setImageBitmap(event.bitmap);
        }
    }

    /**
     * Parses the area JSON in onPreExecute on the main thread; doInBackground does nothing, and
     * onPostExecute builds the province adapter and the cascading selection listeners, then calls
     * setAddress. areaResult is kept so the listeners can reparse city data from it.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private String areaResult;

        public MyAsyncTask(String areaResult) {
            this.areaResult = areaResult;
        }

        @Override
        protected void onPreExecute() {
            if (areaResult != "") {
                org.json.JSONObject areaJson = null;
                try {
                    areaJson = new org.json.JSONObject(areaResult);
                    // Any other code, or a parse error, leaves provinceList as it was, and
                    // onPostExecute still attaches it.
                    if (areaJson.getInt("code") == 200) {

                        if (provinceList != null) {
                            provinceList.clear();
                        }
                        //解析json数据拿到省级别的json对象
                        String jsonProvince = areaJson.getJSONObject("data").getJSONObject("province").toString();
                        //解析省级别json数据
                        shengShi(jsonProvince);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // ArrayAdapter wraps provinceList itself rather than a copy of its items.
            ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(PersonalInfoActivity.this, android.R.layout.simple_spinner_item, provinceList);
            adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProvince.setAdapter(adapterProvince);

            spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    try {
                        // Index 0 is the placeholder, whose ID is "".
                        String nameProvince = provinceList.get(index);
                        String idProvince = provinceMap.get(nameProvince);
                        provinceId = "";
                        provinceId = idProvince;
                        strProvince = "";
                        strProvince = nameProvince;
                        if (cityList != null) {
                            cityList.clear();
                        }
                        cityMap.put("城市", "");
                        cityList.add("城市");
                        //遍历根据省份拿到对应的json数据对象
                        org.json.JSONObject jsC = new org.json.JSONObject(areaResult).getJSONObject("data").getJSONObject("city");
                        // getJSONArray throws when the ID has no entry, as with the placeholder's
                        // "", and the catch skips rebuilding the city spinner.
                        JSONArray jsonCity = jsC.getJSONArray(idProvince);
                        if (jsonCity != null) {
                            for (int i = 0; i < jsonCity.length(); i++) {
                                String nameCity = jsonCity.getJSONObject(i).getString("area_name");
                                String idCity = jsonCity.getJSONObject(i).getString("area_id");
                                cityMap.put(nameCity, idCity);
                                cityList.add(nameCity);
                            }
                            // cityTag ends as the index of the last entry equal to the stored city
                            // name and keeps its old value when none matches.
                            if (cityList != null && !cityList.isEmpty()) {
                                for (int i = 0; i < cityList.size(); i++) {
                                    if (GlobalVariables.INSTANCE.getUser().getCity_name().equals(cityList.get(i))) {
                                        cityTag = i;
                                    }
                                }
                            }


                            ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(PersonalInfoActivity.this, android.R.layout.simple_spinner_item, cityList);
                            adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerCity.setAdapter(adapterCity);

                            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                                    if (countyList != null) {
                                        countyList.clear();
                                    }
                                    // County values are cleared first, so until a county is picked
                                    // save() sees an empty county and refuses.
                                    countyId = "";
                                    strCounty = "";
                                    String nameCity = cityList.get(index);
                                    String idCity = cityMap.get(nameCity);
                                    cityId = "";
                                    cityId = idCity;
                                    strCity = "";
                                    strCity = nameCity;
                                    countyMap.put("区/县", "");
                                    countyList.add("区/县");
                                    try {
                                        // optJSONArray returns null when the city ID has no entry,
                                        // leaving only the "区/县" placeholder in the list.
                                        JSONArray countyArray = jsC.optJSONArray(cityMap.get(nameCity));
                                        if (null != countyArray && countyArray.length() > 0) {
                                            for (int i = 0; i < countyArray.length(); i++) {
                                                String nameCounty = countyArray.getJSONObject(i).getString("area_name");
                                                String idCounty = countyArray.getJSONObject(i).getString("area_id");
                                                // A county with an empty name is left out of the
                                                // list, and an empty ID is not stored in the map.
                                                if (null != nameCounty && !nameCounty.isEmpty()) {
                                                    countyList.add(nameCounty);
                                                }
                                                if (null != idCounty && !idCounty.isEmpty()) {
                                                    countyMap.put(nameCounty, idCounty);
                                                }

                                            }
                                        }
                                        if (countyList != null && !countyList.isEmpty()) {
                                            for (int i = 0; i < countyList.size(); i++) {
                                                // Same rule as cityTag: the last match wins and no
                                                // match keeps the old index.
                                                if (GlobalVariables.INSTANCE.getUser().getArea_name().equals(countyList.get(i))) {
                                                    countyTag = i;
                                                }
                                            }
                                        }
                                        if (countyList == null || countyList.isEmpty()) {
                                            countyId = "0";
                                        }
                                        ArrayAdapter<String> adapterCounty = new ArrayAdapter<String>(PersonalInfoActivity.this, android.R.layout.simple_spinner_item, countyList);
                                        adapterCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerCounty.setAdapter(adapterCounty);

                                        spinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                                                // The placeholder maps to "", so save() rejects it
                                                // until a real county is chosen.
                                                countyId = countyMap.get(countyList.get(index));
                                                strCounty = countyList.get(index);
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Runs after the province adapter and listener are set, so message 20 selects items
            // that exist.
            setAddress();
        }
    }

    /**
     * Indices into the province, city and county lists for the stored user's area; 0 is each
     * list's placeholder, and they are set by setAddress and the spinner listeners.
     */
    int provinceTag, cityTag, countyTag;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkHttp request tagged with this class, which covers getFiles and the area
        // request.
        OkHttpUtils.getInstance().cancelTag(PersonalInfoActivity.class);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: system back is refused, with a prompt, while the stored
        // user has no address.
        if (GlobalVariables.INSTANCE.getUser().getAddress() == null ||
                GlobalVariables.INSTANCE.getUser().getAddress().isEmpty()) {
            CommonUtils.toast("请完善资料");
        } else {
            super.onBackPressed();
        }
    }

}
