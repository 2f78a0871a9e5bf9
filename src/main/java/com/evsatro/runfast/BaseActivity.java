package com.evsatro.runfast;

import android.app.Activity;

/**
 * 早期页面的基类（不带 initView/initVariables/fetchData 流程）：子类在自己的 onCreate 里设置布局
 */
public class BaseActivity extends Activity {
}
