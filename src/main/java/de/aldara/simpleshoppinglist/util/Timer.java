/*
 * Counts down one timer preset, showing the time on a TextView, switching a play/pause image, and
 * raising an alarm at zero. The countdown runs as this Runnable on a Handler and reschedules
 * itself every second. Each tick derives the remaining time from SystemClock.uptimeMillis,
 * startTime and fullTime, so late ticks do not add up. pauseResume and reset are wired to the two
 * buttons. Starting holds a partial wake lock and launches a thread that refreshes a notification
 * while the timer runs. At zero, timerOver vibrates, posts a notification under the preset id and
 * plays the alarm sound, which the next button press stops.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;

public class Timer implements Runnable {

    private Context context;
    private TextView textView;
    private ImageView playButton, resetButton;
    private Handler customHandler;
    // Volatile, as the notification thread reads it.
    private volatile boolean timerRunning;
    /**
     * All values are milliseconds on the uptimeMillis clock. startTime is a virtual start that
     * each pause shifts forward, so fullTime + startTime - now is the time left while the timer
     * runs.
     */
    private long startTime = 0L, fullTime, pauseTime = 0L;
    // Volatile, as the notification thread reads it.
    private volatile long remainingTime;
    private PendingIntent pendingIntent;
    private TimerPreset preset;
    private NotificationManager mNotifyMgr;
    private boolean vibrated;
    private Vibrator vibrator;
    private Ringtone ringtone;

    /**
     * uptimeMillis does not advance while the CPU is in deep sleep, so the partial wake lock keeps
     * the countdown and its Handler going.
     */
    private PowerManager.WakeLock wakeLock;

    public Timer(Context context, TimerPreset preset, TextView timerTextView, ImageView playButton, ImageView resetButton) {
        this.context = context;
        this.textView = timerTextView;
        this.preset = preset;
        // Seconds to milliseconds, e.g. 90 s becomes 90000. A new timer has its full time left.
        fullTime = preset.getSeconds() * 1000;
        remainingTime = fullTime;

        this.playButton = playButton;
        this.resetButton = resetButton;

        // Gets a notification manager which will be used to display notifications.
        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        timerRunning = false;

        // new Handler() binds to the calling thread's looper, so the Timer must be created on a
        // thread with a Looper, normally the main thread, where run() then updates the views.
        customHandler = new Handler();

        // initial timer vibration
        vibrated = false;

        // gets a wakelock, which prevents the os from locking down the device until its canceled
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Shopping List");

        registerListeners();
        updateTimerText();
    }

    public void pauseResume() {
        // stop timer signal
        if (ringtone != null) {
            ringtone.stop();
            vibrator.cancel();
            cancelNoti();
        }

        // Starting a full timer takes a fresh start time, while resuming moves startTime forward
        // by the paused span. Example: fullTime 90000, started at 1000, paused at 31000 with 60000
        // left, resumed at 41000: startTime becomes 11000, and 90000 + 11000 - 41000 = 60000 left.
        if (!timerRunning) {
            // check if time is not 0
            if (remainingTime > 0) {
                if (remainingTime == fullTime) {
                    startTime = SystemClock.uptimeMillis();
                } else
                    startTime += SystemClock.uptimeMillis() - pauseTime;

                customHandler.postDelayed(this, 0);
                timerRunning = true;
                // Acquired on each start and released on pause, reset or expiry, so the lock is held
                // only while counting.
                wakeLock.acquire();
                showTimerNoti();
            }
        } else {
            // store the time of pause, before pausing
            pauseTime = SystemClock.uptimeMillis();

            customHandler.removeCallbacks(this);
            timerRunning = false;
            // release wakelock
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        setPicture();
    }

    /**
     * Also clears vibrated so the next expiry raises the alarm again. It cancels the preset id's
     * notification, which the countdown and the expiry notification share.
     */
    public void reset() {
        customHandler.removeCallbacks(this);
        remainingTime = fullTime;
        timerRunning = false;
        vibrated = false;

        // stop timer signal
        if (ringtone != null) {
            ringtone.stop();
            vibrator.cancel();
            cancelNoti();
        }

        // release wakelock
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        mNotifyMgr.cancel(preset.getId());

        updateTimerText();
        setPicture();
    }

    public synchronized void setPicture() {
        if (timerRunning) {
            playButton.setImageResource(R.mipmap.pause_icon);
        } else {
            playButton.setImageResource(R.mipmap.play_icon);
        }
    }

    /**
     * Example: fullTime 90000 and time 30000 at now 5000 give pauseTime 5000 and startTime -55000.
     * Resuming at 8000 moves startTime to -52000, and 90000 - 52000 - 8000 = 30000 left. If time
     * equals fullTime, the next start takes a fresh startTime instead.
     */
    public void setLeftTime(long time) {
        Log.i("Set Remaining Time", time + "");
        remainingTime = time;
        // As if paused with this time left, so the next start counts down from it.
        pauseTime = SystemClock.uptimeMillis();
        startTime = pauseTime - fullTime + time;
        updateTimerText();
    }

    public long getRemainingTime() {
        Log.i("Get remaining Time", remainingTime + "");
        return remainingTime;
    }


    public synchronized void updateTimerText() {
        textView.setText(getTimerText());
    }

    /**
     * Counts whole seconds, truncated, and does not cap minutes at 60. Example: 125999 ms gives
     * 125 s, shown as "2:05".
     */
    private String getTimerText() {
        int secs = (int) (remainingTime / 1000);
        int mins = secs / 60;
        secs = secs % 60;

        return "" + mins + ":" + String.format("%02d", secs);
    }

    /**
     * Rebinds listeners on both current buttons, so clicks on the new view reach this Timer.
     */
    public synchronized void setPlayButton(ImageView imageView) {
        playButton = imageView;
        registerListeners();
    }

    public synchronized void setTextView(TextView tView) {
        textView = tView;
    }

    public synchronized void setResetButton(ImageView imageView) {
        resetButton = imageView;
        registerListeners();
    }

    /**
     * Null buttons are skipped, so a Timer can run with no buttons attached.
     */
    private void registerListeners() {
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pauseResume();
                }
            });
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reset();
                }
            });
        }
    }

    /**
     * Each tick recomputes the time left and schedules the next tick 1000 ms later. A tick that
     * lands below zero reports expiry at once; the tick after it clamps to 0 and stops
     * rescheduling. A tick that finds exactly 0 removes any pending callbacks.
     */
    @Override
    public void run() {
        if (remainingTime > 0) {
            remainingTime = fullTime + startTime - SystemClock.uptimeMillis();
            updateTimerText();
            customHandler.postDelayed(this, 1000);
        } else if (remainingTime < 0) {
            remainingTime = 0;
            updateTimerText();
        } else
            customHandler.removeCallbacks(this);

        // vibrated limits the alarm to one per run until reset clears it.
        if (remainingTime <= 0 && !vibrated) {
            vibrated = true;
            // The run is over, so it no longer counts as running and no longer keeps the device
            // awake.
            timerRunning = false;
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            setPicture();

            timerOver();
        }
    }

    private void cancelNoti() {
        mNotifyMgr.cancel(preset.getId());
    }


    /**
     * A background thread shares the builder and id and rebuilds the notification every 400 ms. It
     * stops once the time runs out or the timer is paused or reset, and the volatile fields let it
     * see those changes.
     */
    private void showTimerNoti() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(preset.getName());

        if (pendingIntent != null) builder.setContentIntent(pendingIntent);

        final int id = preset.getId();
        final Runnable r = new Runnable() {
            public void run() {
                while (remainingTime > 0 && timerRunning) {
                    builder.setContentText(getTimerText());
                    mNotifyMgr.notify(id, builder.build());
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * The pattern gives six rounds, 21000 ms in all. The notification uses the preset id, so it
     * replaces the countdown notification. ringtone stays set afterwards, which lets pauseResume
     * and reset stop the sound.
     */
    private void timerOver() {
        // Vibrate
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Alternates 500 ms pauses with 3000 ms vibrations
        long[] pattern = {500, 3000, 500, 3000, 500, 3000, 500, 3000, 500, 3000, 500, 3000};

        // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array
        vibrator.vibrate(pattern, -1);

        // Creates an instance of NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.timer_over))
                .setContentText(preset.getName())
                .setAutoCancel(true);

        if (pendingIntent != null) builder.setContentIntent(pendingIntent);

        int id = preset.getId();
        // Builds notification and issues it.
        mNotifyMgr.notify(id, builder.build());

        // A failure to get or play the alarm sound is only logged; the vibration and the
        // notification have already started.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return timerRunning;
    }

    /**
     * Changes only fullTime. remainingTime and the shown text keep their values until reset or the
     * next tick recomputes them from the new value.
     */
    public void setFullTime(long fullTime) {
        this.fullTime = fullTime;
    }

    // adds pendingIntent to started Notifications
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
