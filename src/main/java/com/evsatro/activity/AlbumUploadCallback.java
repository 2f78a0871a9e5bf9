/*
 * Handles the server reply to an album upload. The URL returned in data is written into the
 * VerifiedActivity field for the slot given by from and loaded into that slot's ImageView. The
 * callback reaches the activity through its owner AlbumCallback. It then calls checkButtonStatus,
 * so a completed set of photos can switch the submit button on.
 */
package com.evsatro.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.image.ImageLoader;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class AlbumUploadCallback extends StringCallback {
    final AlbumCallback owner;
    final int from;

    AlbumUploadCallback(AlbumCallback owner, int from) {
        this.owner = owner;
        this.from = from;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // The dialog shown in AlbumCallback is closed on both the error and the response path.
        owner.activity.dismissProgressDialog();
        CommonUtils.toast("图片上传失败");
    }

    @Override
    public void onResponse(String response, int id) {
        owner.activity.dismissProgressDialog();

        // A reply whose code is not 200 is ignored, so the slot keeps its earlier URL.
        JSONObject result = JSON.parseObject(response);
        if (result.getIntValue("code") == 200) {
            // A from value outside 0 to 2 stores nothing, but the button is still re-checked.
            switch (from) {
                case 0:
                    owner.activity.id_card_fornt = result.getString("data");
                    ImageLoader.loadImageFromHttp(owner.activity, owner.activity.id_card_fornt, 0, owner.activity.ivCardFront);
                    break;
                case 1:
                    owner.activity.id_card_back = result.getString("data");
                    ImageLoader.loadImageFromHttp(owner.activity, owner.activity.id_card_back, 0, owner.activity.ivCardBack);
                    break;
                case 2:
                    owner.activity.id_card_hand = result.getString("data");
                    ImageLoader.loadImageFromHttp(owner.activity, owner.activity.id_card_hand, 0, owner.activity.ivCardAndPerson);
                    break;
            }

            owner.activity.checkButtonStatus();
        }
    }
}
