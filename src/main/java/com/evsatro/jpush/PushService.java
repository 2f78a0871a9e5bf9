/*
 * Declares an empty JCommonService subclass, inheriting all behavior from JPush.
 */
package com.evsatro.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
