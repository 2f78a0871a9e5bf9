/*
 * Loops a raw audio resource for as long as the service runs. onStartCommand starts playback on a
 * new thread, and START_STICKY asks the system to restart the service after it is killed;
 * onDestroy stops and releases the player.
 */
package com.evsatro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.example.runfastpeisong.R;
import com.evsatro.application.RunFastApplication;

public class PlayerMusicService extends Service {

	private MediaPlayer mMediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();

		mMediaPlayer = MediaPlayer.create(RunFastApplication.getAppInstance(),
				R.raw.no_kill);
		mMediaPlayer.setLooping(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			new Thread(() -> startPlaySong()).start();
		} catch (Exception e) {
		}
		return START_STICKY;
	}

	/**
	 * Recreates the player after stopPlaySong has nulled it; synchronized keeps this and
	 * stopPlaySong from interleaving on the shared field.
	 */
	private synchronized void startPlaySong() {
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(RunFastApplication.getAppInstance(),
					R.raw.no_kill);
		}
		mMediaPlayer.start();
	}
	
	private synchronized void stopPlaySong(){
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlaySong();
	}
}
