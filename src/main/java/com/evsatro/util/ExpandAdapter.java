/*
 * Feeds a list one TextView per custom order field; the views are built in code and reused through
 * convertView. Each row reads the name, value and type from ExpandInfo and reformats the value by
 * type before joining it to the name.
 */
package com.evsatro.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.helperinfo.ExpandInfo;

import java.util.ArrayList;

/**
 * 订单的自定义字段，每行“名称：内容”；类型 2 的内容是地址 JSON，显示其中的 address；
 * 类型 3 的内容是逗号分隔的图片地址，显示张数
 */
public class ExpandAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ExpandInfo> datas;

    public ExpandAdapter(Context context, ArrayList<ExpandInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain TextViews, so a recycled convertView can be cast directly; padding, size
        // and color are set only when a new view is created.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = CommonUtils.dp2px(4);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextSize(14);
            textView.setTextColor(0xFF333333);
        }
        ExpandInfo item = datas.get(position);
        String content = item.getValue();
        // Type 2 is parsed only when the value starts like a JSON object, otherwise the raw text
        // is shown; an object without address yields null, which is shown as empty.
        if ("2".equals(item.getType()) && content != null && content.startsWith("{")) {
            JSONObject address = JSON.parseObject(content);
            content = address.getString("address");
        } else if ("3".equals(item.getType()) && !TextUtils.isEmpty(content)) {
            // Counts the comma-separated parts, so a,b,c gives 3; split drops trailing empty
            // parts, so a,b, gives 2.
            content = content.split(",").length + "张图片";
        }
        // A null value prints as empty text after the full-width colon instead of the word null.
        textView.setText(item.getName() + "：" + (content == null ? "" : content));
        return textView;
    }
}
