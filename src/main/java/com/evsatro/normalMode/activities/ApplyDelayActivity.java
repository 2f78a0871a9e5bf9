/*
 * Collects a delay request for an order and posts it to the server. The order arrives as the
 * "order" intent extra. The typed reason, the scene and minutes chosen in a two-column picker, and
 * the uploaded photo URLs are held in fields until submit() sends them together. Uploads report
 * through the shared iImageUploader callback, which appends each URL to picUrls and refreshes
 * PicAdapter, a grid of up to three photos plus an add cell. On a 200 reply an EventBus message
 * requests an order detail refresh and the screen closes; onDestroy cancels requests tagged with
 * this class.
 */
package com.evsatro.normalMode.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.runfastpeisong.R;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.evsatro.base.BaseActivity;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.GlideImageEngine;
import com.evsatro.image.ImageLoader;
import com.evsatro.image.imageUploader.IImageUploader;
import com.evsatro.image.imageUploader.ImageUploader;
import com.evsatro.model.MessageEvent;
import com.evsatro.model.Order;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.MyGridView;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请延时
 *
 * Screen for applying to delay an order. The reason is required, a scene and minutes are
 * picked from a linked picker, and up to 3 photos are optional.
 **/
public class ApplyDelayActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private EditText etReason;
    private TextView tvWordCount;
    private TextView tvSceneTime;
    private Button btnSubmit;
    private MyGridView gvPic;
    private LinearLayout llTime;

    private Order order;
    /**
     * reason, scene and delay_time start empty so submit() can use TextUtils.isEmpty to tell
     * whether the user has typed or picked anything yet.
     */
    private String reason = "";
    private String scene = "";
    private String delay_time = "";
    /**
     * Holds the URLs returned by the uploader, at most three because PicAdapter hides the add cell
     * at that count. It is created as an ArrayList, which the cast in openImageBrowser relies on.
     */
    private List<String> picUrls = new ArrayList<>();

    private PicAdapter adapter;
    private ImageUploader imageUploader;
    private OptionsPickerView pickerViewDelayTime;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_delay);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        etReason = findViewById(R.id.et_reason);
        tvWordCount = findViewById(R.id.tv_word_count);
        gvPic = findViewById(R.id.gv_pic);
        tvSceneTime = findViewById(R.id.tv_scene_time);
        llTime = findViewById(R.id.ll_time);
        llTime.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        tvTitle.setText("申请延时");
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {
        // This method reads gvPic, so initView must have run first or setAdapter would be called
        // on a null view.
        order = (Order) getIntent().getSerializableExtra("order");
        imageUploader = new ImageUploader();
        adapter = new PicAdapter();
        gvPic.setAdapter(adapter);
        createPickerView();

        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 100, so 42 characters give "42/100". It also
                // keeps reason in step with the text, so submit() never reads the view.
                tvWordCount.setText(String.format("%d/100",s.length()));
                reason = s.toString();
            }
        });
    }

    private void createPickerView() {
        ArrayList<String> timeList = new ArrayList<>();
        // Builds the minute labels "1分钟" through "30分钟"; the label at index i stands for i+1
        // minutes.
        for(int i=0;i<30;i++){
            timeList.add((i+1)+"分钟");
        }
        ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
        // The picker is linked, so each of the two scenes needs its own second-column list; both
        // get the same 30 entries.
        options2Items.add(timeList);
        options2Items.add(timeList);
        List<String> sceneList = Lists.newArrayList("到店延时","送达延时");
        pickerViewDelayTime = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // Picker indexes are zero-based, so the values sent to the server are shifted by one.
            // Picking the second scene and the 15th row gives scene "2" and delay_time "15", with
            // the label "送达延时 15分钟".
            scene = String.valueOf(options1+1);
            delay_time = String.valueOf(options2+1);
            tvSceneTime.setText(sceneList.get(options1)+" "+timeList.get(options2));
            pickerViewDelayTime.dismiss();
        })
                .setLayoutRes(R.layout.delay_picker_view, v -> {
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    TextView tvConfirm = v.findViewById(R.id.tv_confirm);
                    tvCancel.setOnClickListener(v1 -> pickerViewDelayTime.dismiss());
                    tvConfirm.setOnClickListener(v1 -> pickerViewDelayTime.returnData());
                })
                .build();
        pickerViewDelayTime.setPicker(sceneList,options2Items);
    }

    private void submit(){
        if(TextUtils.isEmpty(reason)){
            CommonUtils.toast("请输入延时原因");
            return;
        }
        // scene and delay_time are always set together in the picker listener, so checking scene
        // covers both.
        if(TextUtils.isEmpty(scene)){
            CommonUtils.toast("请选择延时时间");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("order_id",order.getOrder_id());
        map.put("reason",reason);
        map.put("scene",scene);
        map.put("delay_time",delay_time);
        // Photos are sent as one comma-separated string. With no photos Guava's Joiner yields an
        // empty string, so the field is still sent.
        map.put("apply_photo",Joiner.on(",").join(picUrls));
        showProgressDialog();
        OkHttpUtils.post()
                .url(UrlConstants.ORDER_DELAY_APPLY)
                .headers(CommonUtils.getHeader())
                .params(map)
                .tag(ApplyDelayActivity.class)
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
                        if(response==null){
                            CommonUtils.toast("网络异常");
                            return;
                        }
                        int code = response.getIntValue("code");
                        // Any code other than 200 shows the server's message and leaves the screen
                        // open, so the user can submit again.
                        if(code!=200){
                            CommonUtils.toast(response.getString("message"));
                        }else{
                            CommonUtils.toast("申请已提交，请继续完成配送");
                            // Posts the string key for the order detail refresh before closing
                            // this screen.
                            EventBus.getDefault().post(new MessageEvent("OrderInfoNorFragment.refreshOrderDetail"));
                            finish();
                        }
                    }
                });
    }

    /**
     * The add cell goes straight to the camera uploader.
     */
    private void selectPics() {
        uploadImageFromCamera();
    }



    /**
     * 从摄像头获取
     */
    private void uploadImageFromCamera(){
        imageUploader.uploadImageFromCamera(this,iImageUploader);
    }

    /**
     * 从相册获取
     */
    private void uploadImageFromAlbum(){
        // Asks only for the free slots; with one photo already uploaded, the album may return two
        // more.
        int picCount = 3 - picUrls.size();
        imageUploader.uploadImageFromAlbum(this,picCount,iImageUploader);
    }

    private void deletePic(int position) {
        // notifyDataSetChanged rebinds every cell, so the positions captured by the click lambdas
        // are recomputed. The add cell comes back once the count drops below three.
        picUrls.remove(position);
        adapter.notifyDataSetChanged();
    }

    private void openImageBrowser(int position) {
        MNImageBrowser.with(this)
                .setCurrentPosition(position)//设置默认起始位置
                .setImageEngine(new GlideImageEngine())//设置图片引擎
                .setImageList((ArrayList<String>) picUrls)//设置Url数据源
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)//设置屏幕方向
                .setOnClickListener((context, view, imagePosition, url) -> MNImageBrowser.finishImageBrowser())//设置点击监听
                .show(gvPic);//传入要进行转场的布局View
    }

    private class PicAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Below three photos, one extra cell is shown for adding. For example, 2 photos give a
            // count of 3 with the add cell at position 2, while 3 photos give exactly 3 photo
            // cells.
            return picUrls.size()==3?picUrls.size():picUrls.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled view keeps its holder in its tag, so findViewById runs only once per
            // inflated cell.
            if(convertView==null){
                holder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_pic,null);
                holder.ivPic = view.findViewById(R.id.iv_pic);
                holder.btnDelete = view.findViewById(R.id.btn_delete);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // A cell is a photo unless it is the trailing add cell. That cell exists only when
            // fewer than three photos are held, and it sits at position picUrls.size().
            if(picUrls.size()==3 || position!=picUrls.size()){
                ImageLoader.loadImageFromHttp(ApplyDelayActivity.this,picUrls.get(position), R.drawable.ic_loading,holder.ivPic);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnDelete.setOnClickListener(v -> deletePic(position));
                holder.ivPic.setOnClickListener(v -> openImageBrowser(position));
            }else {
                ImageLoader.loadImageFromRes(ApplyDelayActivity.this,R.drawable.upload_pic,R.drawable.ic_loading,holder.ivPic);
                // A recycled view may come from a photo cell, so the delete button is hidden here
                // and made visible again in the photo branch.
                holder.btnDelete.setVisibility(View.GONE);
                holder.ivPic.setOnClickListener(v -> selectPics());
            }
            return view;
        }

        class ViewHolder{
            ImageButton btnDelete;
            ImageView ivPic;
        }
    }

    @Override
    protected void onDestroy() {
        if(imageUploader!=null)
            imageUploader.destroy();
        // Cancels any request still in flight that submit() tagged with this class.
        OkHttpUtils.getInstance().cancelTag(ApplyDelayActivity.class);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.ll_time:
                pickerViewDelayTime.show();
                break;
        }
    }

    /**
     * Shared by the camera and album uploads. onStart and onFinish bracket the progress dialog,
     * and only onSuccess adds a URL, so a failure leaves the grid unchanged apart from the toast.
     */
    private final IImageUploader iImageUploader = new IImageUploader() {
        @Override
        public void onStart() {
            showProgressDialog();
        }

        @Override
        public void onSuccess(String imageUrl) {
            picUrls.add(imageUrl);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(String message) {
            CommonUtils.toast(message);
        }

        @Override
        public void onFinish() {
            dismissProgressDialog();
        }
    };
}
