/*
 * Collects up to three photo proofs for an order and then finishes the order step. Tapping the add
 * tile asks for camera permission and opens the camera. The shots are compressed and each one is
 * uploaded as base64 to an image endpoint, and every URL the server returns is appended to
 * picUrls, which the grid adapter renders. The finish button joins picUrls with commas and posts
 * them together with order_id. Whether an empty list may finish depends on the user's
 * picture_proof value. The listener must be set through setIPicCertificate before the user
 * interacts, since takePhoto and uploadPic call it without a null check.
 */
package com.evsatro.normalMode.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseDialogFragment;
import com.evsatro.global.GlobalVariables;
import com.evsatro.http.JSONCallBack;
import com.evsatro.http.UrlConstants;
import com.evsatro.image.Base64BitmapUtil;
import com.evsatro.image.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.evsatro.views.MyGridView;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 拍照上传对话框
 */

public class PicCertificateDialog extends BaseDialogFragment {
    /**
     * Read from the "order_id" argument in initVariables and sent only with the final picture_urls
     * post.
     */
    private String order_id;
    private Button btnOverOrder;
    private MyGridView gvPic;
    /**
     * Host callbacks; it is called unchecked, so it must be assigned before the camera or finish
     * button is used.
     */
    private IPicCertificate listener;

