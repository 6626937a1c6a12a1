/*
 * Keeps the app running as a foreground service. Creating it starts a repeating task on a timer
 * shared by all instances. Each start request shows an ongoing notification that opens
 * MainActivity. Destroying it removes that notification and cancels the task, and the isPlaying
 * flag pairs play with stop so the notification is posted and removed at most once per cycle.
 */
package tw.com.meldaria.windsmart;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class BgService extends Service {

    private boolean isPlaying = false;

    Notification myNotification;
    /**
     * Static, so one timer thread serves every instance; onDestroy cancels only this instance's
     * task, never the timer itself.
     */
    private static Timer timer = new Timer();
    /**
     * This instance's task on the shared timer, cancelled when the instance is destroyed.
     */
    private TimerTask task;

    public static final String EXTRA_PLAYLIST="EXTRA_PLAYLIST";
    public static final String EXTRA_SHUFFLE="EXTRA_SHUFFLE";

    /**
     * Receives the empty message the timer task posts every 5 seconds; its handler body does
     * nothing with it.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        play("playlist", true);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this method again.
        return(START_STICKY);
    }

    NotificationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startService();
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification and cancels this instance's timer task.
        stop();
        task.cancel();
    }

    private void startService() {
        task = new mainTask();
        // First run is immediate (delay 0), then every 5000 ms at a fixed rate, so runs delayed by
        // a busy thread are caught up.
        timer.scheduleAtFixedRate( task, 0, 5000 );
    }

    private class mainTask extends TimerTask {
        public void run() {
            toastHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return(null);
    }



    private void play(String playlist, boolean shuffle) {
        // Every start request reaches here; the flag keeps later requests from rebuilding and
        // reposting the notification.
        if (!isPlaying) {
            isPlaying=true;

            Intent i = new Intent(this, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, 0);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.windy_anemometer));
            builder.setContentText(getResources().getString(R.string.application_is_active));
            builder.setSmallIcon(R.drawable.notification);
            builder.setContentIntent(pIntent);
            builder.setOngoing(true);

            builder.build();
            myNotification = builder.getNotification();


            // Promotes the service to the foreground under notification id 1337; stop undoes this
            // with stopForeground(true), which also removes the notification.
            startForeground(1337, myNotification);
        }
    }

    private void stop() {
        if (isPlaying) {
            isPlaying = false;
            stopForeground(true);
        }
    }
}
