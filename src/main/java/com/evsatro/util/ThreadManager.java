/*
 * Lazily creates one fixed pool of three threads shared by all callers; the synchronized getter
 * keeps two pools from being made on first use.
 */
package com.evsatro.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadManager {

    private static ExecutorService threadPoolProxy;

    /**
     * 第一次使用时创建的共用线程池
     */
    public static synchronized ExecutorService getThreadPoolProxy() {
        if (threadPoolProxy == null) {
            threadPoolProxy = Executors.newFixedThreadPool(3);
        }
        return threadPoolProxy;
    }
}
