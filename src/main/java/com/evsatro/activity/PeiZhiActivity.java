/*
 * Lets the user choose which customer and order fields to include. The choices are kept in the
 * SharedPreferences file "runfastpeisong" as "@"-joined label strings under "userstring" and
 * "orderstring", plus a boolean "tianjia". init loads the stored strings, setCheck ticks each view
 * whose label appears, clicks toggle the views, and setData rebuilds both strings from the ticked
 * views and commits them. Saving and back both return result 1002 and finish.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.example.runfastpeisong.R;
import com.evsatro.runfast.BaseActivity;

public class PeiZhiActivity extends BaseActivity implements View.OnClickListener {
	private Button saveButton;
	private Button backButton;
	private CheckedTextView tianjia;
	private CheckedTextView xingming;
	private CheckedTextView xingbie;
	private CheckedTextView neirong;
	private CheckedTextView danhao;
	private CheckedTextView laiyuan;
	private CheckedTextView beizhu;
	private CheckedTextView biaoshi;
	private SharedPreferences mSharedPreferences;
	/**
	 * Created once in init and reused by setData for every write.
	 */
	private SharedPreferences.Editor editor;
	private StringBuffer shizhi;
	private String[] peisongStrings;
	private String[] orderStrings;
	private StringBuffer order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		init();
		setCheck();
	}

	private void init() {
		tianjia = findViewById(R.id.tianjia);
		xingming = findViewById(R.id.xingming);
		xingbie = findViewById(R.id.xingbie);
		neirong = findViewById(R.id.neirong);
		danhao = findViewById(R.id.danhao);
		laiyuan = findViewById(R.id.laiyuan);
		beizhu = findViewById(R.id.beizhu);
		biaoshi = findViewById(R.id.biaoshi);
		saveButton = findViewById(R.id.baocun);
		backButton = findViewById(R.id.head_back_button);
		tianjia.setOnClickListener(this);
		xingming.setOnClickListener(this);
		xingbie.setOnClickListener(this);
		neirong.setOnClickListener(this);
		danhao.setOnClickListener(this);
		laiyuan.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		biaoshi.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mSharedPreferences = getSharedPreferences("runfastpeisong",
				MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// If nothing is saved, four labels are used. Only the name label has a matching view, so
		// on first run only xingming is ticked.
		String informationString = mSharedPreferences.getString("userstring",
				"客户姓名:@客户电话:@客户地址:@客户坐标:");
		peisongStrings = informationString.split("@");
		// With nothing saved this splits "" into one empty element, which matches no label, so no
		// order view starts ticked.
		orderStrings = mSharedPreferences.getString("orderstring", "").split(
				"@");

	}

	private void setCheck() {
		// Matching is exact, including the trailing colon; stored labels with no view are skipped.
		for (int i = 0; i < peisongStrings.length; i++) {
			if (peisongStrings[i].equals("客户姓名:")) {
				xingming.setChecked(true);
			} else if (peisongStrings[i].equals("客户性别:")) {
				xingbie.setChecked(true);
			}
		}
		for (int i = 0; i < orderStrings.length; i++) {
			if (orderStrings[i].equals("订单内容:")) {
				neirong.setChecked(true);
			}
			if (orderStrings[i].equals("订单单号:")) {
				danhao.setChecked(true);
			}
			if (orderStrings[i].equals("订单来源:")) {
				laiyuan.setChecked(true);
			}
			if (orderStrings[i].equals("订单备注:")) {
				beizhu.setChecked(true);
			}
			if (orderStrings[i].equals("订单标识:")) {
				biaoshi.setChecked(true);
			}
		}
		// tianjia starts ticked when it has never been saved.
		boolean isTianJia = mSharedPreferences.getBoolean("tianjia", true);
		tianjia.setChecked(isTianJia);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baocun:
			setData();
			break;
		case R.id.xingming:
			xingming.setChecked(!xingming.isChecked());
			break;
		case R.id.xingbie:
			xingbie.setChecked(!xingbie.isChecked());
			break;
		case R.id.neirong:
			neirong.setChecked(!neirong.isChecked());
			break;
		case R.id.danhao:
			danhao.setChecked(!danhao.isChecked());
			break;
		case R.id.laiyuan:
			laiyuan.setChecked(!laiyuan.isChecked());
			break;
		case R.id.beizhu:
			beizhu.setChecked(!beizhu.isChecked());
			break;
		case R.id.biaoshi:
			biaoshi.setChecked(!biaoshi.isChecked());
			break;
		case R.id.tianjia:
			tianjia.setChecked(!tianjia.isChecked());
			break;
		case R.id.head_back_button:
			// Back returns the same 1002 as saving but writes nothing, so the caller cannot tell
			// the two apart by result code.
			setResult(1002, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	// 设置数据
	public void setData() {
		// Each ticked view adds its label plus "@", and the last "@" is cut off. Example: xingming
		// and xingbie ticked gives "客户姓名:@客户性别:@", stored as "客户姓名:@客户性别:". Only labels that have
		// a view are written, so the extra default labels are not kept.
		shizhi = null;
		order = null;
		shizhi = new StringBuffer();
		order = new StringBuffer();
		if (xingming.isChecked()) {
			shizhi.append("客户姓名:" + "@");
		}
		if (xingbie.isChecked()) {
			shizhi.append("客户性别:" + "@");
		}
		if (neirong.isChecked()) {
			order.append("订单内容:" + "@");
		}
		if (danhao.isChecked()) {
			order.append("订单单号:" + "@");
		}
		if (laiyuan.isChecked()) {
			order.append("订单来源:" + "@");
		}
		if (beizhu.isChecked()) {
			order.append("订单备注:" + "@");
		}
		if (biaoshi.isChecked()) {
			order.append("订单标识:" + "@");
		}
		if (tianjia.isChecked()) {
			editor.putBoolean("tianjia", true);
		} else if (!tianjia.isChecked()) {
			editor.putBoolean("tianjia", false);
		}
		if (!TextUtils.isEmpty(shizhi.toString())) {
			String temp = shizhi.toString().substring(0,
					shizhi.toString().length() - 1);
			editor.putString("userstring", temp);
		} else {
			// Nothing ticked stores "", which replaces the default, so the next visit shows
			// xingming unticked.
			editor.putString("userstring", "");
		}
		if (!TextUtils.isEmpty(order.toString())) {
			String temp = order.toString().substring(0,
					order.toString().length() - 1);
			editor.putString("orderstring", temp);
		} else {
			editor.putString("orderstring", "");
		}
		// commit writes to storage before the activity finishes.
		editor.commit();
		setResult(1002, new Intent());
		finish();
	}

}
