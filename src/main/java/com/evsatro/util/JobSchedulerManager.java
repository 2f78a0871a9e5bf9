/*
 * Schedules AliveJobService as a periodic job under one fixed id and cancels it by that id. The
 * single instance holds the application context and the system JobScheduler, so callers may pass
 * any context. Scheduling again with the same id replaces the earlier job instead of adding a
 * second one.
 */
package com.evsatro.util;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * 用 JobScheduler 定期运行 AliveJobService，把保活的后台音乐服务拉起来
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {

    /**
     * Shared by start and stop; cancel only finds the job scheduled under this id.
     */
    private static final int JOB_ID = 1;
    /**
     * 周期：15 分钟（系统允许的最短周期）
     */
    private static final long PERIOD = 15 * 60 * 1000L;
    private static JobSchedulerManager mJobManager;
    private final Context mContext;
    private final JobScheduler mJobScheduler;

    private JobSchedulerManager(Context context) {
        // Keeping the application context lets the singleton outlive any activity that was passed
        // in.
        this.mContext = context.getApplicationContext();
        this.mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static synchronized JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (mJobManager == null) {
            mJobManager = new JobSchedulerManager(context);
        }
        return mJobManager;
    }

    public void startJobScheduler() {
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, AliveJobService.class))
                .setPeriodic(PERIOD)
                .build();
        // No constraints are set, so the system runs the job at most once per period, at a moment
        // it picks within each interval.
        mJobScheduler.schedule(jobInfo);
    }

    public void stopJobScheduler() {
        mJobScheduler.cancel(JOB_ID);
    }
}
