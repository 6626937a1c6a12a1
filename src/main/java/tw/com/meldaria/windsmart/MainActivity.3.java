/*
 * Main screen of a wind display: it starts the background service, reads the saved sensor
 * settings, holds a wake lock and wires gestures on the readout and graph panels. The max readout
 * resets on a long press or a double tap, and the alarm mutes from three views. Two 300-slot float
 * buffers take new samples through live_dodaj and average_dodaj, newest last. The four graph
 * panels swipe through each other in a ring and open full-screen graphs on a tap.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.users.FullAccount;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends Activity {
    /**
     * Static, so a new Logging object replaces it every time the activity is created, and code
     * outside the instance can reach it.
     */
    public static Logging logging;  //objekt za Logging
    private Handler mHandler;
    /**
     * Static and null until playAlarm first runs, which is why every mute handler checks for null
     * before pausing.
     */
    private static MediaPlayer alarm_sound;

    PowerManager powerManager;  //zarad lockanja wakelocka, da ne gre telefon spat
    PowerManager.WakeLock wakeLock;

    float max = 0;  //prikazana max vrednost, ponastavljena ob dolgem kliku ali dvojnem tapu

    /**
     * Fixed at 300 slots; live_dodaj and average_dodaj hard-code 299 as the last index, so the
     * lengths must change together.
     */
    float live_data[] = new float[300];
    float average[] = new float[300];
    float izris_povp[] = new float[300];

    float dummy[] = new float[300];
    float dummy10min[] = new float[300];
    float dummy1h[] = new float[360];
    float dummy12h[] = new float[360];
    float dummy24h[] = new float[288];

    short staraWSadresa, staraWDadresa; //drzimo stare vrednosti iz nastavitev
    boolean stara_vrsta_senzorja;
    private byte LogDest;
    boolean alarm_aktiviran = false;
    /**
     * Static flag, cleared to false on every onCreate.
     */
    public static boolean poskusPovezave;

    public static String ACCESS_TOKEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so the layout's text views are
        // inflated after it is set.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main);

        poskusPovezave = false;
        logging = new Logging();
        logging.prvic(this);

        resetirajVseZaGrafeHitrost();
        resetirajVseZaGrafeSmer();
        resetirajVseZaLog();

        Intent intent = new Intent(this, BgService.class);
        // Runs on every creation; Android keeps one instance of a started service and just
        // delivers another start to it.
        startService(intent);

        //Preberimo shranjene nastavitve
        SharedPreferences uporabniske_nastavitve = getSharedPreferences("UporabniskeNastavitve", Context.MODE_PRIVATE);
        // The stored int is cast down, so out-of-range values wrap, for example 70000 becomes 4464
        // as a short. Missing keys give 0, and true for the sensor type.
        staraWSadresa = (short)uporabniske_nastavitve.getInt("WS_add", 0);
        staraWDadresa = (short)uporabniske_nastavitve.getInt("WD_add", 0);
        stara_vrsta_senzorja = uporabniske_nastavitve.getBoolean("vrsta_senzorja", true);
        // The byte cast wraps the same way, so a stored 300 becomes 44.
        LogDest = (byte)uporabniske_nastavitve.getInt("LogDest", 0);

        final TextView tv_max = (TextView) findViewById(R.id.textView9);
        final TextView tv_unit = (TextView) findViewById(R.id.textView10); //Hack da dopustimo tudi lcd prikazom ko zelimo reset Max vrednosti
        final TextView tv_alarm1 = (TextView) findViewById(R.id.textView1);
        final TextView tv_alarm2 = (TextView) findViewById(R.id.textView2);
        ImageView baza = (ImageView) findViewById(R.id.imageView5);
        final ImageView klakson = (ImageView) findViewById(R.id.imageView2);

        baza.setImageResource(R.drawable.lowbat0); // dat na 0

        // lockamo, da ne gre takoj v sleep
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off. It is acquired
        // once here.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();

        tv_max.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Zeroing the field and writing "0.0" right away refreshes the readout without
                // waiting for a new sample. The same three steps repeat in the double-tap and
                // unit-label handlers.
                max = 0;
                TextView tv_max = (TextView)MainActivity.this.findViewById(R.id.textView9);
                tv_max.setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // One detector serves both the max value and its unit label, so a double tap on either one
        // resets the same max.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                // reset
                max = 0;
                TextView tv_max = (TextView)MainActivity.this.findViewById(R.id.textView9);
                tv_max.setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        tv_max.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The detector's result becomes the touch result. A view still gets its own
                // long-click handling only for events the detector does not consume.
                return gestureDetector.onTouchEvent(e);
            }
        });

        tv_unit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        });
        tv_unit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                max = 0;
                TextView tv_max = (TextView)MainActivity.this.findViewById(R.id.textView9);
                tv_max.setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        tv_alarm1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Muting pauses the looping player rather than releasing it. Nothing happens
                // unless alarm_aktiviran is set, so a long press does not toast when no alarm is
                // active.
                if (alarm_aktiviran) {
                    if (alarm_sound != null) {
                        alarm_sound.pause();
                    }
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        tv_alarm2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (alarm_aktiviran) {
                    if (alarm_sound != null) {
                        alarm_sound.pause();
                    }
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        klakson.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (alarm_aktiviran) {
                    if (alarm_sound != null) {
                        alarm_sound.pause();
                    }
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        ni_podatka();   //zacni s prikazom no data

        ImageView antena = (ImageView) findViewById(R.id.signal1);
        antena.setImageResource(R.drawable.signal0);    //zacnemo offline

        ImageView kreto = (ImageView) findViewById(R.id.imageView4);
        // Start and end angles are both 180 with zero duration and fill-after, so the image is
        // drawn turned half a turn at once and stays that way.
        RotateAnimation rotatecrnec = new RotateAnimation(180.0F, 180.0F, 1, /* 1 = relativno na sam view */
                0.5f, 1, 0.5f);    // sredisce vrtenja na polovici sirine in visine
        rotatecrnec.setDuration(0);
        rotatecrnec.setFillAfter(true);
        kreto.startAnimation(rotatecrnec);

        // The cast requires the app's Application class to be Globalni; otherwise it throws
        // ClassCastException here.
        Globalni tmp = (Globalni)getApplicationContext();
        tmp.reset_hitrost();
        tmp.reset_smer();

        // Created on the main thread during onCreate, so runnables posted to it run on the UI
        // thread. It is assigned just before startRepeatingTask.
        mHandler = new Handler();
        startRepeatingTask();

        izrisujgrafe();
        // The buffers are filled after izrisujgrafe and startRepeatingTask have already been
        // called in this method. The two shift buffers start at 10000.0 in every slot, and
        // izris_povp and the dummy arrays start at 0.
        for (int i = 0; i < live_data.length; i++){
            live_data[i] = (float)10000.0;
        }
        for (int i = 0; i < average.length; i++){
            average[i] = (float)10000.0;
            izris_povp[i] = (float)0.0;
        }
        for (int i = 0; i < dummy.length; i++){
            dummy[i] = (float)0.0;
        }
        for (int i = 0; i < dummy10min.length; i++){
            dummy10min[i] = (float)0.0;
        }
        for (int i = 0; i < dummy1h.length; i++){
            dummy1h[i] = (float)0.0;
        }
        for (int i = 0; i < dummy12h.length; i++){
            dummy12h[i] = (float)0.0;
        }
        for (int i = 0; i < dummy24h.length; i++){
            dummy24h[i] = (float)0.0;
        }

        final RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.graf1);
        final RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.graf2);
        final RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.graf3);
        final RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.graf4);

        //swipe levo/desno menja graf, klik odpre graf cez cel zaslon
        rl1.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {

            public void onSwipeLeft() {
                pokaziGraf2(null);
            }
            public void onSwipeRight() {
                pokaziGraf4(null);
            }
            public void onClick() {
                // Taps open the full-screen graph for the panel's time span: 10 min, 1 h, 12 h and
                // 24 h for panels 1 to 4.
                Intent i = new Intent(MainActivity.this, Graph10minActivity.class);
                startActivity(i);
            }
        });
        rl2.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeLeft() {
                pokaziGraf3(null);
            }
            public void onSwipeRight() {
                pokaziGraf1(null);
            }
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph1hActivity.class);
                startActivity(i);
            }
        });
        rl3.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeLeft() {
                pokaziGraf4(null);
            }
            public void onSwipeRight() {
                pokaziGraf2(null);
            }
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph12hActivity.class);
                startActivity(i);
            }
        });
        rl4.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            public void onSwipeLeft() {
                pokaziGraf1(null);
            }
            public void onSwipeRight() {
                pokaziGraf3(null);
            }
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph24hActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Shifts every element one slot toward index 0, dropping slot 0, and stores the new sample at
     * 299. For example [a, b, …, z] plus x gives [b, …, z, x]. Each call costs 299 copies.
     */
    public void live_dodaj(float elem){    //LILO
        for (int j=0;j<299;j++) {
            live_data[j]=live_data[j+1];
        }
        live_data[299]= elem;
    }

    /**
     * Same shifting as live_dodaj, applied to the average buffer.
     */
    public void average_dodaj(float elem){    //LILO
        for (int j=0;j<299;j++) {
            average[j]=average[j+1];
        }
        average[299]= elem;
    }

    public void playAlarm(){
        // Each call creates a new looping player and points the static field at it, replacing the
        // earlier reference.
        alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        alarm_sound.setLooping(true);
        alarm_sound.start();
    }

    // **************************************** ///
        //DROPBOX///

    private String retrieveAccessToken() {
        // Reads the same preference file as onCreate. Both branches return the stored string, so a
        // missing key gives null.
        SharedPreferences uporabniske_preference = getSharedPreferences("UporabniskeNastavitve", Context.MODE_PRIVATE);
        String accessToken = uporabniske_preference.getString("access-token", null);
        if (accessToken == null) {
            return null;
        } else {
            return accessToken;
        }
    }

    protected void getUserAccount() {

        // With no token there is no client to build, so the method returns before creating the
        // task.
        if (ACCESS_TOKEN == null) {
            return;
        }

        // The client comes from the static token and the task runs asynchronously through execute,
        // so onCreate is not blocked.
        new UserAccountTask(DropboxClient.getClient(ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }
            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }

}