    /**
     * The bundle is expected to carry the order under the "order_id" string key.
     */
    public static PicCertificateDialog newInstance(Bundle bundle){
        PicCertificateDialog dialog = new PicCertificateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_pic_certificate,container,false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // The window is made full width below, so these 20dp side paddings are what keep the
        // dialog off the screen edges.
        window.getDecorView().setPadding(CommonUtils.dp2px(20),0,CommonUtils.dp2px(20),0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnOverOrder = view.findViewById(R.id.btn_over_order);
        btnOverOrder.setOnClickListener(v->uploadPic());
        gvPic = view.findViewById(R.id.gv_pic);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void initVariables() {
        // The adapter is attached here, so gvPic must already have been found by initViews when
        // this runs.
        order_id = getArguments().getString("order_id");

        adapter = new PicAdapter();
        gvPic.setAdapter(adapter);
    }
    /**
     * Server URLs of uploaded images, shared by the adapter, the delete buttons, the upload
     * callbacks and uploadPic.
     */
    List<String> picUrls = new ArrayList<>();
    PicAdapter adapter;
    class PicAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // With three URLs the grid shows just them, otherwise it adds one cell for the add
            // tile; for example one URL gives two cells and an empty list gives one.
            if(picUrls.size() == 3)return picUrls.size();
            else return picUrls.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for positions below picUrls.size(), because the add-tile cell has no list
            // entry.
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if(convertView == null){
                holder = new ViewHolder();
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_certificate,null);
                holder.ivPic = v.findViewById(R.id.iv_pic);
                holder.btnDelete = v.findViewById(R.id.btn_delete);
                v.setTag(holder);
            }else{
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            // A cell shows an image unless it is the slot right after the last URL while fewer
            // than three exist; with two URLs, positions 0 and 1 are images and position 2 is the
            // add tile.
            if(picUrls.size() == 3 || position != picUrls.size()) {
                ImageLoader.loadImageFromHttp(mActivity,picUrls.get(position),R.drawable.ic_loading,holder.ivPic);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnDelete.setOnClickListener(v1 -> {
                    // Uses the position captured at bind time, then refreshes so the grid recounts
                    // and the add tile reappears when fewer than three remain.
                    picUrls.remove(position);
                    this.notifyDataSetChanged();
                });

                holder.ivPic.setOnClickListener(v1 -> {
                });
            }else{
                Glide.with((Activity) mActivity)
                        .load(R.drawable.upload_pic)
                        .placeholder(R.drawable.ic_loading)
                        .into(holder.ivPic);
                // The add tile has nothing to delete, so its button is hidden; recycled views need
                // this because image cells set it visible.
                holder.btnDelete.setVisibility(View.GONE);
                holder.ivPic.setOnClickListener(v1 -> {
                    // The camera only opens after the runtime CAMERA permission is granted; a
                    // denial does nothing.
                    AndPermission.with(mActivity)
                            .runtime()
                            .permission(Manifest.permission.CAMERA)
                            .onGranted(permissions -> {
                                takePhoto();
                            })
                            .start();
                });
            }
            return v;
        }

        class ViewHolder{
            ImageView ivPic;
            ImageButton btnDelete;
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(){
        // Each URL is prefixed with a comma and the leading one is then dropped, so [a, b] becomes
        // ",a,b" and then "a,b"; an empty list leaves data empty.
        String data = "";
        if(picUrls.size() > 0){
            StringBuilder builder = new StringBuilder();
            for(String url : picUrls){
                builder.append(",");
                builder.append(url);
            }
            builder.deleteCharAt(0);
            data = builder.toString();
        }

        // With no pictures, picture_proof 1 blocks with a toast and any other value finishes
        // without a request; the third branch repeats this for values other than 1 and 2.
        if(TextUtils.isEmpty(data) && GlobalVariables.INSTANCE.getUser().getPicture_proof() == 1){
            CommonUtils.toast("请上传图片凭证");
        }else if(TextUtils.isEmpty(data) && GlobalVariables.INSTANCE.getUser().getPicture_proof() == 2){
            listener.onUploadOver();
            dismiss();
        }else if(TextUtils.isEmpty(data)){
            if(GlobalVariables.INSTANCE.getUser().getPicture_proof() == 1){
                CommonUtils.toast("请上传图片凭证");
            }else{
                listener.onUploadOver();
                dismiss();
            }
        }else{
            // Only a non-empty URL list reaches the server; the request is tagged with the dialog
            // class.
            showProgressDialog();

            PostFormBuilder builder = OkHttpUtils.post().url(UrlConstants.UPLOAD_PICTURE_PROOF);
            builder.headers(CommonUtils.getHeader())
                   .tag(this.getClass())
                   .addParams("order_id",order_id)
                   .addParams("picture_urls",data)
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
                           if(response == null){
                               CommonUtils.toast("网络异常");
                               return;
                           }
                           // Only code 200 notifies the host and closes the dialog; any other code
                           // shows the server's message and keeps the dialog open for a retry.
                           int code = response.getIntValue("code");
                           if(code != 200){
                               CommonUtils.toast(response.getString("message"));
                           }else{
                               listener.onUploadOver();
                               dismiss();
                           }
                       }
                   });
        }
    }

    /**
     * 从相机拍照
     */
    private void takePhoto(){
        FunctionConfig functionConfig  = new FunctionConfig.Builder()
                .setEnableCrop(false)
                .setForceCrop(false)
                .build();
        // The host is told before the camera activity opens, so it can handle the page leaving the
        // foreground.
        listener.goToOtherPage();
        // Request code 2; cropping is disabled in the config above, so the raw photo paths are
        // used.
        GalleryFinal.openCamera(2,functionConfig,new GalleryFinal.OnHanlderResultCallback(){
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                showProgressDialog();
                String[] imgs = new String[resultList.size()];
                for(int i = 0;i<resultList.size();i++){
                    imgs[i] = resultList.get(i).getPhotoPath();
                }

                // All captured paths are compressed in one batch to files, with the size option
                // set to 100, before anything is uploaded.
                Tiny.getInstance().source(imgs).batchAsFile().withOptions(new Tiny.FileCompressOptions(){
                    {
                        size = 100;
                    }
                }).batchCompress((isSuccess, outfile, t) -> {
                    if (!isSuccess) {
                        CommonUtils.toast("上传失败，请稍后重试…");
                        dismissProgressDialog();
                    } else {
                        // Held in one-element arrays so the callbacks can change them; each
                        // callback counts one finished upload, and whichever brings index up to
                        // length hides the progress and refreshes the grid, whatever order
                        // responses arrive in. With two files, the first reply makes index 1 and
                        // the second makes 2, which triggers the refresh.
                        final int[] length = {outfile.length};
                        int[] index = {0};
                        for (String path : outfile) {
                            String photoData = Base64BitmapUtil.imageToBase64(path);
                            Map<String, String> mapParams = new HashMap<>();
                            // The base64 body is sent as a data URI with a JPEG prefix in the
                            // "stream" field.
                            mapParams.put("stream", "data:image/jpg;base64," + photoData);
                            PostFormBuilder postFormBuilder = OkHttpUtils.post().url(UrlConstants.UPLOAD_IMG);
                            postFormBuilder.headers(CommonUtils.getHeader())
                                    .params(mapParams)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            index[0]++;
                                            if (index[0] == length[0]) {
                                                dismissProgressDialog();
                                                adapter.notifyDataSetChanged();
                                            }
                                            CommonUtils.toast("上传失败");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            index[0]++;
                                            // On code 200 the "data" string is taken as the stored
                                            // image URL; any other code only shows a toast and
                                            // adds nothing.
                                            JSONObject object = JSON.parseObject(response);
                                            if (object.getIntValue("code") == 200) {
                                                picUrls.add(object.getString("data"));
                                            } else {
                                                CommonUtils.toast("上传失败");
                                            }
                                            if (index[0] == length[0]) {
                                                dismissProgressDialog();
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                CommonUtils.toast("上传失败，请稍后重试…");
            }
        });
    }

    /**
     * goToOtherPage fires just before the camera opens; onUploadOver fires when the dialog
     * finishes, either after a successful post or when an empty list is allowed.
     */
    public interface IPicCertificate{
        void goToOtherPage();
        void onUploadOver();
    }

    public void setIPicCertificate(IPicCertificate listener){
        this.listener = listener;
    }
}
