/*
 * Runs each time the periodic job fires and starts the background music service. Returning false
 * from onStartJob tells JobScheduler the work finished synchronously, and false from onStopJob
 * asks for no reschedule of an interrupted run.
 */
package com.evsatro.util;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.evsatro.services.PlayerMusicService;

/**
 * JobSchedulerManager 定期运行的任务：确保保活的后台音乐服务在运行
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, PlayerMusicService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
