/*
 * A TextView that runs two independent timers. setTimes starts a count-up clock: a Timer thread
 * fires every second and launches an AsyncTask whose onPostExecute calls computeTime to advance
 * and display hours, minutes and seconds. daoJiShi starts a 60-second resend countdown driven by
 * Handler messages with what == 1, keeping the view unclickable until it reaches zero. Detaching
 * from the window cancels only the count-up Timer.
 */
package com.evsatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class TimeView extends TextView {//倒计时控件
    private long mhour;
    private long mmin;
    private long msecond;
    private boolean iscanClick=true;
    /**
     * Seconds left in the resend countdown; daoJiShi resets it to 60 and tickCountDown lowers it
     * by one per message.
     */
    private int daojisecond=60;
    private Timer timer;

    Handler handler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tickCountDown();
                if (daojisecond>0){
                    // Reposting stops once the count hits zero, which ends the countdown loop.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * The array must hold at least three values, read as hour, minute and second.
     */
    public void setTimes(long[] times) {
        mhour = times[0];
        mmin = times[1];
        msecond = times[2];
        // A second call replaces the running timer, so the time advances once a second.
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {// 每隔1000 ms执行一次
                // The task's onPostExecute runs computeTime on the main thread, which is how the
                // Timer thread's tick reaches the view's text.
                MyAsyncTask mTask =  new MyAsyncTask(TimeView.this);
                mTask.execute();
            }
        };
        setText(mhour + "时" + mmin + "分" + msecond + "秒");
        // The first advance comes one second after the initial text is set, then once every
        // second.
        timer.schedule(task, 1000, 1000);// 1s后启动任务，每1s执行一次
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();
    }

   public void daoJiShi(){
        daojisecond=60;
       Message msg = new Message();
       msg.what = 1;
       // Sent without delay, so the first tick is immediate: 60 becomes 59 and "59秒后重发" shows at
       // once; 59 more ticks a second apart reach 0.
       handler.sendMessage(msg);
       setClickable(false);
   }

    private void tickCountDown() {
        daojisecond--;

        if(daojisecond==0){
            setText("发短信码");
            setClickable(true);
        }else{
            setText(daojisecond+"秒后重发");
        }

    }




    /**
     * Carries seconds into minutes and minutes into hours; 0h59m59s becomes 1时0分0秒, and hours grow
     * without a limit.
     */
    private void computeTime() {
        msecond++;
        if (msecond >= 60) {
            mmin++;
            msecond = 0;
            if (mmin >= 60) {
                mmin = 0;
                mhour++;
            }
        }
        setText(mhour + "时" + mmin + "分" + msecond + "秒");
    }

    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private TimeView timeView;

        public MyAsyncTask(TimeView timeView) {
            this.timeView = timeView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            computeTime();
        }
    }
}
