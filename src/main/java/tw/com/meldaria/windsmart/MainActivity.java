/*
 * Turns incoming wind speed, direction and temperature readings into timed aggregates for the main
 * screen, charts and logs. Readings build up sums and counters held as fields. Several Runnables,
 * each reposting itself on mHandler, drain them on fixed periods: every second for the live view
 * and logging, every 2 s into 300-entry buffers, every minute and every 3 minutes into averages
 * and peaks on the Globalni application object. A 20 s watchdog blanks the display when a sensor
 * goes silent. A window with no readings stores 10000 instead of a measurement, so readers of
 * these series must treat 10000 as a gap.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MainActivity extends Activity {
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int REQUEST_CHECK_SETTINGS = 199;
    private static final int REQUEST_ENABLE_BT = 123456;
    // Prefs
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Static, so these 300 direction entries are shared through the class rather than the
     * instance; vsaki2sekundi appends one per 2 s tick through addDirLogBuffer.
     */
    static int[] dirLogBuff = new int[300];
    public static boolean mLoggedIn;
    public static boolean poskusPovezave;
    public static String ACCESS_TOKEN;

    /**
     * Cleared by mStatusChecker when speed readings stop (WS) or direction readings stop (WD); the
     * low-battery icon is reset only when both are false.
     */
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    AlertDialog alertDialog;

    public static int alarm = 200;

    private GraphicalView mChartView1;
    private GraphicalView mChartView2;
    private GraphicalView mChartView1h;
    private GraphicalView mChartView12h;
    private GraphicalView mChartView24h;

    private GraphicalView mChartView1hs;
    private GraphicalView mChartView12hs;

    private XYMultipleSeriesDataset mDataset1;
    private XYMultipleSeriesDataset mDataset2;
    private XYMultipleSeriesDataset mDataset1h;
    private XYMultipleSeriesDataset mDataset12h;
    private XYMultipleSeriesDataset mDataset24h;

    private XYMultipleSeriesDataset mDataset1hs;
    private XYMultipleSeriesDataset mDataset12hs;

    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer2;
    private XYMultipleSeriesRenderer mRenderer1h;
    private XYMultipleSeriesRenderer mRenderer12h;
    private XYMultipleSeriesRenderer mRenderer24h;

    private XYMultipleSeriesRenderer mRenderer1hs;
    private XYMultipleSeriesRenderer mRenderer12hs;

    /**
     * Public static 300-entry log buffers, each given one value per 2 s tick by vsaki2sekundi,
     * with 10000 appended while no readings arrive.
     */
    public static double[] averSpeedLogBuff = new double[300];
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff = new double[300];
    //Kontrole
    short staraWSadresa;
    short staraWDadresa;
    byte kajPrikazem;
    boolean stara_vrsta_senzorja;
    private boolean vrsta_senzorja;
    /**
     * Delays in milliseconds for the self-reposting runnables: mStatusChecker every 20 s,
     * vsakoMinuto every 60 s, vsake3Minute every 180 s.
     */
    private int mInterval = 20000;
    private int minuta = 60000;
    private int tri_minute = 180000;
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;
    private int stevilo_serij_temp = 1;
    private boolean mScanning;
    /**
     * Every runnable below reposts itself here after running, so once posted it repeats until its
     * callbacks are removed from this handler.
     */
    private Handler mHandler;

    private int scanCount;
    private BluetoothAdapter mBluetoothAdapter;
    private short wdFac;
    private byte wsFac;
    private byte dir_range;
    private byte tempFac;
    private byte SP_unit;
    private byte Avg_int;
    private byte T_unit;
    private short AlarmV;
    private boolean AlarmON;
    private boolean DispAutoOff;
    private int WSadresa;
    private int WDadresa;
    private byte LogDest;
    private short WS_add;
    private short WD_add;
    private boolean LogON;
    private byte kateriGraf;
    public static Logging logging;
    private boolean cloudLive;
    private boolean ActIsRunning;
    Float temp_C;
    Float temp_F;
    /**
     * vsaki2sekundi resets speed2sPeak to -1 after each tick, so a value above -1 means at least
     * one speed sample arrived in the current 2 s window.
     */
    float speed10sPeak;
    float speed2sPeak;
    int vsotaDirection10sAvg;
    int vsotaDirection2sAvg;
    float vsotaSpeed10sAvg;
    float vsotaSpeed2sAvg;
    int stevecDirection10s;
    int stevecDirection2s;
    int stevecSpeed10s;
    int stevecSpeed2s;
    int stevecDirBuffer2s;
    int stevecDirBuffer10s;
    float vsotaTemp5minAvg;
    int stevecTemp5min;
    double vsotaTemp2s;
    int stevecTemp2s;
    /**
     * Start at -1 so the first increment gives 0; vsaki2sekundi then cycles the 10-minute offset
     * through 0, 1, 2, 3, 0 and so on.
     */
    int offsetSmerGraf10min = -1;
    int offsetSmerGraf1h = -1;
    int offsetSmerGraf12h = -1;

    float[] speed10minBufferPeaks = new float[300];
    float[] speed10minBufferAvgs = new float[300];
    int[] direction10minBufferAvgs = new int[300];
    /**
     * dirBuffer2s holds up to 10 direction samples per 2 s window; dirBuffer10s receives one
     * folded result per tick at index stevecDirBuffer10s.
     */
    int[] dirBuffer2s = new int[10];
    int[] dirBuffer10s = new int[100];
    float[] speedAver1minBuffer = new float[6];
    float[] speedPeak1minBuffer = new float[6];
    int stevec10minBufferSpeed;
    int stevec10minBufferDirection;

    /**
     * Set true by mStatusChecker after a silent 20 s; while true, the 2 s tick stores 10000 rather
     * than repeating the previous value.
     */
    boolean speedNiDosega = true;
    boolean dirNiDosega = true;

    float temp24hMin;

    float temp24hMax;

    //popravka wind meterjem
    float hitrost_popravek = 0;
    float temp_popravek = 0;
    int smer_popravek = 0;
    String temp_global_string = "";

    int signal_counter = 0;
    int signal_vsota = 0;
    float smer_od = 0;
    float smer_do = 0;

    boolean al = false;

    float max = 0;
    float avg = 0;
    boolean temp = false;

    // za prikaz na glavnem zaslonu
    int stevec_hitrost = 0;
    int stevec_smer = 0;

    // za graf čez minuto
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0;
    float max_za_graf = 0;

    // za graf čez 3 minute
    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0;
    float max_za_graf_3min = 0;

    /**
     * vsota_temperatur sums one minute of temperatures; vsota_3_temperatur and stevec_3_temperatur
     * collect those minute means until the 3-minute tick.
     */
    float vsota_temperatur = 0;
    int stevec_3_temperatur = 0;
    float vsota_3_temperatur = 0;

    /**
     * Temperature sum used instead when vrsta_senzorja is true, averaged straight over 3 minutes
     * with stevec_prejetih_za_graf_combi.
     */
    float vsota_temperatur_combi = 0;

    String temp_String_C = "";
    String temp_String_F = "";

    int stevilo_meritev_za_avg = 0;
    float[] meritve_za_avg = new float[300 * 2];
    float[] live_data = new float[300];
    float[] average = new float[300];
    float[] izris_povp = new float[300];
    float[] dummy = new float[300];
    float max_za_live = 0;
    float[] dummy10min = new float[300];
    float[] dummy1h = new float[360];
    float[] dummy12h = new float[360];
    float[] dummy24h = new float[288];
    private float zadnja_meritev;
    private float live_meritev;

    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    boolean alarm_aktiviran = false;

    private static MediaPlayer alarm_sound;

    /**
     * Cleared once the first temperature mean has gone to dodajTEMP3 early: at the first minute
     * tick, or at the first 3-minute tick when vrsta_senzorja is true.
     */
    boolean prvaT = true;
    boolean zavrnemBT = false;
    private String podatki;

    String versionDataFromServer = "";
    /**
     * Watchdog that runs every mInterval. It resets the arrival counters, so the next run sees
     * only new readings.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            Globalni mGlobalObj = (Globalni) getApplicationContext();
            TextView textView1 = (TextView) findViewById(R.id.textView1);
            TextView textView2 = (TextView) findViewById(R.id.textView2);
            TextView textView3 = (TextView) findViewById(R.id.orientir);
            TextView textView11 = (TextView) findViewById(R.id.textView11);
            TextView textView12 = (TextView) findViewById(R.id.textView4);
            TextView tempTW = (TextView) findViewById(R.id.textView15);
            TextView temperatura = (TextView) findViewById(R.id.textView5);
            TextView textView8 = (TextView) findViewById(R.id.textView8);

            // No speed reading since the previous check. Blank the speed and temperature fields,
            // publish 10000 as current speed, stop the blink animations, restore the default
            // colour and pause the alarm sound.
            if (stevec_hitrost < 1) {
                speedNiDosega = true;
                mGlobalObj.setCurrHitrost(10000);
                mGlobalObj.setCurrTemp("");
                float meritev = 10000;
                live_meritev = meritev;
                textView2.setText("");
                textView11.setText("-/-");
                temperatura.setText("-/-");
                textView12.setText("-/-");
                tempTW.setText("");
                textView1.setText("-/-");
                textView3.setText("");
                temp_String_C = "";
                temp_String_F = "";
                stevilo_meritev_za_avg = 0;
                zadnja_meritev = 0;
                live_meritev = 10000;

                ImageView signal = (ImageView) findViewById(R.id.signal1);
                // The signal icon is cleared only if direction readings are also missing;
                // otherwise the direction sensor still counts as receiving.
                if (smer_prisotna != true)
                    signal.setImageResource(R.drawable.signal0);
                hitrost_prisotna = false;

                WS_lowbatt = false;

                textView1.clearAnimation();
                textView2.clearAnimation();
                textView1.setTextColor(Color.parseColor("#148fc5"));
                textView2.setTextColor(Color.parseColor("#148fc5"));

                alarm_aktiviran = false;
                if (alarm_sound != null) {
                    alarm_sound.pause();
                }
            } else {
                stevec_hitrost = 0;
                hitrost_prisotna = true;
            }

            // No direction reading since the previous check, so the direction text is blanked and
            // 10000 is published as the current direction.
            if (stevec_smer < 1) {
                dirNiDosega = true;
                textView8.setText("-/-");
                mGlobalObj.setCurrSmer(10000);
                ImageView strela = (ImageView) findViewById(R.id.imageView4);

                // Start and end angles are both 180, the duration is 0 and fillAfter is set, so
                // the arrow turns to 180 degrees about its centre at once and stays there.
                RotateAnimation animacija = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                animacija.setDuration(0);
                animacija.setFillAfter(true);
                strela.startAnimation(animacija);
                smer_prisotna = false;

                WD_lowbatt = false;
            } else {
                stevec_smer = 0;

                smer_prisotna = true;
            }
            if (WS_lowbatt == false && WD_lowbatt == false) {
                ImageView lowBattW = (ImageView) findViewById(R.id.imageView5);
                lowBattW.setImageResource(R.drawable.lowbat0);
            }
            // Repost keeps the watchdog cycle alive; without it the display would never be blanked
            // again.
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    Runnable vsakoMinuto = new Runnable() {
        @Override
        public void run() {
            Globalni mGlobalObj = (Globalni) getApplicationContext();
            float avg2 = 0;
            // With a zero count this float division gives NaN rather than throwing; the NaN is
            // never published because the branch below stores 10000 instead.
            avg2 = vsota_hitrosti_za_graf / (float) stevec_prejetih_za_graf;

            // Rounds to one decimal: for example 12.345 becomes 123.45, rounds to 123 and returns
            // as 12.3.
            float average2 = Math.round(avg2 * 10f) / 10f;

            if (stevec_prejetih_za_graf < 1) {
                mGlobalObj.dodajAVG(10000.0f);
                mGlobalObj.dodajMAX(10000.0f);
            } else {
                mGlobalObj.dodajAVG((float) average2);
                mGlobalObj.dodajMAX(max_za_graf);

                if (vrsta_senzorja == false) {
                    // Adds this minute's mean temperature to the 3-minute collection, e.g. a sum
                    // of 90 over 4 readings adds 22.5.
                    vsota_3_temperatur += (float) vsota_temperatur / (float) stevec_prejetih_za_graf;
                    stevec_3_temperatur++;
                    if (prvaT == true) {
                        mGlobalObj.dodajTEMP3((float) vsota_temperatur / (float) (stevec_prejetih_za_graf));
                        prvaT = false;
                    }
                    // vsota_temperatur is zeroed only in this branch, while the shared count is
                    // zeroed below in every case.
                    vsota_temperatur = 0;
                }
            }

            stevec_prejetih_za_graf = 0;
            vsota_hitrosti_za_graf = 0;
            max_za_graf = 0;

            mHandler.postDelayed(vsakoMinuto, minuta);
        }
    };

    Runnable vsakoSekundo = new Runnable() {
        @Override
        public void run() {
            // Once per second, the latest live value (10000 while speed is missing) is fed to the
            // live and average series and to the icon display.
            live_dodaj(live_meritev);
            average_dodaj(live_meritev);
            logLivePrikazIkon();
            // Per-second logging runs only while local logging or cloud live mode is on.
            if (LogON || cloudLive) {
                logging.vsakoSekundo(MainActivity.this);
            }
            mHandler.postDelayed(vsakoSekundo, 1000);
        }
    };
    Runnable vsake3Minute = new Runnable() {
        @Override
        public void run() {
            Globalni mGlobalObj = (Globalni) getApplicationContext();

            //temperatura
            if(vrsta_senzorja == false) {
                // Publishes the mean of the collected minute means. For example, 22.5, 22.7 and
                // 22.9 give 68.1 / 3 = 22.7, and rounding leaves 22.7.
                if (stevec_3_temperatur < 1)
                    mGlobalObj.dodajTEMP3((float) 10000.0f);
                else
                    mGlobalObj.dodajTEMP3((float) Math.round((vsota_3_temperatur / stevec_3_temperatur) * 10f) / 10f);
            }else {
                // When vrsta_senzorja is true, temperatures are averaged straight over the
                // 3-minute window from the combi sum and count, which are zeroed afterwards.
                vsota_3_temperatur += (float) vsota_temperatur_combi / (float) stevec_prejetih_za_graf_combi;
                if (prvaT == true) {
                    mGlobalObj.dodajTEMP3((float) vsota_temperatur_combi / (float) (stevec_prejetih_za_graf_combi));
                    prvaT = false;
                }
                if (stevec_prejetih_za_graf_combi < 1)
                    mGlobalObj.dodajTEMP3((float) 10000.0f);
                else
                    mGlobalObj.dodajTEMP3((float) Math.round((vsota_temperatur_combi / stevec_prejetih_za_graf_combi) * 10f) / 10f);
                vsota_temperatur_combi = 0;
                stevec_prejetih_za_graf_combi = 0;
            }
            // Both temperature collections restart for the next 3-minute window whichever sensor
            // branch ran.
            stevec_3_temperatur = 0;
            vsota_3_temperatur = 0;

            //hitrost
            float avg3 = 0;
            // Same mean, one-decimal rounding and 10000-for-empty rule as vsakoMinuto, published
            // to the 12-hour series through dodajAVG12 and dodajMAX12.
            avg3 = vsota_hitrosti_za_graf_3min / (float) stevec_prejetih_za_graf_3min;
            float average3 = Math.round(avg3 * 10f) / 10f;

            if (stevec_prejetih_za_graf_3min < 1) {
                mGlobalObj.dodajAVG12(10000.0f);
                mGlobalObj.dodajMAX12(10000.0f);
            } else {
                mGlobalObj.dodajAVG12((float) average3);
                mGlobalObj.dodajMAX12(max_za_graf_3min);
            }

            stevec_prejetih_za_graf_3min = 0;
            vsota_hitrosti_za_graf_3min = 0;
            max_za_graf_3min = 0;

            mHandler.postDelayed(vsake3Minute, tri_minute);
        }
    };
    Runnable vsaki2sekundi = new Runnable() {
        @Override
        public void run() {
            Globalni mGlobalObj = (Globalni) getApplicationContext();
            // Three cases recur below. With samples in the window, the window value is stored.
            // With none while the sensor is live, the value at index 299, the last slot of the
            // 300-entry buffers, is stored again. With the sensor flagged silent, 10000 is stored.
            if (speed2sPeak > -1 && speedNiDosega == false) {
                mGlobalObj.addSpeed10minPeak(speed2sPeak);
                addBufferPeak(speed2sPeak);
                addPeakSpeedLogBuffer(speed2sPeak);
            } else if (speed2sPeak < 0 && speedNiDosega == false) {
                mGlobalObj.addSpeed10minPeak(mGlobalObj.getSpeed10minPeak(299));
                addBufferPeak(getBufferPeak(299));
                addPeakSpeedLogBuffer(getPeakSpeedLogBuffer(299));
            } else {
                mGlobalObj.addSpeed10minPeak(10000.0f);
                addBufferPeak(10000.0f);
                addPeakSpeedLogBuffer(10000);
            }
            // Temperature for the 2 s log is the mean of the window's samples, e.g. 45.0 over 2
            // samples gives 22.5.
            if (stevecTemp2s > 0 && speedNiDosega == false) {
                addTempLogBuffer((double)vsotaTemp2s / (double)stevecTemp2s);
            } else if (stevecTemp2s < 1 && speedNiDosega == false) {
                addTempLogBuffer(getTempLogBuffer(299));
            } else {
                addTempLogBuffer(10000.0);
            }
            // Direction samples are folded left to right through povpSmer: with samples a, b and c
            // the result is povpSmer(povpSmer(a, b), c); with one sample it is that sample.
            if (stevecDirBuffer2s > 0 && dirNiDosega == false) {
                int sm = dirBuffer2s[0];
                for (int i = 0; i < stevecDirBuffer2s - 1; i++) {
                    sm = povpSmer(sm, dirBuffer2s[i + 1]);
                }
                mGlobalObj.addDirection10minAvg(sm);
            } else if (stevecDirBuffer2s == 0 && dirNiDosega == false) {
                mGlobalObj.addDirection10minAvg(mGlobalObj.getDirection10minAvg(299));
            } else {
                mGlobalObj.addDirection10minAvg(10000);
            }

            if (stevecSpeed2s > 0 && speedNiDosega == false) {
                addBufferAvg(vsotaSpeed2sAvg / (float)stevecSpeed2s);
                addAverSpeedLogBuffer(vsotaSpeed2sAvg / (float)stevecSpeed2s);
            } else if (stevecSpeed2s == 0 && speedNiDosega == false) {
                addBufferAvg(getBufferAvg(299));
                addAverSpeedLogBuffer(getAverSpeedLogBuffer(299));
            } else {
                addBufferAvg(10000);
                addAverSpeedLogBuffer(10000);
            }

            // The same fold is computed again to fill the local direction buffer, the 10 s buffer
            // and the direction log.
            if (stevecDirBuffer2s > 0 && dirNiDosega == false) {
                int sm = dirBuffer2s[0];
                for (int i = 0; i < stevecDirBuffer2s - 1; i++) {
                    sm = povpSmer(sm, dirBuffer2s[i + 1]);
                }
                addBufferDir(sm);
                // Writes at the current 10 s slot; the index advances once per tick after the
                // branch.
                dirBuffer10s[stevecDirBuffer10s] = sm;
                addDirLogBuffer(sm);
            } else if (stevecDirBuffer2s == 0 && dirNiDosega == false) {
                addBufferDir(getBufferDir(299));
                dirBuffer10s[stevecDirBuffer10s] = getBufferDir(299);
                addDirLogBuffer(getDirLogBuffer(299));
            } else {
                addBufferDir(10000);
                dirBuffer10s[stevecDirBuffer10s] = 10000;
                addDirLogBuffer(10000);
            }
            stevecDirBuffer10s++;
            //reset stevca
            speed2sPeak = -1.0f;
            vsotaSpeed2sAvg = 0;
            stevecSpeed2s = 0;
            stevecDirBuffer2s = 0;
            vsotaTemp2s = 0;
            stevecTemp2s = 0;

            // Counts 0, 1, 2, 3 and wraps to 0, publishing the phase through setOffset10min every
            // 2 s.
            if (offsetSmerGraf10min < 3) {
                offsetSmerGraf10min++;
            } else {
                offsetSmerGraf10min = 0;
            }
            mGlobalObj.setOffset10min(offsetSmerGraf10min);

            // Repost every 2 s, so the 300-entry buffers cover 600 s of readings.
            mHandler.postDelayed(vsaki2sekundi, 2000);
        }
    };
}
