/*
 * Builds one of three centered popups over an Activity, chosen by the constructor. The first is an
 * order-transfer picker that posts the chosen courier or group to the transferOrder endpoint. The
 * second is a grid of names, searchable or plain, whose tap hands the name to
 * SelfEntryActivity.setPeisongyuan. The third is an amount picker that writes a float under "qian"
 * in the "runfastpeisong" preferences. Each constructor dims the host window to alpha 0.3 through
 * backgroundAlpha and restores 1.0 on dismiss, always for the transfer picker and only when the
 * dismiss flag is true otherwise, while the inner adapters fill the grids and dismiss the
 * enclosing window.
 */
package com.evsatro.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.runfastpeisong.R;
import com.evsatro.activity.SelfEntryActivity;
import com.evsatro.helperinfo.TuanduiMerchant;
import com.evsatro.helperinfo.Tuanduidata;
import com.evsatro.http.HttpGetUtils;
import com.evsatro.http.UrlConstants;
import com.evsatro.model.Couriers;
import com.evsatro.model.Groups;
import com.evsatro.util.CommonUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MyPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Amount parsed from the manual field; 0 means nothing valid was entered, and the confirm tap
     * refuses to save it.
     */
    private float feiyong = 0;
    private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
    private HorizontalScrollView hs_activity_tabbar;
    private LinearLayout ll_activity_tabbar_content;
    private RadioGroup myRadioGroup;
    private String channel;
    /**
     * Filtered names the searchable grid shows; allMerchants keeps the full list that each search
     * is rerun against.
     */
    private ArrayList<String> showMerchants = new ArrayList<>();
    private ArrayList<String> allMerchants = new ArrayList<>();
    private String qunid;
    private String tuanduiid;
    private String peisongyuanid;
    /**
     * Transfer target chosen in the transfer picker; each grid tap sets one id and clears the
     * other, and before any tap both are sent empty.
     */
    private String transfer_id = "";
    private String group_id = "";
    /**
     * Assigned only by the amount-picker constructor; onClick and the amount watchers read it.
     */
    private SharedPreferences msPreferences;
    /**
     * Filled by setPeiSongId: the list holds merchant ids in order, and the map goes from merchant
     * name to id.
     */
    private ArrayList<String> peisongyuanList = new ArrayList<>();
    private HashMap<String, String> peisongYuanMap = new HashMap<>();
    private String payState = "";
    private String orderState = "";
    private String user_id = "";
    private View contentView;
    private Context mContext;

    @SuppressLint("ResourceAsColor")
    public MyPopWindow(Activity context, String json, final String order_id) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.zhuandan_popwindow, null);
        // Display size in pixels; for example, a 1080x1920 screen gives a 900x1600 popup at five
        // sixths of each side.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(w * 5 / 6);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(h * 5 / 6);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // 点击弹出框外部时可关闭
        this.setOutsideTouchable(true);
        this.update();
        // Dims the host activity while the popup is open; the dismiss listener set at the end of
        // the constructor restores full opacity.
        backgroundAlpha(context, 0.3f);
        GridView gvcouriers = contentView.findViewById(R.id.gv_courier);
        GridView gvgroups = contentView.findViewById(R.id.gv_group);
        final TextView tvcourier = contentView.findViewById(R.id.tv_courier);
        final TextView tvgroup = contentView.findViewById(R.id.tv_group);
        // The JSON is expected to hold "couriers" and "groups" arrays, and each is parsed into its
        // model list.
        JSONObject jsonObject = JSON.parseObject(json);
        String couriers = jsonObject.getString("couriers");
        String groups = jsonObject.getString("groups");
        List<Couriers> couriersList = JSON.parseArray(couriers, Couriers.class);
        // The adapter and the click handlers index into this copy; an empty list hides the grid
        // and its title.
        final List<Couriers> checkedCourierList = new ArrayList<>();
        checkedCourierList.addAll(couriersList);
        if (checkedCourierList.size() == 0) {
            gvcouriers.setVisibility(View.GONE);
            tvcourier.setVisibility(View.GONE);
        }
        List<Groups> groupsList = JSON.parseArray(groups, Groups.class);
        final List<Groups> checkedGroupList = new ArrayList<>();
        checkedGroupList.addAll(groupsList);
        if (checkedGroupList.size() == 0) {
            gvgroups.setVisibility(View.GONE);
            tvgroup.setVisibility(View.GONE);
        }
        final ZhuandanAdapter zhuandanCourier = new ZhuandanAdapter(checkedCourierList, context);
        final ZhuandanAdapter zhuandanGroup = new ZhuandanAdapter(checkedGroupList, context);
        gvcouriers.setAdapter(zhuandanCourier);
        gvgroups.setAdapter(zhuandanGroup);
        // A courier tap checks that cell, unchecks every group, stores the courier id and clears
        // group_id, so only one target is sent.
        gvcouriers.setOnItemClickListener((parent, view, position, id) -> {
            zhuandanCourier.check(position);
            zhuandanGroup.check(-1);
            transfer_id = checkedCourierList.get(position).getCourier_id();
            group_id = "";
            CommonUtils.tag("idididid", transfer_id + "\n" + group_id);
        });
        // Mirrors the courier handler: it checks the group, unchecks every courier and keeps only
        // group_id.
        gvgroups.setOnItemClickListener((parent, view, position, id) -> {
            zhuandanGroup.check(position);
            zhuandanCourier.check(-1);
            transfer_id = "";
            group_id = checkedGroupList.get(position).getGroup_id();
            CommonUtils.tag("idididid", transfer_id + "\n" + group_id);
        });
        Button btnquedingzhuanhuan = contentView.findViewById(R.id.zhuandan_button);
        btnquedingzhuanhuan.setOnClickListener(v -> {
            new Thread(() -> {
                // The request runs on this worker thread; the toasts are shown on the UI thread.
                if (HttpGetUtils.isOpenNetwork(context)) {
                    String url = UrlConstants.BASE_URL + "/Api/Order/transferOrder";
                    // The form body is sent as built; with nothing picked, both ids are empty
                    // strings.
                    String params = "transfer_id=" + transfer_id + "&group_id=" + group_id + "&order_id=" + order_id;
                    String result = HttpGetUtils.getURLResponsePost(url, params);
                    try {
                        org.json.JSONObject resultJson = new org.json.JSONObject(result);
                        // Only code 200 counts as success, and the host activity is then finished.
                        // Any other code shows the server "message". A JSONException shows the
                        // network error toast.
                        if (resultJson.getInt("code") == 200) {
                            context.runOnUiThread(() -> Toast.makeText(context, "转单成功", Toast.LENGTH_SHORT).show());
                            context.finish();
                        } else {
                            String message = resultJson.getString("message");
                            context.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        context.runOnUiThread(() -> Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show());
                    }

                } else {
                    context.runOnUiThread(() -> Toast.makeText(context, "没有网络连接，请连接网络", Toast.LENGTH_SHORT).show());
                }
            }).start();
            // Dismissal is scheduled 100 ms after the request thread starts, whatever its result,
            // so the toasts can appear after the popup is gone.
            new Handler().postDelayed(() -> dismiss(), 100);
        });
        // Restores full opacity of the host window however the popup closes.
        setOnDismissListener(() -> backgroundAlpha(context, 1f));

    }

    public MyPopWindow(Activity context, ArrayList<String> names, boolean ispeisongyuan, boolean dismiss) {
        // ispeisongyuan picks the searchable layout, whose adapter flag is true; otherwise a plain
        // grid with the flag false is built. The flag is forwarded to
        // SelfEntryActivity.setPeisongyuan on a tap.
        if (ispeisongyuan) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.peisongyuan_popwindow, null);
            int h = context.getWindowManager().getDefaultDisplay().getHeight();
            // Both width and height are four fifths of the display width, so a 1080-pixel-wide
            // screen gives an 864x864 square.
            int w = context.getWindowManager().getDefaultDisplay().getWidth();
            // 设置SelectPicPopupWindow的View
            this.setContentView(contentView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(w * 4 / 5);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(w * 4 / 5);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            this.setBackgroundDrawable(dw);
            // 点击弹出框外部时可关闭
            this.setOutsideTouchable(true);
            this.update();
            backgroundAlpha(context, 0.3f);
            // allMerchants keeps the full names; showMerchants starts as a copy and is the list
            // the adapter reads.
            allMerchants.addAll(names);
            showMerchants.addAll(allMerchants);
            final GridView gridView = contentView.findViewById(R.id.peisongyuan_gridview);
            // Held in a one-element array so the watcher can swap in a new adapter while the
            // captured variable stays effectively final.
            final GridviewAdapter[] maAdapter = {new GridviewAdapter(showMerchants, context.getBaseContext(), true)};
            gridView.setAdapter(maAdapter[0]);
            MaterialEditText editText = contentView.findViewById(R.id.et_search);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    // Every edit refilters the full list with a case-sensitive substring match.
                    // For "张三" and "李四", typing "三" leaves only "张三", and an empty field matches
                    // all.
                    showMerchants.clear();
                    for (String each : allMerchants) {
                        if (each.contains(editable)) {
                            showMerchants.add(each);
                        }
                    }
                    // A fresh adapter over the same showMerchants list is set each time, which
                    // makes the grid redraw.
                    maAdapter[0] = new GridviewAdapter(showMerchants, context.getBaseContext(), true);
                    gridView.setAdapter(maAdapter[0]);
                }
            });
            // Without the flag, nothing here restores the host window's alpha after dismissal.
            if (dismiss) {
                setOnDismissListener(() -> backgroundAlpha(context, 1f));
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.peisongtuan_popwindow, null);
            int h = context.getWindowManager().getDefaultDisplay().getHeight();
            int w = context.getWindowManager().getDefaultDisplay().getWidth();
            // 设置SelectPicPopupWindow的View
            this.setContentView(contentView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(w * 4 / 5);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(w * 4 / 5);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 点击弹出框外部时可关闭
            this.setOutsideTouchable(true);
            this.update();
            backgroundAlpha(context, 0.3f);
            final GridView gridView = contentView.findViewById(R.id.peisongyuan_gridview);
            // The plain grid shows names as given, with no search and no copy.
            final GridviewAdapter maAdapter = new GridviewAdapter(names, context.getBaseContext(), false);
            gridView.setAdapter(maAdapter);
            if (dismiss) {
                setOnDismissListener(() -> backgroundAlpha(context, 1f));
            }
        }
    }

    /**
     * 手动添加金额
     */
    public MyPopWindow(final Activity context, boolean dismiss) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_mypopwindow, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(w * 4 / 5);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(w * 4 / 5);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // 点击弹出框外部时可关闭
        this.setOutsideTouchable(true);
        this.update();
        backgroundAlpha(context, 0.3f);
        // The typed amount goes two ways: this watcher keeps it in feiyong for the confirm tap,
        // and a second watcher on the same field stores each parsable value straight into
        // preferences.
        final EditText etshoudong = contentView.findViewById(R.id.pop_edittext);
        etshoudong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // "12.5" gives 12.5; an empty or non-numeric field throws and is handled
                    // below.
                    feiyong = Float.parseFloat(editable.toString());
                } catch (NumberFormatException e) {
                    // 输入为空或不是数字时视为未填写
                    feiyong = 0;
                }
            }
        });
        TextView textView = contentView.findViewById(R.id.pop_shoudong);
        textView.setOnClickListener(view -> {
            // A typed 0 counts as no input and shows the toast; any other value, negative
            // included, is committed and cleared, and the popup closes.
            if (feiyong != 0) {
                msPreferences.edit().putFloat("qian", feiyong).commit();
                feiyong = 0;
                dismiss();
            } else {
                Toast.makeText(context, "请填写金额", Toast.LENGTH_LONG).show();
            }
        });
        // Assigned after the listeners are attached, which works because they read it only when
        // fired, after construction ends.
        msPreferences = context.getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE);
        // The ten preset buttons share onClick, which maps them to amounts 1 through 10.
        contentView.findViewById(R.id.pop_1).setOnClickListener(this);
        contentView.findViewById(R.id.pop_2).setOnClickListener(this);
        contentView.findViewById(R.id.pop_3).setOnClickListener(this);
        contentView.findViewById(R.id.pop_4).setOnClickListener(this);
        contentView.findViewById(R.id.pop_5).setOnClickListener(this);
        contentView.findViewById(R.id.pop_6).setOnClickListener(this);
        contentView.findViewById(R.id.pop_7).setOnClickListener(this);
        contentView.findViewById(R.id.pop_8).setOnClickListener(this);
        contentView.findViewById(R.id.pop_9).setOnClickListener(this);
        contentView.findViewById(R.id.pop_10).setOnClickListener(this);
        // This is the same view as etshoudong. This watcher writes every parsable edit to "qian"
        // at once, so a value is stored even if the popup closes without confirming.
        EditText editText = contentView.findViewById(R.id.pop_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    msPreferences.edit().putFloat("qian", Float.parseFloat(editable.toString())).commit();
                } catch (NumberFormatException e) {
                    // 输入为空或不是数字时不保存
                }
            }
        });
        if (dismiss) {
            setOnDismissListener(() -> backgroundAlpha(context, 1f));
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 40 dp at density 3.0 gives
     * 120.5, returned as 120.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds a horizontal row of tab-style RadioButtons, one per team name, each with the name as
     * text and tag. Checking a tab records it in channel, scrolls it into view and loads that
     * team's couriers through setPeiSongId.
     */
    private void initGroup(View view, final ArrayList<String> tuanNames, final Context context) {
        hs_activity_tabbar = view.findViewById(R.id.caozuo_horizontal);
        ll_activity_tabbar_content = view.findViewById(R.id.caozuo_webnav);
        myRadioGroup = new RadioGroup(context);
        myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(Dp2Px(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT));
        myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        ll_activity_tabbar_content.addView(myRadioGroup);
        for (int i = 0; i < tuanNames.size(); i++) {
            String showKey = tuanNames.get(i);//tabView上显示的是Key
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.textviewcheck);
            radioButton.setTextColor(Color.WHITE);
            // Each tab is 80 dp wide, fills the group's height, has a layout weight of 17 and a 10
            // dp right margin.
            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
                    Dp2Px(context, 80), LinearLayout.LayoutParams.FILL_PARENT, 17);
            param.setMargins(0, 0, Dp2Px(context, 10), 0);
            radioButton.setLayoutParams(param);
            radioButton.setTextSize(13);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(showKey);
            radioButton.setTag(showKey);
            myRadioGroup.addView(radioButton);
        }

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //由RadioButton上保存的tag值来判断
                int radioButtonId = group.getCheckedRadioButtonId();
                // The checked button is looked up in the passed view, and its tag (the team name)
                // becomes channel.
                RadioButton rb = view.findViewById(radioButtonId);
                channel = (String) rb.getTag();//被选中的RadioButton保存有Tag
                //获取当前被选中的RadioButton距离左侧的距离
                mCurrentCheckedRadioLeft = rb.getLeft();
                // Scrolls so the checked tab sits 140 dp from the left edge: at density 3.0, a tab
                // at 600 px gives a target of 600 - 420 = 180 px.
                int leftOffset = Dp2Px(context, 140);//滚动时左侧保留的偏移量
                hs_activity_tabbar.smoothScrollTo((int) mCurrentCheckedRadioLeft - leftOffset, 0);
                String qunId = "";
                // Finds the checked child's index by id and maps the team name at that index to
                // its id; with no match, qunId stays empty.
                for (int i = 0; i < SelfEntryActivity.peisongtuanList.size(); i++) {
                    if (checkedId == myRadioGroup.getChildAt(i).getId()) {
                        qunId = SelfEntryActivity.peisongTuanMap.get(tuanNames.get(i));
                    }
                }
                // The team's data comes from SelfEntryActivity.tuanduiMap, keyed by that id.
                Tuanduidata tuanduidata = SelfEntryActivity.tuanduiMap.get(qunId);
                tuanduiid = qunId;
                setPeiSongId(tuanduidata);
            }
        });
        //默认选中第一个
        if (!tuanNames.isEmpty()) {
            myRadioGroup.check(myRadioGroup.getChildAt(0).getId());
            String qunName = tuanNames.get(0);
            String qunid = SelfEntryActivity.peisongTuanMap.get(qunName);
            tuanduiid = SelfEntryActivity.peisongTuanMap.get(qunid);
        }
    }

    /**
     * Rebuilds both collections from scratch, and tuanduidata must be non-null. A duplicate
     * merchant name keeps the last id in the map, while the list keeps every id.
     */
    private void setPeiSongId(Tuanduidata tuanduidata) {
        peisongyuanList.clear();
        peisongYuanMap.clear();
        ArrayList<TuanduiMerchant> merchants = tuanduidata.getMerchant();
        for (int i = 0; i < merchants.size(); i++) {
            TuanduiMerchant merchant = merchants.get(i);
            peisongYuanMap.put(merchant.getMerchant_name(), merchant.getMerchant_id());
            peisongyuanList.add(merchant.getMerchant_id());
        }
    }

    /**
     * Toggles visibility: shows the popup centered with no offset when hidden, and dismisses it
     * when already showing.
     */
    public void showPopWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } else {
            this.dismiss();
        }
    }

    /**
     * Changes the whole host window's alpha (0.3 dims, 1 restores); the dim-behind flag is added
     * on every call and is not cleared here.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        // Each preset id maps to its amount; any other id would store the 0 default.
        float money = 0;
        switch (view.getId()) {
            case R.id.pop_1:
                money = 1;
                break;
            case R.id.pop_2:
                money = 2;
                break;
            case R.id.pop_3:
                money = 3;
                break;
            case R.id.pop_4:
                money = 4;
                break;
            case R.id.pop_5:
                money = 5;
                break;
            case R.id.pop_6:
                money = 6;
                break;
            case R.id.pop_7:
                money = 7;
                break;
            case R.id.pop_8:
                money = 8;
                break;
            case R.id.pop_9:
                money = 9;
                break;
            case R.id.pop_10:
                money = 10;
                break;
        }
        // commit writes synchronously, so the amount is stored before the popup closes.
        msPreferences.edit().putFloat("qian", money).commit();
        dismiss();
    }

    /**
     * Shows each name as a button; a tap closes the popup and hands the name to SelfEntryActivity.
     */
    public class GridviewAdapter extends BaseAdapter {
        /**
         * Kept by reference, so filtering or setStrings on the caller's list changes what is
         * shown.
         */
        private ArrayList<String> peisongyuanStrings;
        private Context mContext;
        private boolean ispeisongY;

        public GridviewAdapter(ArrayList<String> peisongyuanStrings, Context mContext, boolean ispeisongY) {
            this.peisongyuanStrings = peisongyuanStrings;
            this.mContext = mContext;
            this.ispeisongY = ispeisongY;
        }

        @Override
        public int getCount() {
            return peisongyuanStrings.size();
        }

        @Override
        public Object getItem(int position) {
            return peisongyuanStrings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, ignoring convertView, so each button gets a
            // listener bound to its current position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.peisongitem, null);
            final Button button = convertView.findViewById(R.id.peisong_button);
            button.setText(peisongyuanStrings.get(position));
            button.setOnClickListener(view -> {
                dismiss();
                // Dismisses first, then calls SelfEntryActivity.setPeisongyuan 50 ms later with
                // the name, the ispeisongY flag and true.
                new Handler().postDelayed(() -> SelfEntryActivity.setPeisongyuan(peisongyuanStrings.get(position), ispeisongY, true), 50);
            });
            return convertView;
        }


        /**
         * Replaces the contents of the held list in place; the grid redraws only when notified
         * elsewhere.
         */
        public void setStrings(ArrayList<String> strings) {
            peisongyuanStrings.clear();
            peisongyuanStrings.addAll(strings);
        }
    }

    /**
     * Single-choice list of Couriers or Groups shown as check boxes; check holds the chosen
     * position, and -1 means none.
     */
    public class ZhuandanAdapter extends BaseAdapter {

        private Context mContext;
        private int check = -1;
        private List<? extends Object> mDatas;

        public ZhuandanAdapter(List<? extends Object> mDatas, Context mContext) {
            this.mDatas = mDatas;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The text comes from the courier or group name; other item types keep the layout's
            // default text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zhuandanitem, null);
            CheckBox checkBox = convertView.findViewById(R.id.zhuandan_check);
            Object data = mDatas.get(position);
            if (data instanceof Couriers) {
                checkBox.setText(((Couriers) data).getCourier_name());
            } else if (data instanceof Groups) {
                checkBox.setText(((Groups) data).getGroup_name());
            }
            // Only the stored position is drawn checked, so after one tap every cell re-renders
            // with a single check.
            if (position == check) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return convertView;
        }

        /**
         * Passing -1 clears the selection; notifyDataSetChanged makes the grid call getView again.
         */
        public void check(int position) {
            check = position;
            notifyDataSetChanged();
        }

    }

}
