package com.evsatro.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadManager {

    private static ExecutorService threadPollProxy;

    /**
     * 第一次使用时创建的共用线程池
     */
    public static synchronized ExecutorService getThreadPollProxy() {
        if (threadPollProxy == null) {
            threadPollProxy = Executors.newFixedThreadPool(3);
        }
        return threadPollProxy;
    }
}
