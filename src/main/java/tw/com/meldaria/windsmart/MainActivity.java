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
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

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
            TextView textView4 = (TextView) findViewById(R.id.textView4);
            TextView tempTW = (TextView) findViewById(R.id.textView15);
            TextView tAvg = (TextView) findViewById(R.id.textView5);
            TextView textView8 = (TextView) findViewById(R.id.textView8);

            // No speed reading since the previous check. Blank the speed and temperature fields,
            // publish 10000 as current speed, stop the blink animations, restore the default
            // colour and pause the alarm sound.
            if (stevec_hitrost < 1) {
                speedNiDosega = true;
                mGlobalObj.setCurrHitrost(10000);
                mGlobalObj.setCurrTemp("");
                textView2.setText("");
                textView11.setText("-/-");
                tAvg.setText("-/-");
                textView4.setText("-/-");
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
                mGlobalObj.dodajAVG(average2);
                mGlobalObj.dodajMAX(max_za_graf);

                if (vrsta_senzorja == false) {
                    // Adds this minute's mean temperature to the 3-minute collection, e.g. a sum
                    // of 90 over 4 readings adds 22.5.
                    vsota_3_temperatur += vsota_temperatur / (float) stevec_prejetih_za_graf;
                    stevec_3_temperatur++;
                    if (prvaT == true) {
                        mGlobalObj.dodajTEMP3(vsota_temperatur / (float) stevec_prejetih_za_graf);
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
                    mGlobalObj.dodajTEMP3(10000.0f);
                else
                    mGlobalObj.dodajTEMP3((float) Math.round((vsota_3_temperatur / stevec_3_temperatur) * 10f) / 10f);
            }else {
                // When vrsta_senzorja is true, temperatures are averaged straight over the
                // 3-minute window from the combi sum and count, which are zeroed afterwards.
                vsota_3_temperatur += vsota_temperatur_combi / (float) stevec_prejetih_za_graf_combi;
                if (prvaT == true) {
                    mGlobalObj.dodajTEMP3(vsota_temperatur_combi / (float) stevec_prejetih_za_graf_combi);
                    prvaT = false;
                }
                if (stevec_prejetih_za_graf_combi < 1)
                    mGlobalObj.dodajTEMP3(10000.0f);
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
                mGlobalObj.dodajAVG12(average3);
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
                addTempLogBuffer(vsotaTemp2s / (double)stevecTemp2s);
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

    /*
     * Collects wind speed, wind direction and temperature samples into rolling buffers and pushes
     * summarised values into the application context, cast to Globalni, for graphs covering 1 hour, 12
     * hours and 24 hours. Self-rescheduling Runnables on mHandler do the work at fixed periods: every
     * 10 s for the 1-hour series, every 2 min for the 12-hour series and every 5 min for temperature
     * and BLE restarts. Separate 500 ms Runnables redraw the graphs. Raw data comes from the BLE scan
     * callback, which hex-encodes each scan record into podatki on the UI thread. The value 10000
     * marks a missing value throughout.
     */
	/**
	 * Marks every log slot as missing with 10000 and clears the 2 s temperature sum and count, so
	 * the next average starts from nothing.
	 */
	public void resetirajVseZaLog() {
		for (int i = 0; i < 300; i++) {
			averSpeedLogBuff[i] = 10000;
			peakSpeedLogBuff[i] = 10000;
			tempLogBuff[i] = 10000;
			dirLogBuff[i] = 10000;
		}
		vsotaTemp2s = 0;
		stevecTemp2s = 0;
	}

	/**
	 * Clears the speed and temperature accumulators. Peaks reset to -1, meaning no sample yet. The
	 * 24 h minimum resets to 100 and the maximum to -100.
	 */
	public void resetirajVseZaGrafeHitrost() {
		speed2sPeak = -1;
		vsotaSpeed2sAvg = 0;
		stevecSpeed2s = 0;
		speed10sPeak = -1;
		vsotaSpeed10sAvg = 0;
		stevecSpeed10s = 0;
		for (int i = 0; i < 6; i++) {
			speedAver1minBuffer[i] = 10000;
			speedPeak1minBuffer[i] = 10000;
		}
		for (int i = 0; i < 300; i++) {
			speed10minBufferPeaks[i] = 10000;
			speed10minBufferAvgs[i] = 10000;
		}
		stevec10minBufferSpeed = 0;

		vsotaTemp5minAvg = 0;
		stevecTemp5min = 0;
		temp24hMin = 100;
		temp24hMax = -100;

	}

	/**
	 * Clears the direction accumulators and fills the 2 s, 10 s and 10 min direction buffers with
	 * the 10000 sentinel.
	 */
	public void resetirajVseZaGrafeSmer() {
		vsotaDirection2sAvg = 0;
		stevecDirection2s = 0;
		vsotaDirection10sAvg = 0;
		stevecDirection10s = 0;
		stevecDirBuffer2s = 0;
		stevecDirBuffer10s = 0;
		for (int i = 0; i < 10; i++) dirBuffer2s[i] = 10000;
		for (int i = 0; i < 100; i++) dirBuffer10s[i] = 10000;
		for (int i = 0; i < 300; i++) direction10minBufferAvgs[i] = 10000;
		stevec10minBufferDirection = 0;

	}

	/**
	 * Shifts the 600-slot window left by one on every call, dropping index 0 and writing the
	 * newest value at 599. Each call costs 599 copies.
	 */
	public void dodajAVG_mer(float val) {
		for (int i = 0; i < 599; i++) meritve_za_avg[i] = meritve_za_avg[i + 1];
		meritve_za_avg[599] = val;
	}

	/**
	 * Each run closes one 10 s window. It pushes that window's peak and average into the 6-slot
	 * one-minute buffers, then appends a one-minute summary to the 1-hour series in Globalni. When
	 * a window had no sample but data has arrived before, the previous value is repeated. Before
	 * any data has arrived, 10000 is stored.
	 */
	Runnable vsakih10sekund = new Runnable() {
		@Override
		public void run() {
			Globalni gA = (Globalni) getApplicationContext();

			// speed10sPeak stays at -1 when no sample arrived in the last 10 s. In that case slot
			// 5 of the minute buffer is reused instead.
			if ((speed10sPeak > -1) && (!speedNiDosega)) addSpeedPeak1minBuffer(speed10sPeak);
			else if ((speed10sPeak < 0) && (!speedNiDosega))
				addSpeedPeak1minBuffer(getSpeedPeak1minBuffer(5));
			else addSpeedPeak1minBuffer(10000);

			// Takes the largest non-sentinel entry. For {10000, 3.2, 4.1, 10000, 2.0, 5.0} this
			// gives peak1min = 5.0. If every entry is 10000, it stays at -1 and the last 1-hour
			// value, index 359, is repeated.
			float peak1min = -1;
			for (int i = 0; i < speedPeak1minBuffer.length; i++)
				if ((speedPeak1minBuffer[i] != 10000) && (speedPeak1minBuffer[i] > peak1min)) peak1min = speedPeak1minBuffer[i];

			if ((peak1min > -1) && (!speedNiDosega)) gA.addSpeed1hPeak(peak1min);
			else if ((peak1min < 0) && (!speedNiDosega))
				gA.addSpeed1hPeak(gA.getSpeed1hPeak(359));
			else gA.addSpeed1hPeak(10000);


			if ((stevecSpeed10s > 0) && (!speedNiDosega)) addSpeedAver1minBuffer(vsotaSpeed10sAvg / stevecSpeed10s);
			else if ((stevecSpeed10s == 0) && (!speedNiDosega)) addSpeedAver1minBuffer(getSpeedAver1minBuffer(5));
			else addSpeedAver1minBuffer(10000);

			// Averages only the entries that are not sentinels. For {2, 4, 10000, 10000, 10000,
			// 10000} this gives 6 / 2 = 3.
			float avg1min = 0;
			float stevecAvg1min = 0;
			for (int i = 0; i < speedAver1minBuffer.length; i++) {
				if (speedAver1minBuffer[i] != 10000) {
					avg1min = avg1min + speedAver1minBuffer[i];
					stevecAvg1min = stevecAvg1min + 1;
				}
			}
			if ((stevecAvg1min > 0) && (!speedNiDosega)) gA.addSpeed1hAvg(avg1min / stevecAvg1min);
			else if ((stevecAvg1min == 0) && (!speedNiDosega)) gA.addSpeed1hAvg(gA.getSpeed1hAvg(359));
			else gA.addSpeed1hAvg(10000);


			// Folds the collected directions pairwise through povpSmer, starting from index 0,
			// rather than summing them.
			if ((stevecDirBuffer10s > 0) && (!dirNiDosega)) {
				int povp1min = dirBuffer10s[0];
				for (int i = 0; i < stevecDirBuffer10s - 1; i++) povp1min = povpSmer(povp1min, dirBuffer10s[i + 1]);
				gA.addDirection1hAvg(povp1min);
			}
			else if ((stevecDirBuffer10s == 0) && (!dirNiDosega)) gA.addDirection1hAvg(gA.getDirection1hAvg(359));
			else gA.addDirection1hAvg(10000);


			// Resets the 10 s accumulators so the next window starts empty. This must happen after
			// the values above have been published.
			speed10sPeak = -1;
			vsotaSpeed10sAvg = 0;
			stevecSpeed10s = 0;
			vsotaDirection10sAvg = 0;
			stevecDirection10s = 0;
			stevecDirBuffer10s = 0;
			// Cycles the graph offset through 0, 1, 2, 3, 0. The first run moves it from -1 to 0.
			if (offsetSmerGraf1h < 3) offsetSmerGraf1h++;
			else offsetSmerGraf1h = 0;
			gA.setOffset1h(offsetSmerGraf1h);

			// Reschedules itself. Posting this Runnable more than once would run it at a multiple
			// of the intended rate.
			mHandler.postDelayed(vsakih10sekund, 10000);
		}
	};


	/**
	 * Computes the 12-hour series every 120 s from the 300-slot 10 min buffers.
	 */
	Runnable vsaki2minuti = new Runnable() {
		@Override
		public void run() {
			Globalni gA = (Globalni) getApplicationContext();

			int st1 = 0, st2 = 0, st4 = 0;
			float speedPeak10minZa12h = 0;

			// Scans only the last 60 slots, 240 to 299. st1 counts each time a new maximum is
			// reached, so the peak is published only if at least one non-sentinel value was seen.
			for (int i = 240; i < speed10minBufferPeaks.length; i++)
				if ((speed10minBufferPeaks[i] != 10000) && (speed10minBufferPeaks[i] >= speedPeak10minZa12h)) {
					speedPeak10minZa12h = speed10minBufferPeaks[i];
					st1++;
				}


			float avgSpeed12h1 = 0;
			for (int i = 0; i < speed10minBufferAvgs.length; i++)
				if (speed10minBufferAvgs[i] != 10000) {
					avgSpeed12h1 = avgSpeed12h1 + speed10minBufferAvgs[i];
					st2++;
				}


			// Folds only the valid directions, oldest first, starting from the first one.
			int avgDir1 = 10000;
			for (int i = 0; i < direction10minBufferAvgs.length; i++) {
				if (direction10minBufferAvgs[i] != 10000) {
					avgDir1 = avgDir1 == 10000 ? direction10minBufferAvgs[i] : povpSmer(avgDir1, direction10minBufferAvgs[i]);
					st4++;
				}
			}

			// Each series gets the 10000 sentinel when its counter is zero.
			if (st1 > 0) gA.addSpeed12hPeak(speedPeak10minZa12h);
			else gA.addSpeed12hPeak(10000);
			if (st2 > 0) gA.addSpeed12hAvg(avgSpeed12h1 / st2);
			else gA.addSpeed12hAvg(10000);
			if (st4 > 0) gA.addDirection12hAvg(Math.round(avgDir1));
			else gA.addDirection12hAvg(10000);


			if (offsetSmerGraf12h < 3) offsetSmerGraf12h++;
			else offsetSmerGraf12h = 0;
			gA.setOffset12h(offsetSmerGraf12h);

			mHandler.postDelayed(vsaki2minuti, 120000);

		}
	};


	/**
	 * Every 300 s, publishes the temperature average, minimum and maximum for the 5 min window, or
	 * sentinels if there were no samples. It then resets them and re-runs the BLE check, init and
	 * scan.
	 */
	Runnable vsakih5minut = new Runnable() {

		@Override
		public void run() {
			Globalni gA = (Globalni) getApplicationContext();

			if (stevecTemp5min > 0) {
				gA.addTemperature24hAvg(vsotaTemp5minAvg / stevecTemp5min);
				gA.addTemperature24hMin(temp24hMin);
				gA.addTemperature24hMax(temp24hMax);
			}
			else {
				gA.addTemperature24hAvg(10000);
				gA.addTemperature24hMin(10000);
				gA.addTemperature24hMax(10000);
			}

			// These resets must follow the publishing above so each 5 min point covers only its
			// own window.
			temp24hMin = 100;
			temp24hMax = -100;
			vsotaTemp5minAvg = 0;
			stevecTemp5min = 0;

			// When Bluetooth is available, the BLE setup chain runs in the order checkBLE, init,
			// then enableBLE. startScan runs only if enableBLE returns true.
			if (isBluetoothAvailable(MainActivity.this)) {
				checkBLE();
				init();
				if (enableBLE())
					startScan(false);
			}

			if ((!zavrnemBT) && (!isBluetoothAvailable(MainActivity.this))) {
				checkBLE();
				init();
				if (enableBLE()) {
					startScan(false);
					zavrnemBT = false;
				} else
					zavrnemBT = true;
			}

			mHandler.postDelayed(vsakih5minut, 300000);

		}
	};


	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// onLeScan can arrive off the main thread, so the fields and NewDataReceived are
			// updated through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scanCount += 1;
					String l1 = getCtx()
							+ "\nLeScanCallback.onLeScan stopLeScan run "
							+ scanCount + "\nDevice:" + device + "\nRssi:"
							+ rssi + "\nScanRecord:" + HexBin.encode(scanRecord);

					// Keeps the hex form of the latest scan record in podatki, overwriting the
					// previous one.
					podatki = HexBin.encode(scanRecord);
					NewDataReceived(l1);
				}
			});
		}
	};

	/**
	 * The four drawing Runnables each repaint their graphs and repost themselves every 500 ms
	 * until the handler stops them.
	 */
	Runnable izris10min = new Runnable() {
		@Override
		public void run() {

			hitrost10min();
			smer10min();
			mHandler.postDelayed(izris10min, 500);
		}
	};

	Runnable izris1h = new Runnable() {
		@Override
		public void run() {

			hitrost1h();
			smer1h();
			mHandler.postDelayed(izris1h, 500);
		}
	};

	Runnable izris12h = new Runnable() {
		@Override
		public void run() {

			hitrost12h();
			smer12h();
			mHandler.postDelayed(izris12h, 500);
		}
	};

	Runnable izris24h = new Runnable() {
		@Override
		public void run() {

			temp24h();
			mHandler.postDelayed(izris24h, 500);
		}
	};


	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font handling applies to this activity's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds a low-power location request with a 1 hour interval and a 30 minute fastest interval.
	 * Play services then checks whether the device settings satisfy it. setAlwaysShow asks for the
	 * settings dialog to be shown whenever a resolution is needed.
	 */
	private void displayLocationSettingsRequest(Context context) {
		final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		locationRequest.setInterval(3600000);
		locationRequest.setFastestInterval(30 * 60 * 1000);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				// The check is done, so the client that ran it is let go.
				googleApiClient.disconnect();
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						break;
					// The settings can be fixed by the user, so the resolution dialog is started.
					// Its outcome returns to this activity with REQUEST_CHECK_SETTINGS.
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							Toast.makeText(MainActivity.this,R.string.textLocAccess, Toast.LENGTH_LONG).show();
							status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
						}
						break;
				}
			}
		});
	}

	/**
	 * Asks at runtime, on API 23 and later, for coarse location, which Android requires there for
	 * BLE scan results. Write-storage permission is requested only when logging is on with LogDest
	 * 0. The location-settings check runs on API 21 and later.
	 */
	public void androidMdovoljenja() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
							PERMISSION_REQUEST_COARSE_LOCATION);
				}
			if ((LogON)&&(LogDest == 0)&&(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) displayLocationSettingsRequest(this);
	}

    /*
     * Main screen of a wind display: it starts the background service, reads the saved sensor
     * settings, holds a wake lock and wires gestures on the readout and graph panels. The max readout
     * resets on a long press or a double tap, and the alarm mutes from three views. Two 300-slot float
     * buffers take new samples through live_dodaj and average_dodaj, newest last. The four graph
     * panels swipe through each other in a ring and open full-screen graphs on a tap.
     */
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
        SharedPreferences uporabniske_nastavitve = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored int is cast down, so out-of-range values wrap, for example 70000 becomes 4464
        // as a short. Missing keys give 0, and false for the sensor type.
        staraWSadresa = (short)uporabniske_nastavitve.getInt("WS_add", 0);
        staraWDadresa = (short)uporabniske_nastavitve.getInt("WD_add", 0);
        stara_vrsta_senzorja = uporabniske_nastavitve.getBoolean("vrsta_senzorja", false);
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
        Globalni mGlobalObj = (Globalni)getApplicationContext();
        mGlobalObj.reset_hitrost();
        mGlobalObj.reset_smer();
        mGlobalObj.reset1();

        // Created on the main thread during onCreate, so runnables posted to it run on the UI
        // thread. It is assigned just before startRepeatingTask.
        mHandler = new Handler();
        startRepeatingTask();

        izrisujgrafe();
        // The buffers are filled after izrisujgrafe and startRepeatingTask have already been
        // called in this method. The two shift buffers start at 10000.0 in every slot, and
        // izris_povp and the dummy arrays start at 0.
        for (int i = 0; i < live_data.length; i++){
            live_data[i] = 10000.0f;
        }
        for (int i = 0; i < average.length; i++){
            average[i] = 10000.0f;
            izris_povp[i] = 0.0f;
        }
        for (int i = 0; i < dummy.length; i++){
            dummy[i] = 0.0f;
        }
        for (int i = 0; i < dummy10min.length; i++){
            dummy10min[i] = 0.0f;
        }
        for (int i = 0; i < dummy1h.length; i++){
            dummy1h[i] = 0.0f;
        }
        for (int i = 0; i < dummy12h.length; i++){
            dummy12h[i] = 0.0f;
        }
        for (int i = 0; i < dummy24h.length; i++){
            dummy24h[i] = 0.0f;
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
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("kateri_graf", 0).commit();
                Intent i = new Intent(MainActivity.this, GraphsActivity.class);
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
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("kateri_graf", 1).commit();
                Intent i = new Intent(MainActivity.this, GraphsActivity.class);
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
        // Each call releases the earlier player, then creates a new looping player and points the
        // static field at it.
        if (alarm_sound != null) {
            alarm_sound.release();
        }
        alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        alarm_sound.setLooping(true);
        alarm_sound.start();
    }

    // **************************************** ///
        //DROPBOX///

    private String retrieveAccessToken() {
        // Reads the same preference file as onCreate. Both branches return the stored string, so a
        // missing key gives null.
        SharedPreferences uporabniske_preference = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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

    /*
     * Drives the main wind-meter screen. On every resume it reloads user settings from the
     * UporabniskeNastavitve preferences, starts Bluetooth LE scanning, and redraws temperature,
     * max/average speed, alarm state, the direction dial style and the graphs in the chosen units. The
     * fields hold running statistics and graph buffers, which are wiped whenever the saved speed or
     * direction sensor address, or the sensor type, differs from the values remembered at the previous
     * resume. The selected full-screen graph survives pause and resume through the Globalni
     * application object. onDestroy stops the alarm sound, timers, wake lock, background service and
     * scanning, then saves the sensor type.
     */
	@Override
	protected void onResume() {

		super.onResume();

		// The defaults matter on first run: wsFac 30 and tempFac 6 give zero correction,
		// DispAutoOff starts as true and vrsta_senzorja as false.
		SharedPreferences UpNastavitve = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		WS_add = (short) UpNastavitve.getInt("WS_add", 0);
		WD_add = (short) UpNastavitve.getInt("WD_add", 0);
		SP_unit = (byte) UpNastavitve.getInt("SP_unit", 0);
		T_unit = (byte) UpNastavitve.getInt("T_unit", 0);
		Avg_int = (byte) UpNastavitve.getInt("Avg_int", 0);
		AlarmON = UpNastavitve.getBoolean("AlarmON", false);
		LogON = UpNastavitve.getBoolean("LogON", false);
		cloudLive = UpNastavitve.getBoolean("cloudLive", false);
		LogDest = (byte) UpNastavitve.getInt("LogDest", 0);
		AlarmV = (short) UpNastavitve.getInt("AlarmV", 0);
		DispAutoOff = UpNastavitve.getBoolean("DispAutoOff", true);
		vrsta_senzorja = UpNastavitve.getBoolean("vrsta_senzorja", false);
		dir_range = (byte) UpNastavitve.getInt("dir_range", 0);
		wsFac = (byte) UpNastavitve.getInt("wsFac", 30);
		wdFac = (short) UpNastavitve.getInt("wdFac", 0);
		tempFac = (byte) UpNastavitve.getInt("tempFac", 6);

		androidMdovoljenja();
		ACCESS_TOKEN = retrieveAccessToken();
		getUserAccount();
		ActIsRunning = true;

		// Scanning starts only if enableBLE() reports success. On every resume the scan is
		// requested again with startScan(false).
		if (isBluetoothAvailable(this)) {
			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
			}

		}
		// Runs only while Bluetooth is unavailable and no attempt has been made since the last
		// onStop, so the enable prompt is not repeated on each resume.
		if (!zavrnemBT && !isBluetoothAvailable(this)) {

			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
				zavrnemBT = false;
			}
			zavrnemBT = true;
		}

		ImageView alarmIcon = (ImageView) findViewById(R.id.imageView2);
		TextView jedMax = (TextView) findViewById(R.id.textView3);
		TextView maxText = (TextView) findViewById(R.id.textView9);
		TextView avgText = (TextView) findViewById(R.id.textView5);
		TextView alarmText1 = (TextView) findViewById(R.id.textView1);
		TextView alarmText2 = (TextView) findViewById(R.id.textView2);
		TextView jedTemp = (TextView) findViewById(R.id.textView6);
		TextView tempText = (TextView) findViewById(R.id.textView4);
		TextView smerText = (TextView) findViewById(R.id.textView15);
		RelativeLayout stil1 = (RelativeLayout) findViewById(R.id.vetrna_roza);

		if (T_unit == 0) {
			jedTemp.setText("°C");
			// A string of length 0 or 1 counts as no reading. If only the other unit has a value,
			// it is converted instead. temp_F and temp_C are Float and are unboxed here, so each
			// must be non-null whenever its string holds a reading.
			if (temp_String_C.length() > 1) {
				PrikaziTemp(temp_String_C);
			} else if (temp_String_F.length() > 1) {
				// Fahrenheit to Celsius, for example 68 gives (68 - 32) / 1.8 = 20.0.
				// String.format follows the default locale, so a comma decimal separator is turned
				// back into a dot.
				PrikaziTemp(String.format("%.1f", (temp_F - 32) / 1.8).replace(',', '.'));
			} else {
				tempText.setText("-/-");
				smerText.setText("");
			}

		} else if (T_unit == 1) {
			jedTemp.setText("°F");
			if (temp_String_F.length() > 1) {
				PrikaziTemp(temp_String_F);
			} else if (temp_String_C.length() > 1) {
				// Celsius to Fahrenheit, for example 20 gives 1.8 × 20 + 32 = 68.0.
				PrikaziTemp(String.format("%.1f", 1.8 * temp_C + 32).replace(',', '.'));
			} else {
				tempText.setText("-/-");
				smerText.setText("");
			}
		}

		// ------------------------Alarm...

		if (AlarmON && ActIsRunning) {

			// The alarm is judged only while the speed sensor and sensor type are unchanged,
			// because a change means zadnja_meritev belongs to the previous sensor.
			if (staraWSadresa == WS_add && stara_vrsta_senzorja == vrsta_senzorja) {

				if (zadnja_meritev >= AlarmV) {

					alarmText1.setTextColor(Color.parseColor("#e91414"));
					alarmText2.setTextColor(Color.parseColor("#e91414"));
					Animation alpha = new AlphaAnimation(0.0f, 1.0f);
					alpha.setDuration(400);
					alpha.setStartOffset(150);
					alpha.setRepeatMode(Animation.REVERSE);
					alpha.setRepeatCount(Animation.INFINITE);
					alarmText1.startAnimation(alpha);
					alarmText2.startAnimation(alpha);

					if (!alarm_aktiviran) {
						playAlarm();
					}
					alarm_aktiviran = true;
				}
			}
		}

		// Any of these conditions turns the alarm display back to its normal colour and stops the
		// flashing. The shared sound is paused only if the alarm was active, and the flag is then
		// cleared.
		if (!AlarmON || zadnja_meritev < AlarmV || staraWSadresa != WS_add
				|| stara_vrsta_senzorja != vrsta_senzorja) {
			alarmText1.setTextColor(Color.parseColor("#148fc5"));
			alarmText2.setTextColor(Color.parseColor("#148fc5"));
			alarmText1.clearAnimation();
			alarmText2.clearAnimation();

			if (alarm_aktiviran && alarm_sound != null) {
				alarm_sound.pause();
			}

			alarm_aktiviran = false;
		}

		// A new speed sensor address or sensor type invalidates every statistic, counter,
		// temperature string and speed buffer. staraWSadresa is updated here so the reset happens
		// once per change.
		if (staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja) {

			resetirajVseZaGrafeHitrost();
			resetirajVseZaLog();

			staraWSadresa = WS_add;
			avg = 0;
			max = 0;
			stevilo_meritev_za_avg = 0;
			max_za_live = 0;
			vsota_temperatur = 0;
			vsota_hitrosti_za_graf = 0;
			stevec_prejetih_za_graf = 0;
			stevec_prejetih_za_graf_combi = 0;
			vsota_temperatur_combi = 0;
			stevec_prejetih_za_graf_3min = 0;
			tempText.setText("-/-");
			smerText.setText("");
			temp_String_C = "";
			temp_String_F = "";
			prvaT = true;
			ni_podatka();

			((Globalni) getApplicationContext()).reset_hitrost();

			for (int k = 0; k < live_data.length; k++) {
				live_data[k] = 10000;
				izris_povp[k] = 0;
				average[k] = 10000;
			}
			for (int l = 0; l < meritve_za_avg.length; l++) {
				meritve_za_avg[l] = 0;
			}
			live_meritev = 10000;

		}
		// Direction data is reset independently of speed. It still sees the old
		// stara_vrsta_senzorja because that field is only updated on the next line.
		if (staraWDadresa != WD_add || stara_vrsta_senzorja != vrsta_senzorja) {
			resetirajVseZaGrafeSmer();
			resetirajVseZaLog();
			staraWDadresa = WD_add;
			((Globalni) getApplicationContext()).reset_smer();
		}
		// This must follow both comparisons above; moving it earlier would hide a sensor-type
		// change from them.
		stara_vrsta_senzorja = vrsta_senzorja;
		if (WD_add < 1 && !vrsta_senzorja) { // v vrstnem redu: ce nimas
												// nastavljenega senzorja naj se
												// zadnji smer prikaza kot JUG
			TextView tekstSmer = (TextView) findViewById(R.id.textView8);
			tekstSmer.setText("-/-");

			ImageView smerIndikator = (ImageView) findViewById(R.id.imageView4);
			// A rotation from 180 to 180 degrees around the view centre, with zero duration and
			// fillAfter, leaves the indicator fixed at 180 degrees.
			RotateAnimation smerSmesica = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			smerSmesica.setDuration(0);
			smerSmesica.setFillAfter(true);
			smerIndikator.startAnimation(smerSmesica);

		}

		LinearLayout graf10m = (LinearLayout) findViewById(R.id.graph10min);
		LinearLayout smer10m = (LinearLayout) findViewById(R.id.smer10min);
		LinearLayout graf1h = (LinearLayout) findViewById(R.id.graph1h);
		LinearLayout smer1h = (LinearLayout) findViewById(R.id.smer1h);
		LinearLayout graf12h = (LinearLayout) findViewById(R.id.graph12h);
		LinearLayout smer12h = (LinearLayout) findViewById(R.id.smer12h);

		TextView hitLabela = (TextView) findViewById(R.id.textView3aa);
		TextView hitVrednost = (TextView) findViewById(R.id.textView4aa);
		TextView hitJed = (TextView) findViewById(R.id.textView28);

		TextView hitLabela1h = (TextView) findViewById(R.id.textView3ab);
		TextView hitVrednost1h = (TextView) findViewById(R.id.textView4ab);
		TextView hitJed1h = (TextView) findViewById(R.id.textView28a);

		TextView hitLabela12h = (TextView) findViewById(R.id.textView3ac);
		TextView hitVrednost12h = (TextView) findViewById(R.id.textView4ac);
		TextView hitJed12h = (TextView) findViewById(R.id.textView28c);

		graf10m.setVisibility(View.VISIBLE);
		smer10m.setVisibility(View.VISIBLE);
		graf1h.setVisibility(View.VISIBLE);
		smer1h.setVisibility(View.VISIBLE);
		graf12h.setVisibility(View.VISIBLE);
		smer12h.setVisibility(View.VISIBLE);

		hitLabela.setVisibility(View.VISIBLE);
		hitVrednost.setVisibility(View.VISIBLE);
		hitJed.setVisibility(View.VISIBLE);

		hitLabela1h.setVisibility(View.VISIBLE);
		hitVrednost1h.setVisibility(View.VISIBLE);
		hitJed1h.setVisibility(View.VISIBLE);

		hitLabela12h.setVisibility(View.VISIBLE);
		hitVrednost12h.setVisibility(View.VISIBLE);
		hitJed12h.setVisibility(View.VISIBLE);

		// When DispAutoOff is true the window keeps the screen on; when it is false the flag is
		// cleared.
		if (!DispAutoOff) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (AlarmON) {
			alarmIcon.setImageResource(R.drawable.alarm1);
		} else if (!AlarmON) {
			alarmIcon.setImageResource(R.drawable.alarm0);
		}

		logLivePrikazIkon();

		izracunAVG();

		// max and avg are stored in m/s and converted only for display. For example, 5 m/s shows
		// as 18.0 km/h (×3.6), 9.7 kt (×1.94) or 11.2 mph (×2.24). An SP_unit outside 0–3 leaves
		// the texts unchanged.
		switch (SP_unit) { // hitrost enote
		case 0:
			maxText.setText(String.format("%.1f", max).replace(',', '.'));
			avgText.setText(String.format("%.1f", avg).replace(',', '.'));
			jedMax.setText("m/s");
			break;

		case 1:
			maxText.setText(String.format("%.1f", (max * 3.6)).replace(',', '.'));
			avgText.setText(String.format("%.1f", (avg * 3.6)).replace(',', '.'));
			jedMax.setText("km/h");
			break;

		case 2:
			maxText.setText(String.format("%.1f", (max * 1.94)).replace(',', '.'));
			avgText.setText(String.format("%.1f", (avg * 1.94)).replace(',', '.'));
			jedMax.setText("kt     ");
			break;

		case 3:
			maxText.setText(String.format("%.1f", (max * 2.24)).replace(',', '.'));
			avgText.setText(String.format("%.1f", (avg * 2.24)).replace(',', '.'));
			jedMax.setText("mph");
			break;
		}

		// Overrides the formatted 0.0 when no samples have been averaged yet.
		if (stevilo_meritev_za_avg < 1) {
			avgText.setText("-/-");
		}

		RelativeLayout dir_stil1 = (RelativeLayout) findViewById(R.id.stil1);
		RelativeLayout dir_stil2 = (RelativeLayout) findViewById(R.id.stil2);
		RelativeLayout dir_stil3 = (RelativeLayout) findViewById(R.id.stil3);

		// Shows exactly one of the three direction dial layouts. Any other value leaves their
		// visibility as it was.
		switch (dir_range) {
		case 0:
			dir_stil1.setVisibility(View.VISIBLE);
			dir_stil2.setVisibility(View.GONE);
			dir_stil3.setVisibility(View.GONE);
			break;
		case 1:
			dir_stil1.setVisibility(View.GONE);
			dir_stil2.setVisibility(View.VISIBLE);
			dir_stil3.setVisibility(View.GONE);
			break;
		case 2:
			dir_stil1.setVisibility(View.GONE);
			dir_stil2.setVisibility(View.GONE);
			dir_stil3.setVisibility(View.VISIBLE);
			break;
		}

		// For example, wsFac 20 gives 15 − 10 = 5, so hitrost_popravek becomes 1.05.
		// popravekHitrosti returns a float, so the division by 100 is not integer division.
		hitrost_popravek = (1 + (popravekHitrosti(wsFac) / 100));
		smer_popravek = wdFac;
		// For example, tempFac 4 gives 3 − 2 = 1, so temp_popravek becomes 10.
		temp_popravek = popravekTemperature(tempFac) * 10;

		// Restores the graph chosen before onPause stored it in Globalni. The views are passed as
		// null, and values outside 0–3 open no graph.
		kateriGraf = ((Globalni) getApplicationContext()).getKateriFullScreen();
		switch(kateriGraf){
		case 0: pokaziGraf1(null);
			break;
		case 1: pokaziGraf2(null);
			break;
		case 2: pokaziGraf3(null);
			break;
		case 3: pokaziGraf4(null);
			break;
		}
		
	}

	float popravekHitrosti(byte nastWS) {

		// The result falls by 0.5 per step of the setting and is zero at 30; for example, setting
		// 24 gives 3.
		return (float) (15 - nastWS * 0.5);
	}

	float popravekTemperature(byte uporabniskaNastavitev) {

		// The result falls by 0.5 per step of the setting and is zero at 6; for example, setting 8
		// gives −1.
		return (float) (3 - uporabniskaNastavitev * 0.5);
	}

	@Override
	protected void onStop() {

		// Lets the next onResume try to bring up Bluetooth again after the user has left the
		// screen.
		zavrnemBT = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		((Globalni) getApplicationContext()).setKateriFullScreen(kateriGraf);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Logging.dropboxZapisi = "";
		ActIsRunning = false;

		// Pausing before releasing stops playback. Nulling the static field makes the null checks
		// in onResume skip the released player.
		if (alarm_sound != null) {
			alarm_sound.pause();
			alarm_sound.release();
			alarm_sound = null;
		}

		// ---------- zustavi BLE

		stopRepeatingTask();
		nehajrisati(); // graf update timer

		wakeLock.release();

		// The background service is stopped together with the activity.
		stopService(new Intent(this, BgService.class));

		// mScanning is cleared before the scan is stopped.
		if (mBluetoothAdapter != null) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

		// ---------- shranim spremenljivke ob zaprtju
		SharedPreferences UpNastavitve = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = UpNastavitve.edit();
		edit.putBoolean("vrsta_senzorja", vrsta_senzorja);
		// commit() writes synchronously, so the sensor type is stored before the activity finishes
		// being destroyed.
		edit.commit();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each handled item returns true to consume the event; unknown ids fall through to the
		// default handler.
		case R.id.settings:
			Intent intent_r = new Intent(MainActivity.this, SettingsActivity.class);
			this.startActivity(intent_r);
			return true;

		case R.id.about:
			Intent intent_a = new Intent(MainActivity.this, AboutActivity.class);
			this.startActivity(intent_a);
			return true;

		case R.id.check4updates:
			check4updates();
			return true;

		case R.id.help:
			Intent browser_h = new Intent(Intent.ACTION_VIEW);
			browser_h.setData(Uri.parse("http://www.helpdesk.example/apps/windsmart_help.html"));
			startActivity(browser_h);
			return true;

		case R.id.buy:
			Uri uri = Uri.parse("http://www.vendor-shop.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void updateAvailable(String message) {
		LayoutInflater infalt = LayoutInflater.from(this);
		View messageB = infalt.inflate(R.layout.upgrade_message, null);
		TextView newVer = (TextView) messageB.findViewById(R.id.title);
		newVer.setText(R.string.updatesTitle);
		TextView patchNotes = (TextView) messageB.findViewById(R.id.message);
		patchNotes.setText(message);

		AlertDialog.Builder noGpsNot = new AlertDialog.Builder(this);
		noGpsNot.setView(messageB);
		// The dialog cannot be dismissed by back or outside taps. The negative button opens this
		// app's store page through a market URI, and the positive button just closes the dialog.
		noGpsNot.setCancelable(false).setNegativeButton(R.string.upgrade, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=tw.com.meldaria.windsmart"));
				startActivity(intent);
			}
		}).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog message_no_GPS = noGpsNot.create();
		message_no_GPS.show();
	}

	private void appUpToDate() {
		LayoutInflater infalt = LayoutInflater.from(this);
		View messageB = infalt.inflate(R.layout.upgrade_message, null);
		TextView newVer = (TextView) messageB.findViewById(R.id.title);
		newVer.setText(R.string.updatesTitle);
		TextView patchNotes = (TextView) messageB.findViewById(R.id.message);
		patchNotes.setText(R.string.appUpToDateMessage);

		AlertDialog.Builder noGpsNot = new AlertDialog.Builder(this);
		noGpsNot.setView(messageB);
		// A single button closes the dialog.
		noGpsNot.setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog message_no_GPS = noGpsNot.create();
		message_no_GPS.show();
	}

	private void NoDataFromServer() {
		LayoutInflater infalt = LayoutInflater.from(this);
		View messageB = infalt.inflate(R.layout.upgrade_message, null);
		TextView newVer = (TextView) messageB.findViewById(R.id.title);
		newVer.setText(R.string.noDataFromServerTitle);
		TextView patchNotes = (TextView) messageB.findViewById(R.id.message);
		patchNotes.setText(R.string.noDataFromServerMessage);

		AlertDialog.Builder noGpsNot = new AlertDialog.Builder(this);
		noGpsNot.setView(messageB);
		// "Try again" restarts the whole update check, so this dialog can appear again if the
		// retry also gets no data.
		noGpsNot.setCancelable(false).setNegativeButton(R.string.tryAgain, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				check4updates();

			}
		}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog message_no_GPS = noGpsNot.create();
		message_no_GPS.show();
	}

	private void check4updates() {
		// A new SendfeedbackJob is created for every check rather than reusing one.
		new SendfeedbackJob().execute();
	}

    /*
     * Holds the main activity of a wind-sensor app: it starts and stops Bluetooth LE scanning, keeps
     * fixed-length rolling histories of wind speed, direction and temperature, and averages recent
     * peak speeds. Each add method slides its array one slot left and writes the newest value at the
     * last index. Scanning goes through startScan, which may first ask the user to turn Bluetooth on
     * and then resumes in onActivityResult. Back presses are routed through a confirmation dialog
     * before the activity really closes.
     */
    
	@Override
	public void onBackPressed() {
		// Both dialog buttons share one listener, and it only acts on the positive button.
		DialogInterface.OnClickListener odgovor = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					izhodIzApp();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.are_you_sure_exit)).setPositiveButton(getResources().getString(R.string.yes), odgovor)
		.setNegativeButton(getResources().getString(R.string.no), odgovor).show();
		
	}
	
	// Calls the superclass back handling directly, because the override above replaces it with the
	// dialog.
	public void izhodIzApp(){
		super.onBackPressed();
	}
	
	// The context argument is not read; this returns true only when a default adapter exists and
	// is enabled.
	public static boolean isBluetoothAvailable(Context context) {
		final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		return (mBtAdapter != null && mBtAdapter.isEnabled() ? true : false);
	}
	
	// Values outside 0 to 65, other than exactly 10000, are silently dropped and leave the buffer
	// untouched; an accepted value evicts the oldest entry at index 0.
	void addAverSpeedLogBuffer(double newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				averSpeedLogBuff[i]=averSpeedLogBuff[i+1];
			}
			averSpeedLogBuff[299] = newHit;    
		}
	}
	
	void addPeakSpeedLogBuffer(double newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				peakSpeedLogBuff[i]=peakSpeedLogBuff[i+1];
			}
			peakSpeedLogBuff[299] = newHit;    
		}
	}
	
	void addTempLogBuffer(double newHit){
		// Temperature accepts -40 to 80 inclusive, plus 10000.
		if(((newHit >= -40.0) && (newHit <= 80.0)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				tempLogBuff[i]=tempLogBuff[i+1];
			}
			tempLogBuff[299] = newHit;    
		}
	}
	
	void addDirLogBuffer(int newHit){
		// Direction accepts whole degrees 0 to 359, plus 10000.
		if(((newHit >= 0) && (newHit <= 359)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				dirLogBuff[i]=dirLogBuff[i+1];
			}
			dirLogBuff[299] = newHit;    
		}
	}
		
	void addBufferPeak(float newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				speed10minBufferPeaks[i]=speed10minBufferPeaks[i+1];
			}
			speed10minBufferPeaks[299] = newHit;  
		}
	}
	
	void addBufferAvg(float newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				speed10minBufferAvgs[i]=speed10minBufferAvgs[i+1];
			}
			speed10minBufferAvgs[299] = newHit;    
		}
	}

	
	
	void addBufferDir(int newHit){
		if(((newHit >= 0) && (newHit <= 359)) || (newHit == 10000)){
			for(int i = 0; i < 299; i++){
				direction10minBufferAvgs[i]=direction10minBufferAvgs[i+1];
			}
			direction10minBufferAvgs[299] = newHit;    
		}
	}
	
	void addSpeedAver1minBuffer(float newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 5; i++){
				speedAver1minBuffer[i]=speedAver1minBuffer[i+1];
			}
			speedAver1minBuffer[5] = newHit;  
		}
	}
	
	void addSpeedPeak1minBuffer(float newHit){
		if(((newHit >= 0) && (newHit <= 65)) || (newHit == 10000)){
			for(int i = 0; i < 5; i++){
				speedPeak1minBuffer[i]=speedPeak1minBuffer[i+1];
			}
			speedPeak1minBuffer[5] = newHit;  
		}
	}
	
	// No bounds check: an index outside 0 to 5 throws ArrayIndexOutOfBoundsException, and the same
	// holds for the 0 to 299 getters below.
	float getSpeedAver1minBuffer(int i){
		return speedAver1minBuffer[i];
	}
	
	float getSpeedPeak1minBuffer(int i){
		return speedPeak1minBuffer[i];
	}
	
	double getAverSpeedLogBuffer(int i){
		return averSpeedLogBuff[i];
	}
	
	double getPeakSpeedLogBuffer(int i){
		return peakSpeedLogBuff[i];
	}
	
	double getTempLogBuffer(int i){
		return tempLogBuff[i];
	}
	
	int getDirLogBuffer(int i){
		return dirLogBuff[i];
	}
	
	float getBufferPeak(int i){
		return speed10minBufferPeaks[i];
	}
	
	float getBufferAvg(int i){
		return speed10minBufferAvgs[i];
	}
	
	int getBufferDir(int i){
		return direction10minBufferAvgs[i];
	}
	
	// Averages two bearings with integer division; when they differ by more than 180 it adds 360
	// to average across north and wraps the result below 360. For example, 350 and 10 differ by
	// 340, giving (350+10+360)/2 = 360, which wraps to 0, while 90 and 180 give 135.
	public static int povpSmer(int smerZgodnje, int smerPozno){
		if((Math.abs(smerZgodnje-smerPozno))> 180){
			return Math.round((smerZgodnje+smerPozno+360)/2) % 360;
		} else {
			return Math.round((smerZgodnje+smerPozno)/2);
		} 

	}
	
	// Each runnable runs once at once on the calling thread, in this order, before any later
	// repeats.
	void startRepeatingTask() {
		mStatusChecker.run();
		vsaki2sekundi.run();
		vsakih10sekund.run();
		vsaki2minuti.run();
		vsakih5minut.run();
		vsakoMinuto.run();
		vsake3Minute.run();
		vsakoSekundo.run();
	}

	// Removes any pending posts of the same runnables from mHandler, so mHandler must already be
	// set.
	void stopRepeatingTask() {
	    mHandler.removeCallbacks(mStatusChecker);
	    mHandler.removeCallbacks(vsaki2sekundi);
	    mHandler.removeCallbacks(vsakih10sekund);
	    mHandler.removeCallbacks(vsaki2minuti);
	    mHandler.removeCallbacks(vsakih5minut);
	    mHandler.removeCallbacks(vsakoMinuto);
	    mHandler.removeCallbacks(vsake3Minute);
	    mHandler.removeCallbacks(vsakoSekundo);
	}
	 
	// Puts placeholder text into the readout views and clears the current temperature held in the
	// Globalni application object.
	private void ni_podatka(){
		TextView orientir;
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		TextView textView11 = (TextView)findViewById(R.id.textView11);
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		TextView textView15 = (TextView)findViewById(R.id.textView15);
		TextView textView8 = (TextView)findViewById(R.id.textView8);
		orientir = (TextView)findViewById(R.id.orientir);

		textView2.setText("");
		
		textView11.setText("-/-");
		textView4.setText("-/-");
		textView15.setText("");

		textView8.setText("-/-");
		textView1.setText("-/-");
		orientir.setText("");
		Globalni globVar = (Globalni) getApplicationContext();
		globVar.setCurrTemp("");
	}

	private void init() {
	  final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
	  mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	@SuppressWarnings("deprecation")
	private void startScan(boolean manually) {
	  // Looks the adapter up lazily, so the scan methods below can assume it is set.
	  if(mBluetoothAdapter==null) {
	    init();
	  }
	  // The automatic path scans only if Bluetooth is already on; the manual path skips that check
	  // because it is reached from onActivityResult after the user has enabled Bluetooth.
	  if (!manually){
		  if (enableBLE()){
			  mScanning = true;
			  scanLeDevice(mScanning);
		  }
	  } else {
		  mScanning = true;
		  scanLeDevice(mScanning);
	  }
	}

	@SuppressWarnings("deprecation")
	private void scanLeDevice(boolean pokazi) {
		
	  // Stopping with the same callback before starting means a second start restarts the scan
	  // instead of stacking it; mScanning is cleared right after the start.
	  if (pokazi){
		  mScanning=false;
		  mBluetoothAdapter.stopLeScan(mLeScanCallback);
		  mBluetoothAdapter.startLeScan(mLeScanCallback);
	  } else {
	    mBluetoothAdapter.stopLeScan(mLeScanCallback);
	  }
	}

	private static String getCtx() {
	  return new java.util.Date()+" thread:"+Thread.currentThread().getName();
	}

	public void startScan(View v) {
	  startScan(false);
	}

	public void stopScan(View v) {
	  mScanning=false;
	  scanLeDevice(mScanning);
	}
	private void checkBLE(){
	  if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	    Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
	    finish();
	  }
	}
	
	// When Bluetooth is off this asks the user to enable it and returns false; the scan then
	// resumes only through onActivityResult with the matching REQUEST_ENABLE_BT.
	private boolean enableBLE(){
	  if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
	    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	    return false;
	  }
	  return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	  // A cancelled or refused enable request, or any other request code, does not start a scan.
	  if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
	    startScan(true);
	  }
	}
	
	// Throws NumberFormatException on non-hex input, and leading zeros are lost: "0A" becomes
	// "1010". A long holds all 32 bits of the word, the top one included.
	String hex2bin(String hex){
		return  Long.toBinaryString(Long.parseLong(hex, 16));
	}
	// Averages peak speeds over a window picked by Avg_int: 0 uses the last 30 slots, 1 the last
	// 90 and 2 all 300. Entries equal to 10000 are skipped; if none remain, or Avg_int is any
	// other value, avg keeps its previous result. For example, window 0 holding 29 entries of 4.0
	// and one 10000 gives 116/29 = 4.0.
	void izracunAVG(){

		float sum = 0;
		int count = 0;
		switch (Avg_int) {   
	    case 0: 
	    		for (int t = 270; t < 300; t++){
	    			if (speed10minBufferPeaks[t] != 10000f){
	    				sum = sum + speed10minBufferPeaks[t];
	    				count++;
	    				
	    			}
	    		}
	    		if (count != 0) {
	    			avg = sum/count;
	    		}
	    	break;
	    case 1:
	    		for (int t = 210; t < 300; t++){
	    			if (speed10minBufferPeaks[t] != 10000f){
	    				sum = sum + speed10minBufferPeaks[t];
	    				count++;
	    			}
	    		}
	    		if (count != 0) {
	    			avg = sum/count;
	    		}
	     	break;
    	case 2:
	    		for (int t = 0; t < 300; t++){
	    			if (speed10minBufferPeaks[t] != 10000f){
	    				sum = sum + speed10minBufferPeaks[t];
	    				count++;
	    			}
	    		}
	    		if (count != 0) {
	    			avg = sum/count;
	    		}
	    	break;
		}

	}

    /*
     * Parses incoming wind-sensor frames held as hex text and turns them into the live display of
     * speed, Beaufort number, direction, temperature, maximum, average and battery state.
     * NewDataReceived reloads the user's settings from the "UporabniskeNastavitve" preferences on
     * every call. It then picks one of three frame layouts by marker text and slices the 32-bit
     * payload into address, battery flag, speed and a trailing field. Only frames whose address
     * matches the configured sensor address update the screen, the shared Globalni values and the
     * alarm. Fields such as max, smer_od and the running sums carry state from one frame to the next,
     * so frames must be handled one at a time in arrival order.
     */
    

    /**
     * Parses one frame and returns nothing; all effects go to views, fields and the Globalni
     * application object. It touches views and creates a Handler, so it must run on the UI thread.
     */
    private void NewDataReceived(String zadnjiZapis) {
    	
    	Globalni globVars = (Globalni)getApplicationContext();
    	
    	// 9999 pomeni, da vrednost ni bila prejeta
    	float gustSpeed = 9999;
    	// The final accumulation block tests each of these against 9999, so one frame can add
    	// speed, direction and temperature independently.
    	int direction = 9999;
    	float temperature = 9999;
    	
        // Battery icon, updated at the very end for every frame type.
        ImageView plocev_lowbat = (ImageView) findViewById(R.id.imageView5);
        
        // Preberemo nastavitve uporabnika
    	SharedPreferences userData = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing keys default to 0 or false, so an unset address is 0 and only matches frames
        // that carry address 0.
        WS_add = (short) userData.getInt("WS_add", 0);
        WD_add = (short) userData.getInt("WD_add", 0);
        T_unit = (byte) userData.getInt("T_unit", 0);
        SP_unit = (byte) userData.getInt("SP_unit", 0);
        AlarmON = userData.getBoolean("AlarmON", false);
        LogON = userData.getBoolean("LogON", false);
        cloudLive = userData.getBoolean("cloudLive", false);
        AlarmV = (short) userData.getInt("AlarmV", 0);
    	
        String binPrevod = "";
        
        //ugotovimo, kaj smo prejeli
        if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1 ){
        	
        	vrsta_senzorja = true;
        	
            // Takes the 8 hex digits at positions 50 to 57, the 32-bit payload; a shorter text
            // makes substring throw. The loop below left-pads the binary string to 32 characters
            // so the fixed bit positions line up; for example, a 29-character result gets three
            // leading zeros.
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // iz binarne besede prevedemo hitrost vetra
            float hitrostFloat = Integer.parseInt(binPrevod.substring(11, 21), 2) * hitrost_popravek;
            // Bits 11 to 20 are a 10-bit raw speed from 0 to 1023, scaled into tenths of m/s; for
            // example, raw 123 with a factor of 1.0 gives 123, shown as 12.3 m/s.
            if (hitrostFloat < 0)
    			hitrostFloat = 0;
            
            // Bits 1 to 9 form a 9-bit sender address from 0 to 511; bit 0 is not read.
            WSadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
            
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WSadresa == WS_add){
            	
            	// Passes the value still in tenths and not unit-converted to the shared
            	// application object.
            	globVars.setCurrHitrost(hitrostFloat);
            	
            	// preveri ce je wind sensor sporocil crko procnt baterije
    			if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
    				WS_lowbatt = true;
    			else 
    				WS_lowbatt = false;
            	
    			// The frame matched WS_add, so the speed counter and presence flags are set before
    			// any display work.
    			stevec_hitrost++;
    			hitrost_prisotna = true;
    			speedNiDosega = false;
    			dirNiDosega = false;

    			// limit marks readings that reach 100 or more in the chosen unit. The speed is
    			// then rounded to a whole count of tenths and the decimal is hidden later. For
    			// example, raw 300 is 30 m/s, which is 108 km/h in mode 1, so limit is set.
    			boolean limit = false;
    			
    			float kmhFl= 0;
    			
    			switch (SP_unit) {
    			case 1:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 3.6);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 2:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 1.94);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 3:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 2.24);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break; 
    			default:
    				break;
    			}
    			
    			//za graf
                gustSpeed = hitrostFloat/10;
                
                //to se samo prikazuje
                
                TextView tHitrost = (TextView) findViewById(R.id.textView1);
                TextView tHitrostDec = (TextView) findViewById(R.id.textView2);
                TextView tHitrostTxt = (TextView) findViewById(R.id.textView11);
                TextView textView8Orientir = (TextView) findViewById(R.id.orientir);
                TextView tMax = (TextView) findViewById(R.id.textView9);
                TextView tAvg = (TextView) findViewById(R.id.textView5);
                TextView t_unit = (TextView) findViewById(R.id.textView6);
                
                ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                
                // Signal icon blink: it is set to signal1 right below, and the posted runnable
                // sets signal0 250 ms later through a Handler on the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                	 ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                    @Override
                    public void run() {
                    	signalWS.setImageResource(R.drawable.signal0);
                    }
                }, 250);
                
                signalWS.setImageResource(R.drawable.signal1);
                
                // Beaufortova lestvica iz hitrosti v m/s
                if(gustSpeed < 0.3f)
                	tHitrostTxt.setText("0");
                else if(gustSpeed >= 0.3f && gustSpeed < 1.6f )
                	tHitrostTxt.setText("1");
                else if(gustSpeed >= 1.6f && gustSpeed < 3.5f )
                	tHitrostTxt.setText("2");
                else if(gustSpeed >= 3.5f && gustSpeed < 5.5f )
                	tHitrostTxt.setText("3");
                else if(gustSpeed >= 5.5f && gustSpeed < 8.0f )
                	tHitrostTxt.setText("4");
                else if(gustSpeed >= 8.0f && gustSpeed < 10.8f )
                	tHitrostTxt.setText("5");
                else if(gustSpeed >= 10.8f && gustSpeed < 13.9f )
                	tHitrostTxt.setText("6");
                else if(gustSpeed >= 13.9f && gustSpeed < 17.2f )
                	tHitrostTxt.setText("7");
                else if(gustSpeed >= 17.2f && gustSpeed < 20.8f )
                	tHitrostTxt.setText("8");
                else if(gustSpeed >= 20.8f && gustSpeed < 24.5f )
                	tHitrostTxt.setText("9");
                else if(gustSpeed >= 24.5f && gustSpeed < 28.5f )
                	tHitrostTxt.setText("10");
                else if(gustSpeed >= 28.5f && gustSpeed < 32.7f )
                	tHitrostTxt.setText("11");
                else if(gustSpeed >= 32.7f)
                	tHitrostTxt.setText("12");
                
                //namen prikazali rezultat le ce smo znotraj obsega apretna 0-70
                if(gustSpeed >= 0 && gustSpeed <= 70){
                	
                	// Only speeds from 0 to 70 m/s update max, the average, graph data and the big
                	// display. Out-of-range speeds still set the Beaufort text above and feed the
                	// window sums at the end.
                	if(gustSpeed >= max)
                		max = gustSpeed;
                	
                	//povprecje
                	stevilo_meritev_za_avg++;
                	// The average helpers run after the counter is incremented and before avg is
                	// displayed below.
                	dodajAVG_mer(gustSpeed);
                	
                	zadnja_meritev = gustSpeed;
            		live_meritev = gustSpeed;
            		
            		izracunAVG();
                	
                	//za graf
                	//povecamo stevec prejetih podatkov za graf
                	stevec_prejetih_za_graf++;
                	//za graf za 3 min povecamo stevec prejetih podatkov
                	stevec_prejetih_za_graf_3min++;
                	
                	//dodamo trenutno hitrost k vsoti hitrosti za izracun povprecne hitrosti
                	vsota_hitrosti_za_graf += gustSpeed;
                	vsota_hitrosti_za_graf_3min += gustSpeed;
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf){
                		// The comparison is in m/s, but the stored value comes from hitrostFloat,
                		// which is still in tenths and not yet unit-converted here. For example,
                		// 123.4 rounds to 123 and becomes 12.3.
                		max_za_graf = hitrostFloat;
                		max_za_graf = (float) Math.round(max_za_graf);
                		max_za_graf = max_za_graf/10;
                	}
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf_3min){
                		// Same rounding for the 3-minute maximum, which keeps its own running
                		// value.
                		max_za_graf_3min = hitrostFloat;
                		max_za_graf_3min = (float) Math.round(max_za_graf_3min);
                		max_za_graf_3min = max_za_graf_3min/10;
                	}
                	
                	//prikaz max			
                	switch (SP_unit) {
        			// From here hitrostFloat is converted to the display unit, so the digit split
        			// and the alarm test below work in that unit; max and avg stay in m/s and are
        			// scaled only for their text.
        			case 0:
        				if(max >= 100)
            				tMax.setText(String.valueOf(Math.round(max)));
            			else
            				tMax.setText(String.format("%.1f",max).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg).replace(',', '.'));
        				break;
        			case 1:
        				// For example, 12.3 m/s is 123 tenths; times 3.6 this gives 442.8, which
        				// is displayed as 44.2.
        				hitrostFloat = (float) (hitrostFloat*3.6);
        				// A maximum at or above 100 in the shown unit is printed as a whole
        				// number, so 30 m/s shows as 108 rather than 108.0.
        				if(max*3.6 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*3.6)));
            			else
            				tMax.setText(String.format("%.1f",max*3.6).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*3.6).replace(',', '.'));
        				break;
        			case 2:
        				hitrostFloat = (float) (hitrostFloat*1.94);
        				if(max*1.94 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*1.94)));
            			else
            				tMax.setText(String.format("%.1f",max*1.94).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*1.94).replace(',', '.'));
        				break;
        			case 3:
        				hitrostFloat = (float) (hitrostFloat*2.24);
        				if(max*2.24 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*2.24)));
            			else
            				tMax.setText(String.format("%.1f",max*2.24).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*2.24).replace(',', '.'));
        				break; 
        			default:
        				break;
        			}

					//prikaza integer
                	String s_hitrost = String.valueOf((int)hitrostFloat);
					// The speed is an integer count of tenths in the display unit: all but the
					// last digit form the whole part and the last digit is the decimal. So 442
					// shows as 44 and .2, and a single digit 7 shows as 0 and .7.
					String tHitrostInt;
					String tHitrostDecP;
					
					//zadnja stevka je decimalka, ostalo je celi del
					if(s_hitrost.length() > 1)
						tHitrostInt = s_hitrost.substring(0, s_hitrost.length()-1);
					else 
						tHitrostInt = "0";
					
					String tHitrostDecS = s_hitrost.substring(s_hitrost.length()-1, s_hitrost.length());
					tHitrost.setText(tHitrostInt);
					
					//prikaz dec
					tHitrostDecP = "." + tHitrostDecS;
					
					tHitrostDec.setText(tHitrostDecP);
                    
                    //prikaz textual
                    textView8Orientir.setText("");
                    //prikazati decimalko?
                    if(limit){
                        // With limit set, the decimal view is removed from layout instead of
                        // showing a fraction next to a three-digit number.
                        tHitrostDec.setText("");
                        tHitrostDec.setVisibility(View.GONE);
                    }else{
                  	  tHitrostDec.setVisibility(View.VISIBLE);
                    }
                    
                    // Animacija vzorec
        			final Animation animationAlarm = new AlphaAnimation(0, 1); 
        			// Fades between invisible and visible, 400 ms each way after a 150 ms offset,
        			// repeating until cleared.
        			animationAlarm.setDuration(400);
        			animationAlarm.setStartOffset(150);
        			animationAlarm.setRepeatMode(Animation.REVERSE);
        			animationAlarm.setRepeatCount(Animation.INFINITE);
                    
        			if(AlarmON == true && ActIsRunning){
                        // hitrostFloat holds tenths in the display unit, so dividing by 10
                        // compares it with AlarmV in that unit; for example, 442.8/10 = 44.28
                        // triggers at an AlarmV of 44 or below.
                        if(hitrostFloat/10 >= AlarmV){        
                    	   	// aktiviramo animacijo
                    	   	tHitrost.setTextColor(Color.parseColor("#e91414"));
                    	   	tHitrostDec.setTextColor(Color.parseColor("#e91414"));
                    	   	
                    	   	if(alarm_aktiviran != true){
                    	   	tHitrost.startAnimation(animationAlarm);
                       	   	tHitrostDec.startAnimation(animationAlarm);
                    	   	playAlarm();
                    	   	}
                           
                    	   	alarm_aktiviran = true;
                        }
        			}
                    
                    // zapudimo alarm ko je hitroost pod nastavljenim alarmom
        		   if(hitrostFloat/10 >= AlarmV && AlarmON == true){
        			   
        		   }else{
        		   	   // Runs whenever the converted speed is below AlarmV or the alarm is off;
        		   	   // animations and sound are stopped only if the alarm was latched.
        		   	   tHitrost.setTextColor(Color.parseColor("#148fc5"));
   	   				   tHitrostDec.setTextColor(Color.parseColor("#148fc5"));
   	   				   if(alarm_aktiviran == true){
   	   					  tHitrost.clearAnimation();
              		   	  tHitrostDec.clearAnimation();
    	 			       if(alarm_sound != null){
    	 			    	   alarm_sound.pause();
    	 			       }
    			   	   }
   	   				   alarm_aktiviran = false;
        		   }
        	   
			   int combi = 0;		
        	   
        	   //bit 21 doloci, ali sledi temperatura ali smer vetra
        	   combi = Integer.parseInt(binPrevod.substring(21, 22),2);
        	   // From here binPrevod holds only the last 10 bits, 22 to 31, replacing the full
        	   // word.
        	   binPrevod = binPrevod.substring(22, 32);
        	   
        	   if(combi == 1){

        		   // The raw 10-bit temperature has an offset of 300 and a scale of 0.1 °C; for
        		   // example, raw 520 gives 22.0 °C. Values outside -30 to 70 are ignored and
        		   // leave temperature at 9999.
        		   float dirFloat = Integer.parseInt(binPrevod, 2) + temp_popravek;
        		   stevec_prejetih_za_graf_combi++;
        		   dirFloat = dirFloat -300;
        		   dirFloat = dirFloat/10;
        		   
        		   if(dirFloat >= -30 && dirFloat <= 70){
        			   if(T_unit == 0){//C
       					// Formatting to one decimal and parsing back makes the stored value equal
       					// the displayed one. The replace handles default locales that format with
       					// a comma.
       					String testFl = "" + String.format("%.1f",dirFloat).replace(',', '.') + "";
       					float testFlowFLoat = Float.parseFloat(testFl);
       	                vsota_temperatur_combi += testFlowFLoat;
       	                temp_C = testFlowFLoat;
       	                temp_String_C = testFl;
       					PrikaziTemp(testFl);
       	                t_unit.setText("°C");
       				}
       				else if(T_unit == 1){//F
       					// The Fahrenheit text is °C times 1.8 plus 32, so 22.0 gives 71.6, but the
       					// sum still takes the Celsius value.
       					String testFl = "" + String.format("%.1f",(dirFloat*1.8) + 32).replace(',', '.') + "";
       					float testFlowFLoat = Float.parseFloat("" + String.format("%.1f",dirFloat).replace(',', '.') + "");
       					vsota_temperatur_combi += testFlowFLoat;
       	                temp_F = Float.parseFloat(testFl);
       	                temp_String_F = testFl;
       					PrikaziTemp(testFl);
       	                t_unit.setText("°F");
       				}
       				// temperature stays in Celsius for the window sums, whatever T_unit is.
       				temperature = dirFloat;
        		   }
        	   }else{
        	       TextView textView8Smer = (TextView) findViewById(R.id.textView8);
        		   ImageView smer = (ImageView) findViewById(R.id.imageView4);
        		   stevec_smer++;
        		   
        		   // The direction is the 10-bit value in degrees plus smer_popravek, wrapped once
        		   // into 0 to 359; for example, 350 plus 20 gives 370 and then 10.
        		   float dirFloat = Integer.parseInt(binPrevod, 2) + smer_popravek;
                	   if(dirFloat > 359)
                			   dirFloat = dirFloat -360;
                	   if(dirFloat < 0)
                			   dirFloat = dirFloat +360;
                	   // In this family the shared direction is updated only after the speed
                	   // address matched.
                	   globVars.setCurrSmer(Math.round(dirFloat));
                	   
                	   direction = Math.round(dirFloat);
                	   
                	   int smerInt = Math.round(dirFloat);
                	   smer_do = smerInt;
                	   if(smer_do >= 0 || smer_do <= 359){
                		   
                          textView8Smer.setText("" + String.valueOf(smerInt) + "°");
                       
                          // Picks the short way round. From 350 to 10, smer_od becomes -10, so the
                          // needle turns 20 degrees forward instead of 340 back. From 10 to 350,
                          // smer_do becomes -10.
                          if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
                            smer_do = smer_do -360;
                          }else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
                            smer_od = smer_od -360;
                          }
                       
                       // Rotates the needle about its centre over 900 ms and keeps the final angle
                       // after the animation ends.
                       RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                       rotateAnim.setDuration(900);
                       rotateAnim.setFillAfter(true);
                       smer.startAnimation(rotateAnim);
                       
                       // One angle has already been shifted, so these tests no longer match and
                       // smer_od takes smer_do. The next rotation therefore starts where this one
                       // stopped, possibly at a negative angle.
                       if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
                         smer_od = smer_do + 360;
                       }else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
                         smer_od = smer_do;
                       }else{
                         smer_od = smer_do;
                       }
                   	}
	          }
                }
            }
        }
        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1){
        	
        	// Same layout for address, battery and speed, but bits 21 to 31 form an 11-bit
        	// temperature and there is no direction field.
        	vrsta_senzorja = false;
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // iz binarne besede prevedemo hitrost vetra
            float hitrostFloat = Integer.parseInt(binPrevod.substring(11, 21), 2);
            
            // Same scaling and clamping at zero as in the first frame family.
            hitrostFloat = hitrostFloat * hitrost_popravek;
            if (hitrostFloat < 0)
    			hitrostFloat = 0;
    		
            WSadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
        
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WSadresa == WS_add){
                
            	globVars.setCurrHitrost(hitrostFloat);
            	
            	// preveri ce je wind sensor sporocil crko procnt baterije
    			if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
    				WS_lowbatt = true;
    			else
    				WS_lowbatt = false;
            	
    			// dirNiDosega is left unchanged because these frames carry no direction.
    			stevec_hitrost++;
    			hitrost_prisotna = true;
    			speedNiDosega = false;
				
				boolean limit = false;
				
				float kmhFl= 0;
				
    			switch (SP_unit) {
    			case 1:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 3.6);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 2:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 1.94);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 3:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 2.24);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break; 
    			default:
    				break;
    			}
    			
    			//za graf
                gustSpeed = hitrostFloat/10;
    			
    			//to se samo prikazuje
                
                TextView tHitrost = (TextView) findViewById(R.id.textView1);
                TextView tHitrostDec = (TextView) findViewById(R.id.textView2);
                TextView tHitrostTxt = (TextView) findViewById(R.id.textView11);
                TextView textView8Orientir = (TextView) findViewById(R.id.orientir);
                TextView tSmerst = (TextView) findViewById(R.id.textView4);
                TextView tMax = (TextView) findViewById(R.id.textView9);
                TextView tAvg = (TextView) findViewById(R.id.textView5);
                TextView t_unit = (TextView) findViewById(R.id.textView6);
                
                ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                
                // Same 250 ms blink as in the first frame family.
                new Handler().postDelayed(new Runnable() {
                	 ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                    @Override
                    public void run() {
                    	signalWS.setImageResource(R.drawable.signal0);
                    }
                }, 250);
                
                signalWS.setImageResource(R.drawable.signal1);
                
                // Beaufortova lestvica iz hitrosti v m/s
                if(gustSpeed < 0.3f)
                	tHitrostTxt.setText("0");
                else if(gustSpeed >= 0.3f && gustSpeed < 1.6f )
                	tHitrostTxt.setText("1");
                else if(gustSpeed >= 1.6f && gustSpeed < 3.5f )
                	tHitrostTxt.setText("2");
                else if(gustSpeed >= 3.5f && gustSpeed < 5.5f )
                	tHitrostTxt.setText("3");
                else if(gustSpeed >= 5.5f && gustSpeed < 8.0f )
                	tHitrostTxt.setText("4");
                else if(gustSpeed >= 8.0f && gustSpeed < 10.8f )
                	tHitrostTxt.setText("5");
                else if(gustSpeed >= 10.8f && gustSpeed < 13.9f )
                	tHitrostTxt.setText("6");
                else if(gustSpeed >= 13.9f && gustSpeed < 17.2f )
                	tHitrostTxt.setText("7");
                else if(gustSpeed >= 17.2f && gustSpeed < 20.8f )
                	tHitrostTxt.setText("8");
                else if(gustSpeed >= 20.8f && gustSpeed < 24.5f )
                	tHitrostTxt.setText("9");
                else if(gustSpeed >= 24.5f && gustSpeed < 28.5f )
                	tHitrostTxt.setText("10");
                else if(gustSpeed >= 28.5f && gustSpeed < 32.7f )
                	tHitrostTxt.setText("11");
                else if(gustSpeed >= 32.7f)
                	tHitrostTxt.setText("12");

                //namen prikazali rezultat le ce smo znotraj obsega apretna 0-70
                if(gustSpeed >= 0 && gustSpeed <= 70){
                	
                	// Same range gate and display handling as the first frame family; both copies
                	// must be changed together to keep the display consistent.
                	if(gustSpeed >= max)
                		max = gustSpeed;
                	
                	//povprecje
                	stevilo_meritev_za_avg++;
                	dodajAVG_mer(gustSpeed);
                	
                	zadnja_meritev = gustSpeed;
            		live_meritev = gustSpeed;
            		
            		izracunAVG();
                	
                	//za graf
                	//povecamo stevec prejetih podatkov za graf
                	stevec_prejetih_za_graf++;
                	//za graf za 3 min povecamo stevec prejetih podatkov
                	stevec_prejetih_za_graf_3min++;
                	
                	//dodamo trenutno hitrost k vsoti hitrosti za izracun povprecne hitrosti
                	vsota_hitrosti_za_graf += gustSpeed;
                	vsota_hitrosti_za_graf_3min += gustSpeed;
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf){
                		// Stored from the unconverted tenths value, rounded and divided by 10,
                		// exactly as in the first frame family.
                		max_za_graf = hitrostFloat;
                		max_za_graf = (float) Math.round(max_za_graf);
                		max_za_graf = max_za_graf/10;
                	}
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf_3min){
                		max_za_graf_3min = hitrostFloat;
                		max_za_graf_3min = (float) Math.round(max_za_graf_3min);
                		max_za_graf_3min = max_za_graf_3min/10;
                	}
                	
                	//prikaz max			
                	switch (SP_unit) {
        			case 0:
        				if(max >= 100)
            				tMax.setText(String.valueOf(Math.round(max)));
            			else
            				tMax.setText(String.format("%.1f",max).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg).replace(',', '.'));
        				break;
        			case 1:
        				hitrostFloat = (float) (hitrostFloat*3.6);
        				if(max*3.6 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*3.6)));
            			else
            				tMax.setText(String.format("%.1f",max*3.6).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*3.6).replace(',', '.'));
        				break;
        			case 2:
        				hitrostFloat = (float) (hitrostFloat*1.94);
        				if(max*1.94 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*1.94)));
            			else
            				tMax.setText(String.format("%.1f",max*1.94).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*1.94).replace(',', '.'));
        				break;
        			case 3:
        				hitrostFloat = (float) (hitrostFloat*2.24);
        				if(max*2.24 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*2.24)));
            			else
            				tMax.setText(String.format("%.1f",max*2.24).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*2.24).replace(',', '.'));
        				break; 
        			default:
        				break;
        			}

					//prikaza integer
                	String s_hitrost = String.valueOf((int)hitrostFloat);
					String tHitrostInt;
					String tHitrostDecP;
					
					//zadnja stevka je decimalka, ostalo je celi del
					if(s_hitrost.length() > 1)
						tHitrostInt = s_hitrost.substring(0, s_hitrost.length()-1);
					else 
						tHitrostInt = "0";
					String tHitrostDecS = s_hitrost.substring(s_hitrost.length()-1, s_hitrost.length());
					tHitrost.setText(tHitrostInt);
					
					//prikaz dec
					tHitrostDecP = "." + tHitrostDecS;
					
					tHitrostDec.setText(tHitrostDecP);
                    
                    //prikaz textual
                    textView8Orientir.setText("");
                    //prikazati decimalko?
                    if(limit){
                        tHitrostDec.setText("");
                        tHitrostDec.setVisibility(View.GONE);
                    }else{
                    	tHitrostDec.setVisibility(View.VISIBLE);
                    }
                    
                    // Animacija vzorec
        			final Animation animationAlarm = new AlphaAnimation(0, 1); 
        			animationAlarm.setDuration(400);
        			animationAlarm.setStartOffset(150);
        			animationAlarm.setRepeatMode(Animation.REVERSE);
        			animationAlarm.setRepeatCount(Animation.INFINITE);
                    
        			if(AlarmON == true && ActIsRunning){
                        if(hitrostFloat/10 >= AlarmV){        
                    	   	// aktiviramo animacijo
                    	   	tHitrost.setTextColor(Color.parseColor("#e91414"));
                    	   	tHitrostDec.setTextColor(Color.parseColor("#e91414"));
                    	   	
                    	   	if(alarm_aktiviran != true){
                    	   	tHitrost.startAnimation(animationAlarm);
                       	   	tHitrostDec.startAnimation(animationAlarm);
                    	   	playAlarm();
                    	   	}
                           
                    	   	alarm_aktiviran = true;
                        }
        			}
                    
                    // zapudimo alarm ko je hitroost pod nastavljenim alarmom
        		   if(hitrostFloat/10 >= AlarmV && AlarmON == true){
        			    
        		   }else{
        			tHitrost.setTextColor(Color.parseColor("#148fc5"));
        			tHitrostDec.setTextColor(Color.parseColor("#148fc5"));
         		   if(alarm_aktiviran == true){
         			tHitrost.clearAnimation();
           		   	tHitrostDec.clearAnimation();
           		   	if(alarm_sound != null){
                       alarm_sound.pause();
           		   	}
         	   	    }
         	  	    alarm_aktiviran = false;
        		   }
        			
        			// The 11-bit raw temperature has an offset of 400 and a scale of 0.1 °C; for
        			// example, raw 650 gives 25.0 °C, shown as 77.0 in Fahrenheit mode.
        			float dirFloat = Integer.parseInt(binPrevod.substring(21, 32), 2) + temp_popravek;
        			dirFloat = dirFloat -400;
        			dirFloat = dirFloat/10;
        			
        			// Values outside -40 to 80 leave temperature at 9999, so the window sums skip
        			// them.
        			if(dirFloat >= -40 && dirFloat <= 80){
        				
        				if(T_unit == 0){//C
        					String testFl = "" + String.format("%.1f",dirFloat).replace(',', '.') + "";
        					float testFlowFLoat = Float.parseFloat(testFl);
        	                // This family adds to vsota_temperatur, not the combined-frame sum,
        	                // again in Celsius.
        	                vsota_temperatur += testFlowFLoat;
        	                temp_C = testFlowFLoat;
        	                temp_String_C = testFl;
        					PrikaziTemp(testFl);
        	                t_unit.setText("°C");
        				}
        				else if(T_unit == 1){//F
        					String testFl = "" + String.format("%.1f",(dirFloat*1.8) + 32).replace(',', '.') + "";
        					
        					float testFlowFLoat = Float.parseFloat("" + String.format("%.1f",dirFloat).replace(',', '.') + "");
        	                
        					vsota_temperatur += testFlowFLoat;
        	                temp_F = Float.parseFloat(testFl);
        	                temp_String_F = testFl;
        					PrikaziTemp(testFl);
        	                t_unit.setText("°F");
        				}
        	
        				temperature = dirFloat;
        			}
                }
            }
        }
        else if(podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1){
        	
        	// senzor smeri vetra
        	vrsta_senzorja = false;
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // Direction-sensor frame: bits 11 to 20 give the direction in degrees plus
            // smer_popravek. Because the upper test is greater than 360, a value of exactly 360 is
            // kept as is.
            float dirFloat = Integer.parseInt(binPrevod.substring(11, 21), 2) + smer_popravek;
            if(dirFloat > 360)
            	dirFloat = dirFloat -360;
            if(dirFloat < 0)
            	dirFloat = dirFloat +360;
            // Only frames from the configured WD_add address change the battery flag, counters and
            // needle.
            WDadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
            
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WDadresa == WD_add){
            	globVars.setCurrSmer(Math.round(dirFloat));
            	
            	// preveri ce je senzor smeri sporocil crko procnt baterije
            	if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
            		WD_lowbatt = true;
            	else
            		WD_lowbatt = false;
            	
            	// Only dirNiDosega is cleared here; speedNiDosega keeps its value.
            	smer_prisotna = true;
            	stevec_smer++;
            	dirNiDosega = false;
            	
            	direction = Math.round(dirFloat);
            	
            	// The direction frame blinks the signal icon only while no matching speed frame
            	// has arrived or no speed address is set (WS_add 0), so the two sensors do not
            	// both drive it.
            	ImageView signalWS = (ImageView) findViewById(R.id.signal1);
            	TextView textView8Smer = (TextView) findViewById(R.id.textView8);
            	ImageView smer = (ImageView) findViewById(R.id.imageView4);
            	
            	//signal prikazemo le, ce ga ne prikazuje ze senzor hitrosti
            	if(speedNiDosega || WS_add == 0){
            		new Handler().postDelayed(new Runnable() {
            			ImageView signalWS = (ImageView) findViewById(R.id.signal1);
            			@Override
            			public void run() {
            				signalWS.setImageResource(R.drawable.signal0);
            			}
            		}, 250);
            		
            		signalWS.setImageResource(R.drawable.signal1);
            	}
            	
            	// Same shortest-path needle rotation as in the combined frames, sharing smer_od
            	// with them.
            	int smerInt = Math.round(dirFloat);
            	smer_do = smerInt;
            	if(smer_do >= 0 || smer_do <= 359){
            		
            		textView8Smer.setText("" + String.valueOf(smerInt) + "°");
            		
            		if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
            			smer_do = smer_do -360;
            		}else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
            			smer_od = smer_od -360;
            		}
            		
            		RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            		rotateAnim.setDuration(900);
            		rotateAnim.setFillAfter(true);
            		smer.startAnimation(rotateAnim);
            		
            		if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
            			smer_od = smer_do + 360;
            		}else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
            			smer_od = smer_do;
            		}else{
            			smer_od = smer_do;
            		}
            	}
            }
        }

        // Runs after every frame, including non-matching ones, so each flag keeps its last
        // matching value until that sensor reports again.
        if(WS_lowbatt == false && WD_lowbatt == false)
        	plocev_lowbat.setImageResource(R.drawable.lowbat0);
        else if(WS_lowbatt == true || WD_lowbatt == true)
        	plocev_lowbat.setImageResource(R.drawable.lowbat1);
        
        // Runs for any speed that passed the address check, including speeds outside 0 to 70; only
        // the 9999 sentinel is skipped.
        if(gustSpeed != 9999){
        vsotaSpeed2sAvg += gustSpeed;
        vsotaSpeed10sAvg += gustSpeed;
        
        stevecSpeed2s++;
        stevecSpeed10s++;
        
        if(gustSpeed > speed2sPeak)
        	speed2sPeak = gustSpeed;
        
        if(gustSpeed > speed10sPeak)
        	speed10sPeak = gustSpeed;
        }
        
        // The sample is stored at the current position while that position is below 10 or 100.
        // Once a counter reaches the array length, it is set back to 0 and this sample is stored
        // at slot 0.
        if(direction != 9999){
        //direction
        if(stevecDirBuffer2s < 10)
          dirBuffer2s[stevecDirBuffer2s] = direction;
        else {
          stevecDirBuffer2s = 0;
          dirBuffer2s[0] = direction;
        }
        
        if(stevecDirBuffer10s < 100)
          dirBuffer10s[stevecDirBuffer10s] = direction;
        else {
          stevecDirBuffer10s = 0;
          dirBuffer10s[0] = direction;
        }

  	    // Both positions advance after every direction sample, so a counter reset to 0 above
  	    // becomes 1 here.
  	    stevecDirBuffer2s++;
  	    stevecDirBuffer10s++;
        }

        //temperatura
        if(temperature != 9999){
        // The temperature here is always Celsius; for example, 22.0 adds 22.0 to both sums and may
        // move the 24 h maximum or minimum.
        vsotaTemp2s += temperature;
        stevecTemp2s++;
        
        vsotaTemp5minAvg += temperature;
        stevecTemp5min++;
        
        if(temperature > temp24hMax)
        	temp24hMax = temperature;
        
        if(temperature < temp24hMin)
        	temp24hMin = temperature;
        }
    }

    /*
     * Draws two ten-minute wind charts with AChartEngine from the 300-sample history held by the
     * Globalni application object: a speed chart with a per-sample peak line and a flat line at the
     * mean peak, and a wind-direction scatter chart. hitrost10min and smer10min each build a fresh
     * sample array, pass it to getDataset1 or getDataset2, then build the matching series renderer and
     * apply the shared styling. Gaps in the data are marked by values above 9999, and each run of
     * valid samples becomes its own XYSeries so lines are not drawn across a gap. The two series
     * counters are shared state between the dataset builders and the renderer builders, so every
     * dataset must be built before its renderer. Each chart view replaces whatever its LinearLayout
     * held before.
     */
 //zaradi gap-ov se bo dejansko stevilo se nekje vmes

	/**
	 * Styles mRenderer1 in place, so it must run after getRenderer1 has replaced the renderer. Any
	 * labels added before that would be lost.
	 */
	private void setRendererStyling1() {
		
		mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));	
				
		mRenderer1.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer1.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer1.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer1.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size)); 
		mRenderer1.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
			
		mRenderer1.setShowGridX(true);
		mRenderer1.setGridColor(Color.argb(60, 123, 123, 123));
		
		//Panning 
	    mRenderer1.setZoomButtonsVisible(false);
	    mRenderer1.setPanEnabled(false, false);
	    mRenderer1.setZoomEnabled(false, false);
		
		//Padding
		mRenderer1.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); 
		mRenderer1.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		
		//X labels
		mRenderer1.setXLabels(0);
					
		//Y labels
		mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
				
		// Automatic labels are turned off above, so only the custom text labels added further down
		// show on either axis.
		mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));
		
		mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1.setYLabelsPadding(30);
		
		mRenderer1.setYLabels(0);
		
		// The application context must be a Globalni instance, or this cast throws
		// ClassCastException.
		Globalni sowColorDrawable = (Globalni) getApplicationContext(); 
		
		//Izracunamo y os
	   	float peak=0; //od vseh peak-ov
	   	// The y range follows the largest real peak: values of 10000 or more are gap markers and
	   	// are skipped. If every sample is a gap, peak stays 0.
	   	for(int i=0; i<300; i++){
	   		
	   		if(sowColorDrawable.getSpeed10minPeak(i)<10000 && sowColorDrawable.getSpeed10minPeak(i)>peak){ //ignoraj vrednosti ki so rezervirane za prikaz prekinitve
	   			peak = sowColorDrawable.getSpeed10minPeak(i);
	   		}
	   	}
	   	
	   	//Nastavi pravilen y graf
	   	PrikazYosi.PrikaziOs(SP_unit,  peak,  mRenderer1);
		
		//X labels
		mRenderer1.addXTextLabel(0, "10");
		// 300 samples cover ten minutes, so 60 samples are two minutes: x=60 is eight minutes ago
		// and x=299 is now.
		mRenderer1.addXTextLabel(60, "8");
		mRenderer1.addXTextLabel(120, "6");
		mRenderer1.addXTextLabel(180, "4");
		mRenderer1.addXTextLabel(240, "2");
		mRenderer1.addXTextLabel(299, "- min");
		mRenderer1.setXLabelsAlign(Paint.Align.CENTER); 
		
		mRenderer1.setShowCustomTextGrid(true);
		mRenderer1.setYLabelsColor(0,Color.parseColor("#7b7b7b"));
		mRenderer1.setAxesColor(Color.parseColor("#7b7b7b"));
		
	}
	
	/**
	 * Sets a fixed 0 to 360 direction axis with a label every 45, on top of the margins, padding
	 * and colours shared with the speed chart.
	 */
	private void setRendererStyling2() {
		
		mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));	
				
		mRenderer2.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer2.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer2.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer2.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size)); 
		mRenderer2.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
		
		//Panning 
	    mRenderer2.setZoomButtonsVisible(false);
	    mRenderer2.setPanEnabled(false, false);
	    mRenderer2.setZoomEnabled(false, false);
		
		//Padding
		mRenderer2.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); 
		mRenderer2.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer2.setYLabels(0);
				
		//Labels
		mRenderer2.setXLabels(0);
		mRenderer2.setGridColor(Color.argb(60, 123, 123, 123));
			
		mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer2.setYLabelsColor(0,Color.parseColor("#7f7f7f"));
		mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));
		mRenderer2.setYAxisMin(0);
		mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer2.setYLabelsPadding(30);
				
		//Y labels
		mRenderer2.addYTextLabel(0, "    0");
		mRenderer2.addYTextLabel(45, "   45");
		mRenderer2.addYTextLabel(90, "   90");
		mRenderer2.addYTextLabel(135,"  135");
		mRenderer2.addYTextLabel(180, "  180");
		mRenderer2.addYTextLabel(225, "  225");
		mRenderer2.addYTextLabel(270, "  270");
		mRenderer2.addYTextLabel(315, "  315");
		mRenderer2.addYTextLabel(360, "  360");
		
		mRenderer2.setYLabelsColor(0,Color.parseColor("#029452"));
		// The y maximum is fixed at 360 and the minimum at 0 (set above), so the axis does not
		// rescale to the points shown.
		mRenderer2.setYAxisMax(360);
		
		//X labels
		mRenderer2.addXTextLabel(0, "10");
		mRenderer2.addXTextLabel(60, "8");
		mRenderer2.addXTextLabel(120, "6");
		mRenderer2.addXTextLabel(180, "4");
		mRenderer2.addXTextLabel(240, "2");
		mRenderer2.addXTextLabel(299, "- min");
		
		mRenderer2.setShowCustomTextGrid(true);
		mRenderer2.setAxesColor(Color.parseColor("#7b7b7b"));
		
		//Velikost pik glede na gostoto zaslona
		if(getResources().getDisplayMetrics().density>=2.5){	
			// Denser screens (density 2.5 or more) get a larger point size so the scatter dots
			// stay visible.
			mRenderer2.setPointSize(3);
		} else {
			mRenderer2.setPointSize(2.4f); 
		}
	}
	
	/**
	 * Splits each input at gap markers (values above 9999) into several series while keeping x
	 * equal to the sample index. The average segments are added first, then the peak segments,
	 * then the dummy series; getRenderer1 assigns colours in the same order. For [5, 10000, 10000,
	 * 7] the average input gives two series, (0,5) and (3,7), and stevilo_serij_avg rises to 2.
	 */
	private XYMultipleSeriesDataset getDataset1(double [] speedpeak, double [] speedaverage) {
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); // Ulozi podatke
		
		int i;
		
		XYSeries series = new XYSeries("avg"); 
		int counter=0;
		int prekinitev=0;
		for(i = 0; i<speedaverage.length; i++) {
			// Only the first marker of a run closes the current series. If the data starts with a
			// gap, the series added here is empty.
			if(speedaverage[i]>9999){ //prekinitev podatkov
				
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg++; //vedji counter poradi poparitve renderjev
				}
				
				// A trailing gap still puts a point at y=0 into the last, otherwise empty, series.
				if(i+1==speedaverage.length){ //dodaj zadnji element
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			} else { //veljavna vrednost
				// Any unit outside 0 to 3 adds no point, but counter still advances, so that x
				// position is left blank.
				switch (SP_unit) {
				case 0:
					series.add(counter, speedaverage[i]);
					break;
				case 1:
					series.add(counter, speedaverage[i]*3.6);
					break;
				case 2:
					series.add(counter, speedaverage[i]*1.94);
					break;
				case 3: 
					series.add(counter, speedaverage[i]*2.24);
					break;
				default:
					break;			
				}
				prekinitev=0;
				counter++;
			}
		}
		
		// The series still open after the loop is always added; this is the one counted by the
		// initial value 1.
		dataset.addSeries(series);
		
		series = new XYSeries("peak");
		
		counter=0;
		prekinitev=0;
		for(i = 0; i<speedpeak.length; i++) {
			
			if(speedpeak[i]>9999){
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("peak");
					stevilo_serij_peak++; //vedji counter poradi poparitve renderjev
				}	
				
				if(i+1==speedpeak.length){
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			
			} else {
								
				switch (SP_unit) {
				case 0:
					series.add(counter, speedpeak[i]);
					break;
				case 1:
					series.add(counter, speedpeak[i]*3.6);
					break;
				case 2:
					series.add(counter, speedpeak[i]*1.94);
					break;
				case 3: 
					series.add(counter, speedpeak[i]*2.24);
					break;
				default:
					break;			
				}
				prekinitev=0;
				counter++;
			}
		}
		dataset.addSeries(series);
		
		// Added last so its transparent renderer, also added last, lines up with it.
		series = new XYSeries("dummy"); //nevidna serija cez celoten interval
		for(i = 0; i<dummy10min.length; i++) {
			series.add(i, dummy10min[i]);
		}
		dataset.addSeries(series);
		
		return dataset;
	}
	
	/**
	 * Uses the same gap splitting as getDataset1 on direction values in degrees, with no unit
	 * conversion. Its segments increase stevilo_serij_avg, which getRenderer_smer reads.
	 */
	private XYMultipleSeriesDataset getDataset2(int [] smer) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 
		int i;
				
		XYSeries series = new XYSeries("avg");
		int counter=0;
		int prekinitev=0;
		for(i = 0; i<smer.length; i++) {
			if(smer[i]>9999){ //prekinitev podatkov
				
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg++; //vedji counter poradi poparitve renderjev
				}
				
				if(i+1==smer.length){
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			} else { //veljavna vrednost
				series.add(counter, smer[i]); 
				prekinitev=0;
				counter++;
			}
		}
		
		dataset.addSeries(series);
		
		series = new XYSeries("dummy");
		for(i = 0; i<dummy10min.length; i++) {
			series.add(i, dummy10min[i]);
		}
		dataset.addSeries(series);
				
		return dataset;
	}
		
	/**
	 * AChartEngine pairs series renderers with series by index. This builds stevilo_serij_avg blue
	 * renderers, then stevilo_serij_peak red ones, then one transparent one, matching
	 * getDataset1's order; wrong counts would colour series wrongly.
	 */
	private XYMultipleSeriesRenderer getRenderer1() {
		
		XYMultipleSeriesRenderer  multipleRenderer = new XYMultipleSeriesRenderer();
		multipleRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		
		int i;
		
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		for(i = 0; i<stevilo_serij_avg; i++) {
			renderer.setColor(Color.parseColor("#0070c0")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			multipleRenderer.addSeriesRenderer(renderer);
			
			// A new object is made for every series except the last, so each series gets its own
			// renderer instance.
			if(stevilo_serij_avg-1!=i)renderer = new XYSeriesRenderer();
		}
		
		renderer = new XYSeriesRenderer();
		for(i = 0; i<stevilo_serij_peak; i++) {
			renderer.setColor(Color.parseColor("#c00000")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
						
			multipleRenderer.addSeriesRenderer(renderer);
			
			if(stevilo_serij_peak-1!=i)renderer = new XYSeriesRenderer(); 
		}
		
		// Transparent renderer for the dummy series, so it sets the x extent without being
		// visible.
		renderer = new XYSeriesRenderer();
		renderer.setColor(Color.TRANSPARENT);
		renderer.setShowLegendItem(false);
		renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		multipleRenderer.addSeriesRenderer(renderer);
		
		multipleRenderer.setAxesColor(Color.argb(35, 255, 255, 255)); 
		multipleRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		multipleRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multipleRenderer.setYAxisAlign(Paint.Align.LEFT,0);
		
		return multipleRenderer; 
	}
	
	/**
	 * Builds one green filled-circle renderer per direction segment plus a transparent one for the
	 * dummy series, matching getDataset2's order.
	 */
	private XYMultipleSeriesRenderer getRenderer_smer() {
		
		XYMultipleSeriesRenderer  multipleRenderer = new XYMultipleSeriesRenderer(); 
		multipleRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		
		int i;
		
		XYSeriesRenderer renderer = new XYSeriesRenderer(); 
		for(i = 0; i<stevilo_serij_avg; i++) {
			renderer.setColor(Color.parseColor("#029452")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.setPointStyle(PointStyle.CIRCLE);
			renderer.setFillPoints(true);
			multipleRenderer.addSeriesRenderer(renderer);
			
			if(stevilo_serij_avg-1!=i)renderer = new XYSeriesRenderer(); 
		}
		
		renderer = new XYSeriesRenderer(); 
		renderer.setColor(Color.TRANSPARENT);
		renderer.setShowLegendItem(false); 
		renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		multipleRenderer.addSeriesRenderer(renderer);
		
		multipleRenderer.setAxesColor(Color.argb(35, 255, 255, 255)); 
		multipleRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		multipleRenderer.setMarginsColor(Color.argb(0, 255, 0, 0)); 
		// The direction axis sits on the right, while the speed chart keeps its axis on the left.
		multipleRenderer.setYAxisAlign(Paint.Align.RIGHT,0);
		
		return multipleRenderer; 
	}
	
	/**
	 * Copies the 300 peak speeds, averages only the valid ones and fills a second array with that
	 * mean. It then charts the peaks together with the flat mean line.
	 */
	void hitrost10min(){
		Globalni environmentProvider = (Globalni) getApplicationContext();	
		double [] za_zgornjo_mejo = new double[300]; 
		double [] za_spodnjo_mejo = new double[300]; 
		
		int i=0;
				
		float peak=0; //vsota veljavnih vrednosti
		int indeks_peak = 0; //stevilo veljavnih vrednosti
				
			for(i=0; i<300; i++){
				za_spodnjo_mejo[i] = environmentProvider.getSpeed10minPeak(i);
				
				// Samples of 9999 or more are gaps and are left out of both the sum and the count.
				if(za_spodnjo_mejo[i]<9999){ //za povprecno vrednost izluscimo prekinitve (9999)
					peak+=za_spodnjo_mejo[i];
					indeks_peak++;
				}
			}
			
			for(i=0; i<300; i++){
				// Every slot gets the same mean, so the average series is a horizontal line; for
				// valid peaks 4 and 6 it is 5 across all 300 slots; with none, it is the gap 10000.
				za_zgornjo_mejo[i] = indeks_peak > 0 ? peak/indeks_peak : 10000;
			}	
			
			// Reset before building the dataset, because getDataset1 only ever increments these
			// counters.
			stevilo_serij_peak=1;
			stevilo_serij_avg=1; 
			
				mDataset1 = getDataset1(za_spodnjo_mejo, za_zgornjo_mejo);
				mRenderer1 = getRenderer1();
				setRendererStyling1();

			LinearLayout layout = (LinearLayout) findViewById(R.id.graph10min);
			layout.removeAllViews();
			layout.refreshDrawableState();
			// The last argument, 0.5, sets the smoothing of the cubic line chart.
			mChartView1 = ChartFactory.getCubeLineChartView(this, mDataset1, mRenderer1, 0.5f); 
			mRenderer1.setSelectableBuffer(100);		   
								
			layout.removeAllViews();
			layout.addView(mChartView1);
			
			mChartView1=null; 
	}
	
	/**
	 * Builds the direction chart by reducing the 300 direction samples to one value per block of
	 * four. Every other slot stays a gap, so the scatter shows isolated points.
	 */
	void smer10min(){
		
		Globalni environmentProvider = (Globalni) getApplicationContext();	
		int [] za_smer = new int[300]; 
		int i, j, k, l;
		
		// Every slot starts as a gap marker (10000); only block results overwrite them.
		for(i=0; i<za_smer.length; i++){
			za_smer[i] = 10000; 
		}
		
		int [] s = new int[4]; 
		int sl = 0;
		
		// Each step handles four samples. j stays below 299, so the last block starts at 296.
		for (j = 0; j<za_smer.length-1; j=j+4){
			
			for(l=0; l<4; l++){ 
				s[l]=10000;
			}
					
			// A slot keeps 10000 unless its sample is read here; each read checks its own index.
			if(j+0-offsetSmerGraf10min>=0 && j+0-offsetSmerGraf10min<300)s[0] = environmentProvider.getDirection10minAvg(j+0-offsetSmerGraf10min);
			if(j+1-offsetSmerGraf10min>=0 && j+1-offsetSmerGraf10min<300)s[1] = environmentProvider.getDirection10minAvg(j+1-offsetSmerGraf10min);
			if(j+2-offsetSmerGraf10min>=0 && j+2-offsetSmerGraf10min<300)s[2] = environmentProvider.getDirection10minAvg(j+2-offsetSmerGraf10min);
			if(j+3-offsetSmerGraf10min>=0 && j+3-offsetSmerGraf10min<300)s[3] = environmentProvider.getDirection10minAvg(j+3-offsetSmerGraf10min);
		 	
			//zacetna vrednost je prva veljavna smer
			if(s[0]!=10000){
				// The combined value starts from the first valid sample in the block, or 10000 if
				// the whole block is a gap.
				sl=s[0]; 
			} else if(s[1]!=10000){
				sl=s[1]; 
			} else if(s[2]!=10000){
				sl=s[2]; 
			} else if(s[3]!=10000){
				sl=s[3]; 
			} else {
				sl=10000; 
			}
		 	
		 	// Each valid sample is folded into sl through povpSmer, in order; the first valid
		 	// sample is folded in once more.
		 	for(k=0; k<4; k++){
		 		if(s[k]!=10000){
		 			sl=povpSmer(sl, s[k]);
		 		}
		 	}
		 	
			// The result goes four slots past the block start, after the offset shift. Writes
			// outside 0..299 are dropped, values above 359 become 359, negatives become 0, and
			// 10000 leaves the gap in place.
			if(j+4-offsetSmerGraf10min>=0 && j+4-offsetSmerGraf10min<300){
				if(sl<0 || sl>=360){ 
					if(sl>359 && sl!=10000){ 
						za_smer[j+4-offsetSmerGraf10min] = 359;
					} else if(sl!=10000){ 
						za_smer[j+4-offsetSmerGraf10min] = 0;
					} 				
			    } else { 
			    	za_smer[j+4-offsetSmerGraf10min] = sl;
			    }
			}
		} 
		
		stevilo_serij_peak=1;		
		stevilo_serij_avg =1;
											
			// The dataset is built before getRenderer_smer, which reads the counter getDataset2
			// has just raised.
			mDataset2 = getDataset2(za_smer); 
			mRenderer2 = getRenderer_smer();
			setRendererStyling2();
					
		LinearLayout layout = (LinearLayout) findViewById(R.id.smer10min);
		layout.removeAllViews();
		layout.refreshDrawableState();

		// A scatter chart draws the points without lines, so isolated one-point segments are still
		// visible.
		mChartView2 = ChartFactory.getScatterChartView(this, mDataset2, mRenderer2);      
		mRenderer2.setSelectableBuffer(100); 
		
		layout.removeAllViews();
		layout.addView(mChartView2);
				
		mChartView2=null; 
	}

    /*
     * Draws two one-hour charts with AChartEngine from 360-sample buffers held by the Globalni
     * application object: a smoothed line chart of peak and average values, and a scatter chart of
     * direction values on a fixed 0 to 360 scale. It also adds hour labels to a twelve-hour renderer.
     * hitrost1h and smer1h each copy the samples, build a dataset, build a renderer, style it, and
     * swap a fresh chart view into a layout container. Samples above 9999 are gaps: they split a line
     * into separate series, so nothing is drawn across them. The dataset step counts those series in
     * stevilo_serij_avg and stevilo_serij_peak, and the renderer step reads the counts, so the
     * renderer must be built after the dataset.
     */
	
		/**
		 * Works on the renderer getRenderer1h just created, so it must run after that call; the
		 * margins set here replace the ones getRenderer1h set.
		 */
		private void setRendererStyling1h() {
			mRenderer1h.setBackgroundColor(Color.argb(0, 255, 0, 0));
			mRenderer1h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
			mRenderer1h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
			mRenderer1h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
			mRenderer1h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right),};
			mRenderer1h.setMargins(margins);
			mRenderer1h.setShowGridX(true);
			mRenderer1h.setGridColor(Color.argb(60,123,123,123));
			mRenderer1h.setZoomButtonsVisible(false);
			mRenderer1h.setPanEnabled(false, false);
			mRenderer1h.setZoomEnabled(false, false);
			mRenderer1h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
			mRenderer1h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
			mRenderer1h.setXLabels(0);
			mRenderer1h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));            
			mRenderer1h.setXLabelsColor(Color.parseColor("#7b7b7b"));
			mRenderer1h.setXLabelsAlign(Paint.Align.LEFT);
			mRenderer1h.setYLabels(0);	
			mRenderer1h.setYLabelsAlign(Paint.Align.RIGHT);
			// Set after the dimension-based padding above, so this fixed 30 is the value in
			// effect.
			mRenderer1h.setYLabelsPadding(30);
			mRenderer1h.setYAxisMin(0);
			// Largest peak among the 360 samples, skipping gap values (10000 and above); it stays
			// 0 if every sample is a gap. The raw, unscaled value goes to PrikazYosi.PrikaziOs
			// together with SP_unit.
			float	maxHitrost=0;
			Globalni globalna = ((Globalni)getApplicationContext());
			for (int i=0;i<360;i++)
				if ((globalna.getSpeed1hPeak(i)<10000)&&(globalna.getSpeed1hPeak(i)>maxHitrost))
				{
					maxHitrost=globalna.getSpeed1hPeak(i);
				}
			PrikazYosi.PrikaziOs(SP_unit,  maxHitrost, mRenderer1h);
				// Labels count down from 60 at x=0 to 10 at x=300, one every 60 samples, so index
				// 0 is the oldest sample and 359 is the last slot.
				mRenderer1h.addXTextLabel(0, "60");
				mRenderer1h.addXTextLabel(60, "50");
				mRenderer1h.addXTextLabel(120, "40");
				mRenderer1h.addXTextLabel(180, "30");
				mRenderer1h.addXTextLabel(240, "20");
				mRenderer1h.addXTextLabel(300, "10");
				mRenderer1h.addXTextLabel(359, "- min");
				// Replaces the LEFT alignment set earlier.
				mRenderer1h.setXLabelsAlign(Paint.Align.CENTER);
				mRenderer1h.setShowCustomTextGrid(true);
				mRenderer1h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
				mRenderer1h.setAxesColor(Color.parseColor("#7b7b7b"));

	}
		/**
		 * Styles the renderer getRenderer1hs just created: a fixed Y range of 0 to 360 labelled
		 * every 45, and the same countdown X labels as the line chart.
		 */
		private void setRendererStyling1hs() {
			mRenderer1hs.setBackgroundColor(Color.argb(0, 255, 0, 0));
			mRenderer1hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
			mRenderer1hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
			mRenderer1hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
			mRenderer1hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right),};
			mRenderer1hs.setMargins(margins);
			mRenderer1hs.setZoomButtonsVisible(false);
			mRenderer1hs.setPanEnabled(false, false);
			mRenderer1hs.setZoomEnabled(false, false);
			mRenderer1hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
			mRenderer1hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
			mRenderer1hs.setYLabels(0);
			mRenderer1hs.setXLabels(0); 
			mRenderer1hs.setGridColor(Color.argb(60,123,123,123));
			mRenderer1hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));            
			mRenderer1hs.setYLabelsColor(0, Color.parseColor("#7f7f7f" ));
			mRenderer1hs.setXLabelsColor( Color.parseColor("#7f7f7f" ));
			mRenderer1hs.setYAxisMin(0);
			mRenderer1hs.setYLabelsAlign(Paint.Align.LEFT);
			mRenderer1hs.setYLabelsPadding(30);
				// Labels are left-padded with spaces to five characters so they line up under LEFT
				// alignment.
				mRenderer1hs.addYTextLabel(0, "    0");
				mRenderer1hs.addYTextLabel(45, "   45");
				mRenderer1hs.addYTextLabel(90, "   90");
				mRenderer1hs.addYTextLabel(135, "  135");
				mRenderer1hs.addYTextLabel(180, "  180");
				mRenderer1hs.addYTextLabel(225, "  225");
				mRenderer1hs.addYTextLabel(270, "  270");
				mRenderer1hs.addYTextLabel(315, "  315");
				mRenderer1hs.addYTextLabel(360, "  360");
				// Overrides the grey Y label colour set above.
				mRenderer1hs.setYLabelsColor(0, Color.parseColor("#029452")); 
				mRenderer1hs.setYAxisMax(360);
				mRenderer1hs.addXTextLabel(0, "60");
				mRenderer1hs.addXTextLabel(60, "50");
				mRenderer1hs.addXTextLabel(120, "40");
				mRenderer1hs.addXTextLabel(180, "30");
				mRenderer1hs.addXTextLabel(240, "20");
				mRenderer1hs.addXTextLabel(300, "10");
				mRenderer1hs.addXTextLabel(359, "- min");
				mRenderer1hs.setShowCustomTextGrid(true);
				mRenderer1hs.setAxesColor(Color.parseColor("#7b7b7b"));
				// Screens with density 2.5 and up get slightly larger scatter points.
				if (getResources().getDisplayMetrics().density>=2.5) mRenderer1hs.setPointSize(3);
				else mRenderer1hs.setPointSize(2.4f);
	}

		/**
		 * Builds the dataset in a fixed order: all average series, then all peak series, then the
		 * dummy series. getRenderer1h adds renderers in the same order, since each renderer pairs
		 * with the series at the same index. The x value is the sample index even across gaps, so
		 * a gap leaves a hole instead of shifting later points left.
		 */
		private XYMultipleSeriesDataset getDataset1h(double[] podatki_peak,
				double[] podatki_avg) {
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYSeries currentSeries_avg = new XYSeries("avg");
			int x_avg=0;
			boolean napakaZgoraj_avg =false;
			for (int i = 0; i<podatki_avg.length; i++) {
				// The first gap in a run closes the current series, even if it is empty (as when
				// sample 0 is a gap), opens a new one and counts it; later gaps in the same run
				// only advance x. Example with SP_unit 0 and [5, 12000, 12000, 7]: series one
				// holds (0,5), series two holds (3,7), and the count ends at 2.
				if (podatki_avg[i]>9999) {
					if (napakaZgoraj_avg==false) {
						dataset.addSeries(currentSeries_avg);
						currentSeries_avg = new XYSeries("avg");
						stevilo_serij_avg++;
					}		
					// When the very last sample is a gap, the series that the gap run opened gets
					// a single point at (x, 0).
					if (i+1==(podatki_avg.length))
					{
						currentSeries_avg.add(x_avg,0);
					}
					x_avg++;
					napakaZgoraj_avg=true;
				}
				else	{
					// For an unknown SP_unit no point is added, but x still advances below.
					switch (SP_unit) {	
					case 0:
						currentSeries_avg.add(x_avg, podatki_avg[i]);
						break;
					case 1:
						currentSeries_avg.add(x_avg, podatki_avg[i]*3.6);
						break;
					case 2:
						currentSeries_avg.add(x_avg, podatki_avg[i]*1.94);
						break;
					case 3:
						currentSeries_avg.add(x_avg, podatki_avg[i]*2.24);
						break;	                    		
					default:
						break;
					}
					x_avg++;
					napakaZgoraj_avg=false;
				}
			}
			dataset.addSeries(currentSeries_avg);
			XYSeries currentSeries_peak = new XYSeries("peak"); 
			int x_peak=0;
			boolean napakaZgoraj_peak =false;
			// Same splitting as the average loop, counted in stevilo_serij_peak; x restarts at 0,
			// so both lines share the same x positions.
			for (int i = 0; i<podatki_peak.length; i++) {
				if (podatki_peak[i]>9999) {
					if (napakaZgoraj_peak==false) { 
						dataset.addSeries(currentSeries_peak);
						currentSeries_peak = new XYSeries("peak");
						stevilo_serij_peak++;																
					}
					if (i+1==(podatki_peak.length))
					{
						currentSeries_peak.add(x_peak,0);
					}
					x_peak++;
					napakaZgoraj_peak=true;
				}
				else	{
					switch (SP_unit) {	
					case 0: currentSeries_peak.add(x_peak,podatki_peak[i]);
					break;
					case 1:currentSeries_peak.add(x_peak, podatki_peak[i]*3.6);
					break;
					case 2:currentSeries_peak.add(x_peak, podatki_peak[i]*1.94);
					break;
					case 3:currentSeries_peak.add(x_peak, podatki_peak[i]*2.24);
					break;
					default:
						break;
					}
					x_peak++;
					napakaZgoraj_peak=false;
				}
			}						
			dataset.addSeries(currentSeries_peak);
			// Added last, matching the transparent renderer that getRenderer1h adds last.
			XYSeries currentSeries_dummy = new XYSeries("dummy");
			for (int i=0;i<dummy1h.length;i++)
			{
				currentSeries_dummy.add(i, dummy1h[i]);
			}
			dataset.addSeries(currentSeries_dummy);
			return dataset;
		}
		/**
		 * Same gap splitting as getDataset1h for one int array, with no unit scaling; its series
		 * count goes into stevilo_serij_avg for getRenderer1hs. The result holds the direction
		 * series, then the dummy series.
		 */
		private XYMultipleSeriesDataset getDataset1hs(int[] podatki_smer) {


			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYSeries currentSeries_dir = new XYSeries("avg");
			int x_dir=0;
			boolean napakaZgoraj_direkcija = false;
			for (int i = 0; i<podatki_smer.length; i++) {
				if (podatki_smer[i]>9999) {
					if (napakaZgoraj_direkcija==false) {
						dataset.addSeries(currentSeries_dir);
						currentSeries_dir = new XYSeries("avg");
						stevilo_serij_avg++;
					}		
					if (i+1==(podatki_smer.length))
					{
						currentSeries_dir.add(x_dir,0);
					}
					x_dir++; 
					napakaZgoraj_direkcija=true;
				}
				else	{
					currentSeries_dir.add(x_dir, podatki_smer[i]);
					x_dir++;
					napakaZgoraj_direkcija=false;
				}
			}
			dataset.addSeries(currentSeries_dir);
			XYSeries currentSeries_dummy = new XYSeries("dummy");
			for (int i=0;i<dummy1h.length;i++)
				currentSeries_dummy.add(i, dummy1h[i]);
			dataset.addSeries(currentSeries_dummy);
			return dataset;

		}

		/**
		 * Adds one renderer per series counted by the last getDataset1h call, in the dataset's
		 * order: stevilo_serij_avg blue ones, stevilo_serij_peak red ones, then a transparent one
		 * for the dummy series. With counts from a different build, renderers and series would no
		 * longer line up.
		 */
		private XYMultipleSeriesRenderer getRenderer1h() {
			// create a new multiple series renderer
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right),};
			renderer.setMargins(margins);


			XYSeriesRenderer currentRenderer_avg = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_avg;i++)
			{
				currentRenderer_avg.setColor(Color.parseColor("#0070c0"));
				currentRenderer_avg.setShowLegendItem(false); 
				currentRenderer_avg.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				renderer.addSeriesRenderer(currentRenderer_avg);
				// Each series gets its own renderer object; a new one is created only while more
				// passes remain, so none is left over after the last.
				if ((stevilo_serij_avg-1)!=i)currentRenderer_avg = new XYSeriesRenderer();
			}
			XYSeriesRenderer currentRenderer_peak = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_peak;i++)
			{
				currentRenderer_peak.setColor(Color.parseColor("#c00000"));
				currentRenderer_peak.setShowLegendItem(false);	
				currentRenderer_peak.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				renderer.addSeriesRenderer(currentRenderer_peak);
				if ((stevilo_serij_peak-1)!=i)currentRenderer_peak = new XYSeriesRenderer();
			}

			XYSeriesRenderer currentRenderer_avg_dummy = new XYSeriesRenderer();
			currentRenderer_avg_dummy.setColor(Color.TRANSPARENT);
			currentRenderer_avg_dummy.setShowLegendItem(false);	
			currentRenderer_avg_dummy.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(currentRenderer_avg_dummy);


			renderer.setAxesColor(Color.argb(35, 255, 255, 255));
			renderer.setLabelsColor(	Color.parseColor("#7f7f7f"));
			renderer.setMarginsColor(Color.argb(0, 255, 0, 0)); 
			renderer.setYAxisAlign(Paint.Align.LEFT, 0);

			return renderer;
		}
		/**
		 * Same pattern for the scatter chart: stevilo_serij_avg filled-circle renderers, one per
		 * direction series, then a transparent one for the dummy series; the Y axis sits on the
		 * right.
		 */
		private XYMultipleSeriesRenderer getRenderer1hs() {
			// create a new multiple series renderer
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right),};
			renderer.setMargins(margins);


			XYSeriesRenderer currentRenderer_avg = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_avg;i++)
			{    
				currentRenderer_avg.setColor(Color.parseColor("#029452"));
				currentRenderer_avg.setShowLegendItem(false); 
				currentRenderer_avg.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				currentRenderer_avg.setPointStyle(PointStyle.CIRCLE);	
				currentRenderer_avg.setFillPoints(true);
				renderer.addSeriesRenderer(currentRenderer_avg);
				if ((stevilo_serij_avg-1)!=i)currentRenderer_avg = new XYSeriesRenderer();
			}

			XYSeriesRenderer currentRenderer_avg_dummy = new XYSeriesRenderer();
			currentRenderer_avg_dummy.setColor(Color.TRANSPARENT);
			currentRenderer_avg_dummy.setShowLegendItem(false);	
			currentRenderer_avg_dummy.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(currentRenderer_avg_dummy);


			renderer.setAxesColor(Color.argb(35, 255, 255, 255));
			renderer.setLabelsColor(	Color.parseColor("#7f7f7f"));
			renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
			renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
			return renderer;
		}
	/**
	 * Copies the 360 peak and average samples from the Globalni application object, so
	 * getApplicationContext must return that class or the cast fails. It then resets both counters
	 * and builds the dataset, renderer and styling in that order. Finally it swaps a new cubic
	 * line chart with smoothness 0.5 into R.id.graph1h.
	 */
	void hitrost1h()
	{

		Globalni globalna = ((Globalni)getApplicationContext());
		
		double[] dummy_podatki_peak = new double[360];
		double[] dummy_podatki_avg = new double[360];
		
		for (int i = 0;i<360;i++)
		{
			dummy_podatki_peak[i] = globalna.getSpeed1hPeak(i);	
		}

		for (int i=0;i<360;i++)
		{
			dummy_podatki_avg[i]= globalna.getSpeed1hAvg(i);
		}
		
		stevilo_serij_peak=1;	
		stevilo_serij_avg=1;

		mDataset1h = getDataset1h(dummy_podatki_peak, dummy_podatki_avg);
		mRenderer1h = getRenderer1h();
		setRendererStyling1h();

		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.graph1h);
		// Old views are removed before the new chart is added, so repeated calls do not stack
		// charts.
		chartContainer.removeAllViews();
		chartContainer.refreshDrawableState();
		mChartView1h = ChartFactory.getCubeLineChartView(this, mDataset1h,
				mRenderer1h, 0.5f);
		mRenderer1h.setSelectableBuffer(100);
		chartContainer.removeAllViews();
		chartContainer.addView(mChartView1h);
		// The field is cleared at once; the view stays reachable only through its container.
		mChartView1h=null;

	}
	/**
	 * Rebuilds the scatter chart from the Globalni direction samples, written into a 360-slot
	 * array where any slot still holding 10000 is a gap and is not plotted.
	 */
	void smer1h(){
		
		Globalni globalna = ((Globalni)getApplicationContext());
		int[] dummy_podatki_smer = new int[360];

		// Slots 0 to 359 start as gaps; only slots the loop below writes become points.
		for (int j = 0;j<360;j++)
		{
			dummy_podatki_smer[j] = 10000;	
		}
		// Averages each block of four samples into one plotted direction
		for (int j = 0;j<359;j++)
		{
			// An entry left at 10000 counts as a missing sample in the steps below.
			int[] niz_smeri={10000,10000,10000,10000};

			// Each of the four reads, samples j to j+3 after the offset, is guarded by a check on
			// its own index.
			if(((j+0)-offsetSmerGraf1h>=0)&&((j+0)-offsetSmerGraf1h<360)) {niz_smeri[0] = 	globalna.getDirection1hAvg((j+0)-offsetSmerGraf1h);}
			if(((j+1)-offsetSmerGraf1h>=0)&&((j+1)-offsetSmerGraf1h<360))niz_smeri[1] = 	globalna.getDirection1hAvg((j+1)-offsetSmerGraf1h);
			if(((j+2)-offsetSmerGraf1h>=0)&&((j+2)-offsetSmerGraf1h<360))niz_smeri[2] = 	globalna.getDirection1hAvg((j+2)-offsetSmerGraf1h);
			if(((j+3)-offsetSmerGraf1h>=0)&&((j+3)-offsetSmerGraf1h<360))niz_smeri[3] = 	globalna.getDirection1hAvg((j+3)-offsetSmerGraf1h);

			// Seeds the running value with the first non-gap entry of the block, or 10000 if all
			// four are gaps.
			int smer = 10000;
			if (niz_smeri[0]!=10000) smer=niz_smeri[0];
			else {
				if (niz_smeri[1]!=10000) smer=niz_smeri[1];
				else {
					if (niz_smeri[2]!=10000) smer=niz_smeri[2];
					else {
						if (niz_smeri[3]!=10000) smer=niz_smeri[3];
						else {smer=10000;}
					}}}	

			// Every valid entry, the seed included, is folded in through povpSmer.
			for (int i=0;i<4;i++) 
				if (niz_smeri[i]!=10000) smer=povpSmer(smer,niz_smeri[i]);

			// With the loop's own j++, this steps j by four, so blocks start at 0, 4, ..., 356.
			// Here j is block start + 3, so the result lands in slot block start + 5: block 0
			// writes slot 5, block 352 writes slot 357, and block 356 would reach 361 and is
			// skipped by the check below.
			j+=3;


			if (((j+1)-offsetSmerGraf1h>=0)&&((j+1)-offsetSmerGraf1h<360))
			{

				// Results from 0 to 359 are stored as they are, results above 359 are clamped to
				// 359 and negative ones to 0; a 10000 result leaves the slot as a gap.
				if ((smer>=0)&&(smer<360))
				{
					dummy_podatki_smer[j+1-offsetSmerGraf1h]=smer;
				}
				else
				{
					if (smer>359&&smer!=10000)
					{
						dummy_podatki_smer[j+1-offsetSmerGraf1h]=359;
					}
					else
					{
						if (smer!=10000)
						{
							dummy_podatki_smer[j+1-offsetSmerGraf1h]=0;
						}
					}	
				}
			} 
		}

		// Reset before the dataset build, which counts the direction series into stevilo_serij_avg
		// for getRenderer1hs.
		stevilo_serij_peak=1;	
		stevilo_serij_avg=1;
		mDataset1hs = getDataset1hs(dummy_podatki_smer);
		mRenderer1hs = getRenderer1hs();
		setRendererStyling1hs();
		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.smer1h);
		chartContainer.removeAllViews();
		chartContainer.refreshDrawableState();
		
		// A scatter chart, so separate points are drawn with no lines between them.
		mChartView1hs = ChartFactory.getScatterChartView(this, mDataset1hs,
				mRenderer1hs);
		mRenderer1hs.setSelectableBuffer(100);
		chartContainer.removeAllViews();
		chartContainer.addView(mChartView1hs);

		mChartView1hs=null;
	}

	/**
	 * Adds twelve hour labels to mRenderer12h, which must already be assigned. An hour spans 30
	 * x-units and each unit is two minutes, so the labels shift left by half the current minute.
	 * At 14:40, m12ura is 20, and the labels run from "03h" at x=10 to "14h" at x=340.
	 */
	void labele12h () {
		Calendar kal = Calendar.getInstance();
		int h12ura=kal.get(Calendar.HOUR_OF_DAY);
		int m12ura=Calendar.getInstance().get(Calendar.MINUTE);
		String[] labels_h = new String[12];
		String prvaH;
		m12ura=m12ura/2;
		// Hours below 10 get a leading zero, as in "07h".
		if (h12ura<10)
			prvaH="0"+String.valueOf(h12ura)+"h";
		else prvaH=String.valueOf(h12ura)+"h";
		labels_h[0]=prvaH;
		for (int j=1;j<12;j++)
		{
			// Steps back one hour per label, wrapping from 0 to 23; labels_h[0] is the current
			// hour and labels_h[11] the hour eleven hours earlier.
			if (--h12ura==-1) h12ura=23;
			if (h12ura==-2) h12ura=22;
			if (h12ura<10)
				labels_h[j]="0"+String.valueOf(h12ura)+"h";
			else labels_h[j]=String.valueOf(h12ura)+"h";
		}

		// The label array is read in reverse, so the oldest hour sits leftmost and the current
		// hour rightmost.
		for (int k=0;k<12;k++)
			mRenderer12h.addXTextLabel((k*30)+30-m12ura, labels_h[11-k]);

	}

    /*
     * Draws two twelve-hour charts into the activity layout from 360-slot arrays held by the Globalni
     * application object: a wind-speed line chart (average and peak, converted to the unit in SP_unit)
     * and a wind-direction scatter chart. Both charts are built in the same order. The dataset builder
     * splits the data into separate series wherever a slot holds the no-data marker (above 9999) and
     * counts them in stevilo_serij_avg and stevilo_serij_peak. The renderer builder then creates
     * exactly that many series renderers in the same order, and the styling method sets axes, labels
     * and grid. The counters are shared state, so they are reset to 1 before each dataset is built and
     * read only after it. A transparent dummy series is appended last to every dataset.
     */
    /////////////////////////////////////////// X ZA 12 SMER
    void labele12hs()
    {
        // Puts twelve hourly text labels on the direction chart's x axis, the last one being the
        // current hour; it writes mRenderer12hs, so it must run after getRenderer12hs has assigned
        // it.
        Calendar cal = Calendar.getInstance();
        int urica = cal.get(Calendar.HOUR_OF_DAY);

        int minutka = Calendar.getInstance().get(Calendar.MINUTE);

        String[] labele = new String[12];

        String enica;
        int i;

        // nastavim labelo za trenutno uro
        if (urica < 10)
        {
            enica = "0" + String.valueOf(urica) + "h";
        }
        else
        {
            enica = String.valueOf(urica) + "h";
        }

        labele[0] = enica;

        // Steps back one hour per label and wraps from 0 to 23, so labele[0] is the current hour
        // and labele[11] is eleven hours earlier; hours below 10 get a leading zero.
        for (i=1; i<12; i++)
        {
            urica--;

            if (urica == -1)
            {
                urica = 23;
            }

            if (urica == -2)
            {
                urica = 22;
            }

            if (urica < 10)
            {
                enica = "0" + String.valueOf(urica) + "h";
            }
            else
            {
                enica = String.valueOf(urica) + "h";
            }

            labele[i] = enica;

        } // za vsako uro
        /////////////////////////////////////////

        for (i=0; i<12; i++)
        {
            // Each hour spans 30 of the 360 slots (two minutes per slot), and minutka / 2 shifts
            // every label left by the minutes already elapsed. At 14:20 the shift is 10, so "03h"
            // lands at x = 20 and "14h" at x = 350.
            mRenderer12hs.addXTextLabel(i*30 + 30 - (minutka / 2), labele[11 - i]);
        }
    }

    ///////////////////////////////////////// Nastavi graficni look 12 smer chart
    private void setRendererStyling12hs() {
        // Alpha 0 makes the background fully transparent whatever the RGB part.
        mRenderer12hs.setBackgroundColor(Color.argb(0, 255, 0, 0)); // 0,255,0,0 ali Color.TRANSPARENT
        mRenderer12hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

	    int[] margins = new int[] { getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right) };

        mRenderer12hs.setMargins(margins);

        mRenderer12hs.setZoomButtonsVisible(false);
        mRenderer12hs.setPanEnabled(false, false);
        mRenderer12hs.setZoomEnabled(false, false);
        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        // The later call below with the fixed value 30 replaces this padding.
        mRenderer12hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // pomembno za shifano
        // Zero automatic labels on both axes, so only the custom text labels added below are
        // drawn.
        mRenderer12hs.setYLabels(0);
        mRenderer12hs.setXLabels(0);

        mRenderer12hs.setGridColor(Color.argb(60, 123,123,123));
        mRenderer12hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding)); // sredini label vertikalo, da sovpada z grid linijo
        // The green colour set further down replaces this grey for the y labels.
        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer12hs.setXLabelsColor(Color.parseColor("#7f7f7f"));
        mRenderer12hs.setYAxisMin(0);

        mRenderer12hs.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer12hs.setYLabelsPadding(30);

        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12hs.setXLabelsAngle(-45);

        labele12hs(); // nastavim text labele za X os

        // The axis is fixed at 0 to 360 degrees with a label every 45; the leading spaces pad each
        // label to five characters because y labels are left-aligned.
        mRenderer12hs.addYTextLabel(0, "    0");
        mRenderer12hs.addYTextLabel(45, "   45");
        mRenderer12hs.addYTextLabel(90, "   90");
        mRenderer12hs.addYTextLabel(135, "  135");
        mRenderer12hs.addYTextLabel(180, "  180");
        mRenderer12hs.addYTextLabel(225, "  225");
        mRenderer12hs.addYTextLabel(270, "  270");
        mRenderer12hs.addYTextLabel(315, "  315");
        mRenderer12hs.addYTextLabel(360, "  360");

        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#029452"));
        mRenderer12hs.setYAxisMax(360);

        // Grid lines are drawn at the custom text label positions rather than at automatic ticks.
        mRenderer12hs.setShowCustomTextGrid(true);
        mRenderer12hs.setAxesColor(Color.parseColor("#7b7b7b"));

        // velikost tock glede na gostoto zaslona
        float density = getResources().getDisplayMetrics().density;

        // Denser screens (density 2.5 or more) get point size 3 instead of 2.4.
        if (density >= 2.5)
        {
            mRenderer12hs.setPointSize(3f);
        }
        else
        {
            mRenderer12hs.setPointSize(2.4f);
        }
    }

    ///////////////////////////////////////// Nastavi graficni look 12 hitrost chart
    private void setRendererStyling12h() {
        mRenderer12h.setBackgroundColor(Color.argb(0, 255, 0, 0)); // 0,255,0,0 ali Color.TRANSPARENT
        mRenderer12h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)};

        // These margins replace the ones set in getRenderer12h, because styling always runs after
        // the renderer is built.
        mRenderer12h.setMargins(margins);

        mRenderer12h.setYLabels(0);
        mRenderer12h.setYAxisMin(0);
        mRenderer12h.setYLabelsAlign(Paint.Align.RIGHT);
        // The dimension-based padding set further down replaces this value of 30.
        mRenderer12h.setYLabelsPadding(30);

        // The application object must be a Globalni, or this cast throws.
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        float vrhMeritev = 0;

        // Finds the largest valid peak over all 360 slots, skipping the no-data marker; it stays 0
        // when no valid slot is positive. The maximum is in stored units, not converted, so
        // SP_unit is passed alongside it.
        for (int xx = 0; xx < 360; xx++)
        {
            if (globalkaSpeed.getSpeed12hPeak(xx) < 10000.0F)
            {
                if (globalkaSpeed.getSpeed12hPeak(xx) > vrhMeritev)
                {
                    vrhMeritev = globalkaSpeed.getSpeed12hPeak(xx);
                }
            }
        }

        // dinamično prikažem y os glede na največjo hitrost
        PrikazYosi.PrikaziOs(SP_unit, vrhMeritev, mRenderer12h);

        mRenderer12h.setShowGridX(true);
        mRenderer12h.setGridColor(Color.argb(60, 123,123,123));
        mRenderer12h.setZoomButtonsVisible(false);
        mRenderer12h.setPanEnabled(false, false);
        mRenderer12h.setZoomEnabled(false, false);
        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // pomembno za shifano
        mRenderer12h.setXLabels(0);
        mRenderer12h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding)); // sredini label vertikalo, da sovpada z grid linijo
        mRenderer12h.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer12h.setYAxisMin(0);

        // Left alignment holds only while labele12h adds its labels; the CENTER call after it is
        // the final setting.
        mRenderer12h.setXLabelsAlign(Paint.Align.LEFT);
        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setXLabelsAngle(-45);

        labele12h(); // nastavim text labele za X os

        mRenderer12h.setXLabelsAlign(Paint.Align.CENTER); // naj začnejo po sredini grid linije

        mRenderer12h.setShowCustomTextGrid(true);
        mRenderer12h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer12h.setAxesColor(Color.parseColor("#7b7b7b"));
	}

    /**
     * Builds the scatter dataset from 360 direction values, using the same gap splitting as
     * getDataset12h. The x value always equals the array index, so gaps keep their place on the
     * axis. Only the first gap slot after data, or a gap at index 0, closes the open series
     * (possibly empty) and opens a new one, raising stevilo_serij_avg. Example [10, 20, 10000,
     * 10000, 30]: series {(0,10),(1,20)} and {(4,30)}, and the counter goes from 1 to 2.
     */
    private XYMultipleSeriesDataset getDataset12hs(int[] smer) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries avgSeries = new XYSeries("avg");

        int i, induarev = 0;
        boolean zaskrit = false;

        for (i=0; i<smer.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (smer[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(avgSeries); // nared novo serijo

                    avgSeries = new XYSeries("avg");

                    stevilo_serij_avg++;
                }

                // če je vse zaprto ponudim 0
                if (i + 1 == smer.length)
                {
                    // A gap reaching the last index leaves a single point (last index, 0) in the
                    // open series.
                    avgSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// smer
                zaskrit = false;
                avgSeries.add(induarev, smer[i]);
                induarev++;
            }
        }

        // The still-open series is always added, so the number of data series equals
        // stevilo_serij_avg when the counter started at 1.
        dataset.addSeries(avgSeries);

        XYSeries dummySeries = new XYSeries("dummy");

        for (i = 0; i < dummy12h.length; i++)
        {
            dummySeries.add(i, dummy12h[i]);
        }

        // Added last so it pairs with the transparent renderer that getRenderer12hs also adds
        // last.
        dataset.addSeries(dummySeries);

        return dataset;
    }

	/**
	 * Builds the speed dataset: all average series first, then all peak series, then the dummy.
	 * This order and the two counters must match what getRenderer12h creates. Each array is split
	 * at slots above 9999, exactly as in getDataset12hs, and valid values are converted to the
	 * unit in SP_unit.
	 */
	private XYMultipleSeriesDataset getDataset12h(double[] peak, double[] avg) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries avgSeries = new XYSeries("avg");

        int i, induarev = 0;
        boolean zaskrit = false;

        for (i=0; i<avg.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (avg[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(avgSeries); // nared novo serijo

                    avgSeries = new XYSeries("avg");

                    stevilo_serij_avg++;
                }

                // če je vse zaprto ponudim 0
                if (i + 1 == avg.length)
                {
                    avgSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// series avg
                zaskrit = false;

                // Conversion factors from m/s: 5 m/s gives 18 km/h, 9.7 knots or 11.2 mph. With an
                // unknown unit no point is added, but the x index still advances.
                switch (SP_unit)
                {
                    case 0: // ms
                        avgSeries.add(induarev, avg[i]);
                        break;

                    case 1: // kmh
                        avgSeries.add(induarev, avg[i] * 3.6);
                        break;

                    case 2: // knots
                        avgSeries.add(induarev, avg[i] * 1.94);
                        break;

                    case 3: // mph
                        avgSeries.add(induarev, avg[i] * 2.24);
                        break;
                }

                induarev++;
            }
        }

        dataset.addSeries(avgSeries);

        XYSeries peakSeries = new XYSeries("peak");

        // sedaj še peak series
        induarev = 0;
        // The x index is reset so peak points share x positions with the average points.
        zaskrit = false;
        for (i=0; i<peak.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (peak[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(peakSeries); // nared novo serijo

                    peakSeries = new XYSeries("peak");

                    stevilo_serij_peak++;
                }

                if (i + 1 == peak.length)
                {
                    peakSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// series peak
                zaskrit = false;

                switch (SP_unit)
                {
                    case 0: // ms
                        peakSeries.add(induarev, peak[i]);
                        break;

                    case 1: // kmh
                        peakSeries.add(induarev, peak[i] * 3.6);
                        break;

                    case 2: // knots
                        peakSeries.add(induarev, peak[i] * 1.94);
                        break;

                    case 3: // mph
                        peakSeries.add(induarev, peak[i] * 2.24);
                        break;
                }

                induarev++;
            }
        }

        dataset.addSeries(peakSeries);

        //////////////////////////////////////////// dummy series za y os
        XYSeries dummySeries = new XYSeries("dummy");

        for (i = 0; i < dummy12h.length; i++)
        {
            dummySeries.add(i, dummy12h[i]);
        }

        dataset.addSeries(dummySeries);

        return dataset;
	}

	/**
	 * Creates one series renderer per dataset series, in dataset order: stevilo_serij_avg blue
	 * lines, stevilo_serij_peak red lines, then one transparent renderer for the dummy. The
	 * counters must already hold the values set by getDataset12h, or renderers and series no
	 * longer line up.
	 */
	private XYMultipleSeriesRenderer getRenderer12h() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        // setRendererStyling12h later replaces these margins with the main_graph ones.
        renderer.setMargins(margins);

        XYSeriesRenderer r = new XYSeriesRenderer();

        int i;

        for (i = 0; i < stevilo_serij_avg; i++)
        {
            r.setColor(Color.parseColor("#0070c0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r);

            // A new object is made only when another series follows, so each series gets its own
            // renderer and none is left over.
            if ((stevilo_serij_avg - 1) != i)
            {
                r = new XYSeriesRenderer();
            } // ratam še za eno renderer linijo manj kot je serij
        }

        XYSeriesRenderer s = new XYSeriesRenderer();

        for (i = 0; i < stevilo_serij_peak; i++)
        {
            s.setColor(Color.parseColor("#c00000"));
            s.setShowLegendItem(false);
            s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            renderer.addSeriesRenderer(s);

            if ((stevilo_serij_peak - 1) != i)
            {
                s = new XYSeriesRenderer();
            }
        }

        ////////////////////////////////////////////////// dummy
        s = new XYSeriesRenderer();

        s.setColor(Color.TRANSPARENT);
        s.setShowLegendItem(false);
        s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

        renderer.addSeriesRenderer(s);

        ////////////////////////////////////////////////
        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255,0,0));
        // The speed chart keeps its y axis on the left; the direction chart puts its axis on the
        // right.
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);

        return renderer;
	}

	/**
	 * Same pairing as getRenderer12h, but only the average counter applies: one green
	 * filled-circle renderer per direction series, then the transparent dummy renderer.
	 */
	private XYMultipleSeriesRenderer getRenderer12hs() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        renderer.setMargins(margins);

        XYSeriesRenderer r = new XYSeriesRenderer();

        ///////////////////////////////////// avg series
        int i;

        for (i = 0; i < stevilo_serij_avg; i++)
        {
            r.setColor(Color.parseColor("#029452"));
            r.setShowLegendItem(false);

            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);


            renderer.addSeriesRenderer(r);

            if ((stevilo_serij_avg - 1) != i)
            {
                r = new XYSeriesRenderer();
            }
        }

        ////////////////////////////////////////////////// dummy
        XYSeriesRenderer s = new XYSeriesRenderer();

        s.setColor(Color.TRANSPARENT);
        s.setShowLegendItem(false);

        s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

        renderer.addSeriesRenderer(s);

        ////////////////////////////////////////////////
        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255,0,0));
        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

        return renderer;
	}


	///////////////////////////////////////////////////////////  12 ur
	void hitrost12h()
	{
        // Dobim globalne kliente
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        ///////////////////////////////////////////////////////////
        double[] avg = new double[360];
        // Copies all 360 stored slots, still holding the no-data marker where present, before the
        // dataset splits them.
        double[] peak = new double[360];
        int i;
        for (i=0; i<360; i++)
        {
            peak[i] = globalkaSpeed.getSpeed12hPeak(i);
            avg[i] = globalkaSpeed.getSpeed12hAvg(i);
        }

        // Resetting to 1 is required before the dataset builder counts the series again; otherwise
        // counts from an earlier redraw would add extra renderers.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        ////////////////////////////// dataset
        mDataset12h = getDataset12h(peak, avg);

        ////////////////////////////// renderer
        mRenderer12h = getRenderer12h();
        // Styling must follow getRenderer12h because it writes to mRenderer12h and calls
        // labele12h.
        setRendererStyling12h();

        ////////////////////////////// dodam view na layout
        LinearLayout chartContainer = (LinearLayout) findViewById(R.id.graph12h);

        // Clears the previous chart so repeated calls leave only one view in the container.
        chartContainer.removeAllViews();
        chartContainer.refreshDrawableState();

        // A cubic line chart smooths the lines with factor 0.5.
        mChartView12h = ChartFactory.getCubeLineChartView(this, mDataset12h, mRenderer12h, 0.5f);

        mRenderer12h.setSelectableBuffer(100);

        chartContainer.removeAllViews();
        chartContainer.addView(mChartView12h);

        // The container still holds the view; only this field is released.
        mChartView12h = null;
        // lahko jih kreiram novo
	}

    /////////////////////////////////////////////////////////// 12 smer
    void smer12h()
    {
        // Reduces the 360 stored directions to one value per four slots, then draws them as a
        // scatter chart.
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        ///////////////////////////////////////////////////////////
        int[] avg = new int[360];
        // Holds one group of four raw samples; 10000 means no sample.
        int[] pomozna = new int[4];
        int i, dolzina, povSmer;

        /// pomožna za avg smer
        for (i=0; i<360; i++)
        {
            // Starts every slot as a gap so that any position not written below stays out of the
            // plotted series.
            avg[i] = 10000;
        }

        dolzina = 0;

        // dolzina takes the values 0, 4, ..., 356, giving 90 groups.
        while (dolzina < 359)
        {
            // resetiram pomožno tabelo
            for (i = 0; i < 4; i++) {
                pomozna[i] = 10000;
            }

            /////////////// popunim pomožno
            // ocitam vsak element; meja se preverja za vsak element posebej

            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina - offsetSmerGraf12h) < 360)
                {
                    // With offset -1, the group at dolzina 0 reads stored slots 1 to 4, and the
                    // group at dolzina 4 reads slots 5 to 8.
                    pomozna[0] = globalkaSpeed.getDirection12hAvg(dolzina - offsetSmerGraf12h);
                }
            }

            if (((dolzina + 1) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina + 1 - offsetSmerGraf12h) < 360)
                {
                    pomozna[1] = globalkaSpeed.getDirection12hAvg(dolzina + 1 - offsetSmerGraf12h);
                }
            }

            if (((dolzina + 2) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina + 2 - offsetSmerGraf12h) < 360)
                {
                    pomozna[2] = globalkaSpeed.getDirection12hAvg(dolzina + 2 - offsetSmerGraf12h);
                }
            }

            if (((dolzina + 3) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina + 3 - offsetSmerGraf12h) < 360)
                {
                    pomozna[3] = globalkaSpeed.getDirection12hAvg(dolzina + 3 - offsetSmerGraf12h);
                }
            }

            /////////////////////// ko je pomožna za smer polna, povprečim smer 1
            povSmer = pomozna[0];

            // Starts from the first valid sample of the group, or keeps 10000 when all four are
            // missing.
            if (povSmer == 10000)
            {
                povSmer = pomozna[1];

                if (povSmer == 10000)
                {
                    povSmer = pomozna[2];

                    if (povSmer == 10000)
                    {
                        povSmer = pomozna[3];

                        if (povSmer == 10000)
                        {
                            povSmer = 10000;
                        }
                    }
                }
            }

            // povprecim, kar nadaljuje
            for (i = 0; i < 4; i++)
            {
                // Each valid sample, including the starting one, is folded into the running value
                // through povpSmer; an all-missing group keeps 10000.
                if (pomozna[i] != 10000)
                {
                    povSmer = povpSmer(povSmer, pomozna[i]);
                }
            }

            // skočim za 4 naprej, povprečje zapišem na novo pozicijo
            dolzina += 4;

            // uspesno povprečim
            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                // The result goes to dolzina minus offset after the step of 4: the group at 0
                // writes avg[5], and the last group would reach 361, which is outside the array,
                // so it is dropped. Only every fourth slot gets a value, so getDataset12hs gives
                // each written point a series of its own.
                if (((dolzina) - offsetSmerGraf12h) < 360)
                {
                    // zapisano
                    if ((povSmer >= 0) && (povSmer < 360)) // nrml
                    {
                        avg[dolzina - offsetSmerGraf12h] = povSmer;
                    }
                    else
                    {
                        // Values above 359 other than 10000 become 359 and negatives become 0;
                        // 10000 leaves the slot as a gap.
                        if (povSmer > 359) // cez 360
                        {
                            if (povSmer != 10000) {
                                avg[dolzina - offsetSmerGraf12h] = 359; // max
                            }
                        }
                        else // negative -1
                        {
                            if (povSmer != 10000) {
                                avg[dolzina - offsetSmerGraf12h] = 0; // min
                            }
                        }
                        // povSmer == 10000
                    }
                }
            }
        }


        ////////////////////////////////////////////////////
        stevilo_serij_peak = 1;
        // Both counters are reset, but the direction chart uses only the average counter.
        stevilo_serij_avg = 1;

        ////////////////////////////// dataset
        mDataset12hs = getDataset12hs(avg);

        ////////////////////////////// renderer
        mRenderer12hs = getRenderer12hs();
        // Styling must follow getRenderer12hs because labele12hs writes to mRenderer12hs.
        setRendererStyling12hs();

        ////////////////////////////// dodam view na layout
        LinearLayout chartContainer = (LinearLayout) findViewById(R.id.smer12h);

        chartContainer.removeAllViews();
        chartContainer.refreshDrawableState();

        // A scatter chart draws only points, so the many one-point series show as separate dots.
        mChartView12hs = ChartFactory.getScatterChartView(this, mDataset12hs, mRenderer12hs);

        mRenderer12hs.setSelectableBuffer(100);

        chartContainer.removeAllViews();
        chartContainer.addView(mChartView12hs);

        mChartView12hs = null;
        // lahko jih kreiram novo
    }

    /*
     * Shows measurements on the main screen: a 24-hour temperature line chart built from 288 averaged
     * samples held by the Globalni application object, the current temperature rounded to half a
     * degree, log and live status icons, and four switchable graph panels with indicator dots. Four
     * self-reposting Runnables on mHandler redraw the graphs every 500 ms until nehajrisati removes
     * them. Each chart rebuild runs in a fixed order: getDataset24h counts gap-separated series into
     * stevilo_serij_temp, getRenderer24h creates one renderer per counted series, then
     * setRendererStyling24h adds axes, labels and scale. A background job fetches a version text and
     * compares it with the installed version, and static members hold the login state.
     */
	
	/**
	 * Called every 500 ms by izris24h; each call builds a new dataset, renderer and chart view and
	 * replaces whatever the graph24h layout held.
	 */
	void temp24h(){
		Globalni globalneSpremenljivke = (Globalni) getApplicationContext();
		float[] tempGraf24h = new float[288];
		for (int i=0; i<tempGraf24h.length; i++){
			tempGraf24h[i]=globalneSpremenljivke.getTemperature24hAvg(i);
		}
		// getDataset24h only increments this count and getRenderer24h reads it afterwards to make
		// one renderer per temperature series, so without this reset the count would keep growing
		// on every redraw.
		stevilo_serij_temp=1;
		mDataset24h = getDataset24h(tempGraf24h);
		mRenderer24h = getRenderer24h();
		setRendererStyling24h();
		
		LinearLayout layout24h = (LinearLayout) findViewById(R.id.graph24h);
        layout24h.removeAllViews();
        layout24h.refreshDrawableState();
        // The last argument is the cube-line smoothness achartengine uses when curving the line
        // between points.
        mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, 0.5f);

        mRenderer24h.setSelectableBuffer(100);
        layout24h.removeAllViews();
        layout24h.addView(mChartView24h);
        // The view stays in the layout; only this reference is dropped, so the next call always
        // builds a fresh view.
        mChartView24h=null;
	}
			
	/**
	 * Adds 12 custom x-axis labels spaced 24 slots apart, one every two hours across the 288-slot
	 * axis, with the current hour at the right end. It writes into mRenderer24h, so that renderer
	 * must already exist.
	 */
	void labele24h(){
		int j=11,k=0;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        Calendar cal2 = Calendar.getInstance();
        int minuta = cal2.get(Calendar.MINUTE);
        String TimeLabels[] = new String[12];
        // Shifts every label left as the hour progresses: at minute 30 the padding is 6, so the
        // current-hour label lands at x 282 instead of 288.
        double calc=0.2*minuta;
        final int XLabelsPadding=(int)Math.round(calc);
        
        // Match time
        if (hour<10){TimeLabels[0]="0"+String.valueOf(hour)+"h";}
        else {TimeLabels[0]=String.valueOf(hour)+"h";}
        // Steps back two hours per label and wraps below zero: from 01h the next is -1, turned
        // into 23h, giving 01h, 23h, 21h … 03h.
        for(int i=1; i<12; i++){
    	  hour=hour-2;
    	  if (hour==-1){hour=23;}
    	  if (hour==-2){hour=22;}
    	  if (hour<10){TimeLabels[i]="0"+String.valueOf(hour)+"h";}
    	  else {TimeLabels[i]=String.valueOf(hour)+"h";}
        }
       
        // j falls from 11 as k rises from 0, so the oldest label goes at x 24 minus padding and
        // TimeLabels[0], the current hour, at x 288 minus padding.
        for (k=0; k<12; k++){
    	  mRenderer24h.addXTextLabel((k*24)+24-XLabelsPadding, TimeLabels[j]);
    	  j=j-1;
        }
	}
	
	/**
	 * Values above 9999 mark missing samples: the first marker of each run closes the current
	 * series and opens a new one, so the line breaks instead of joining across the gap. Example
	 * [20, 21, 99999, 99999, 22]: the series with x 0 and 1 is added at index 2 and the count
	 * becomes 2, index 3 adds nothing, and 22 goes in at x 4. A leading marker adds an empty first
	 * series and still counts it.
	 */
	private XYMultipleSeriesDataset getDataset24h(float[] temp24h) {
	   XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	   XYSeries temp = new XYSeries("temperature");
	   boolean pretrg9999=false; 
	   
	   int odstej=0;
	   for (int i=0; i<temp24h.length; i++){
		   if (temp24h[i]>9999){
			   if (!pretrg9999)dataset. addSeries(temp);
			   if (!pretrg9999) { // Izdelaj novo serijo!
				   temp=new XYSeries("temperature");
				   stevilo_serij_temp++;
			   }
			   // odstej is incremented in both branches, so it equals i here; a marker in the last
			   // slot gives the just-opened series one point at that slot with value 0.
			   if ((i+1)==temp24h.length) temp.add(odstej, 0);
			   odstej++;
			   pretrg9999=true;
		   } else {
			// T_unit 0 keeps the value, 1 converts with value × 1.8 + 32 (20 becomes 68); any
			// other T_unit adds no point.
			if (T_unit==0) temp.add(i, temp24h[i]);
			else if (T_unit==1) temp.add(i, (temp24h[i] * 1.8 + 32));
			odstej++;
			pretrg9999=false;
			   
		   }
	   }
	   // Adds the series still open after the loop, so the dataset holds stevilo_serij_temp
	   // temperature series followed by the dummy.
	   dataset.addSeries(temp);
	   
		// dummy data
		XYSeries dummy = new XYSeries("dummy");
		// The dummy series gets a point at every x from 0 to 287 from dummy24h; its renderer is
		// transparent, so it only affects the axis ranges, not the visible line.
		int h = 0;
		while (h < dummy24h.length) {
			dummy.add(h, dummy24h[h]);
			h++;
		}
		dataset.addSeries(dummy);	   
	   return dataset;
	}
	/**
	 * Renderer order must match dataset order: stevilo_serij_temp temperature renderers first,
	 * then the transparent one for the dummy series, so getDataset24h must run first.
	 */
	private XYMultipleSeriesRenderer getRenderer24h() {
		XYMultipleSeriesRenderer multipleRenderer  = new XYMultipleSeriesRenderer();
		// setRendererStyling24h later calls setMargins again on the same renderer, so those
		// margins are the ones that apply.
		multipleRenderer.setMargins(new int[] { getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });
	   
		XYSeriesRenderer r = new XYSeriesRenderer();
		for (int j=0; j<stevilo_serij_temp; j++){
			r.setColor(Color.parseColor("#00b0f0"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			multipleRenderer.addSeriesRenderer(r);
			// A new renderer is created only between iterations, so no unused renderer is left
			// after the last one is added.
			if (stevilo_serij_temp-1 != j) {
				r = new XYSeriesRenderer();
			}
		}
		
	    // dummy data
	    XYSeriesRenderer dummy = new XYSeriesRenderer();
	    dummy.setColor(Color.TRANSPARENT);
	    dummy.setShowLegendItem(false);
	    dummy.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    multipleRenderer.addSeriesRenderer(dummy);	

		// setRendererStyling24h later replaces this axis colour with a solid grey.
		multipleRenderer.setAxesColor(Color.argb(35, 255, 255, 255));
		multipleRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		
		// Alpha 0 makes the margin area fully transparent.
		multipleRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));

		multipleRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		return multipleRenderer;
	}
	
	/**
	 * Works on mRenderer24h, so it must run after getRenderer24h has assigned it.
	 */
	private void setRendererStyling24h() {
		mRenderer24h.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer24h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

		mRenderer24h.setMargins(new int[] {
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(R.dimen.mainT_graph_margin_right) });
		
		mRenderer24h.setShowGridX(true);
		mRenderer24h.setGridColor(Color.argb(100, 123, 123, 123));
		mRenderer24h.setZoomButtonsVisible(false);
		mRenderer24h.setPanEnabled(false, false);
		mRenderer24h.setZoomEnabled(false, false);
		
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer24h.setXLabels(0); //disable automatic labels.
		mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		// The later CENTER alignment, set after the custom labels are added, replaces this one.
		mRenderer24h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
		mRenderer24h.setXLabelsAngle(-45f);
		// The scan starts at 0 and skips values of 10000 or more, so only positive, non-gap
		// readings can raise the maximum.
		float maxTemp24h=0.0f;
		Globalni GlobalneMeritve = ((Globalni) getApplicationContext());
		for (int i=0; i<288; i++){
			if (GlobalneMeritve.getTemperature24hAvg(i) < 10000f && GlobalneMeritve.getTemperature24hAvg(i) > maxTemp24h){
				maxTemp24h=GlobalneMeritve.getTemperature24hAvg(i);
			}
		}
		// Any maximum under 1, including all-negative readings, falls back to 10. Example: a
		// maximum of 25 gives a Y max of 27.5 with T_unit 0, or 27.5 × 1.8 + 32 = 81.5 with T_unit
		// 1; other T_unit values leave the Y max unset.
		if (maxTemp24h<1f){maxTemp24h=10f;}// v primeru, ko ni podatkov
		switch (T_unit){
			case 0: mRenderer24h.setYAxisMax(maxTemp24h * 1.10d);break;
			case 1: mRenderer24h.setYAxisMax((maxTemp24h * 1.10d) * 1.8d + 32d); break;
		}
		
		// Runs after setXLabels(0), so the custom labels are the only x labels drawn.
		labele24h();
		mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer24h.setShowCustomTextGrid(true);
		mRenderer24h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));
		mRenderer24h.setYLabels(10);
	}
	
	/**
	 * Starts all four loops by running each once on the calling thread; each then reposts itself.
	 * A second call while loops run adds another pending post for each, and both keep repeating.
	 */
	void izrisujgrafe(){
		izris10min.run();
		izris1h.run();
		izris12h.run();		
		izris24h.run();
	}
	
	/**
	 * removeCallbacks drops every pending post of each Runnable, so one call stops all loops
	 * however many times they were started.
	 */
	void nehajrisati(){
		mHandler.removeCallbacks(izris10min);
		mHandler.removeCallbacks(izris1h);
		mHandler.removeCallbacks(izris12h);		
		mHandler.removeCallbacks(izris24h);
	}
	
	/**
	 * Stores the raw string before parsing, so it is kept even if parseFloat throws. Rounds to the
	 * nearest half: 21.3 gives round(42.6) = 43, then 21.5, shown as "21" and ".5".
	 */
	void PrikaziTemp(String temperature0){
		Globalni globalneSpremenljivke = (Globalni) getApplicationContext();
		globalneSpremenljivke.setCurrTemp(temperature0);
		float fullValue=Float.parseFloat(temperature0);
		float fullRoundedValue = (float)Math.round(fullValue * 2) / 2;
		temperature0 = String.valueOf(fullRoundedValue);
		
		String firstPart;
		String fractionPart;
		// The fraction part keeps its separator, so the second view shows text like ".5".
		if (temperature0.lastIndexOf(".") > -1) {
			firstPart = temperature0.substring(0, temperature0.indexOf("."));
			fractionPart = temperature0.substring(temperature0.indexOf("."), temperature0.length());
		} else {
			firstPart = temperature0.substring(0, temperature0.indexOf(","));
			fractionPart = temperature0.substring(temperature0.indexOf(","), temperature0.length());
		}
		TextView t1 = (TextView) findViewById(R.id.textView4);
  		TextView t1sub = (TextView) findViewById(R.id.textView15);
  		
  		t1.setText(""+firstPart);
		t1sub.setText(""+fractionPart);				
	}
	
	public void clear(View view){
		// Intentionally empty.
	}
	/**
	 * With logging on, LogDest 0 shows log_icon1, LogDest 1 while linked shows dropbox1, and every
	 * other case shows dropbox0. The live icon needs both cloudLive and a linked client to show
	 * live_icon1.
	 */
	void logLivePrikazIkon(){
		ImageView logIcon       = (ImageView) findViewById(R.id.imageView7);
		ImageView liveIcon       = (ImageView) findViewById(R.id.imageView8);

		if (LogON){
			if (LogDest==0) {logIcon.setImageResource(R.drawable.log_icon1);}
			else if (LogDest==1 && DropboxClient.isLinked()) logIcon.setImageResource(R.drawable.dropbox1);
			else logIcon.setImageResource(R.drawable.dropbox0);
		} 
		else {
			logIcon.setImageResource(R.drawable.log_icon0);
		}	
			
		if (cloudLive && DropboxClient.isLinked()) liveIcon.setImageResource(R.drawable.live_icon1);				
		else if (cloudLive && !DropboxClient.isLinked()) liveIcon.setImageResource(R.drawable.live_icon0);
		else liveIcon.setImageResource(R.drawable.live_icon_off);
		
	}	
		
	/**
	 * Shows only the first of four panels and fills its dot; the View argument is unused, and
	 * kateriGraf records 0 to 3 for the visible panel in this and the next three methods.
	 */
	public void pokaziGraf1(View view){

		RelativeLayout layout10min = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout layout1h = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout layout12h = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout layout24h = (RelativeLayout) findViewById(R.id.graf4);
		
		ImageView pika1       = (ImageView) findViewById(R.id.pika1);
		ImageView pika2       = (ImageView) findViewById(R.id.pika2);
		ImageView pika3       = (ImageView) findViewById(R.id.pika3);
		ImageView pika4       = (ImageView) findViewById(R.id.pika4);
		
		layout10min.setVisibility(View.VISIBLE);
		layout1h.setVisibility(View.INVISIBLE);
		layout12h.setVisibility(View.INVISIBLE);
		layout24h.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.polna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);

		kateriGraf = 0;
	}

	public void pokaziGraf2(View view){
		RelativeLayout layout10min = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout layout1h = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout layout12h = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout layout24h = (RelativeLayout) findViewById(R.id.graf4);        
		
		ImageView pika1       = (ImageView) findViewById(R.id.pika1);
		ImageView pika2       = (ImageView) findViewById(R.id.pika2);
		ImageView pika3       = (ImageView) findViewById(R.id.pika3);
		ImageView pika4       = (ImageView) findViewById(R.id.pika4);
		
		layout10min.setVisibility(View.INVISIBLE);
		layout1h.setVisibility(View.VISIBLE);
		layout12h.setVisibility(View.INVISIBLE);
		layout24h.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.polna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		kateriGraf = 1;
	}

	public void pokaziGraf3(View view){
		RelativeLayout layout10min = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout layout1h = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout layout12h = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout layout24h = (RelativeLayout) findViewById(R.id.graf4);
		
		ImageView pika1       = (ImageView) findViewById(R.id.pika1);
		ImageView pika2       = (ImageView) findViewById(R.id.pika2);
		ImageView pika3       = (ImageView) findViewById(R.id.pika3);
		ImageView pika4       = (ImageView) findViewById(R.id.pika4);
		
		layout10min.setVisibility(View.INVISIBLE);
		layout1h.setVisibility(View.INVISIBLE);
		layout12h.setVisibility(View.VISIBLE);
		layout24h.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.polna);
		pika4.setImageResource(R.drawable.prazna);
		kateriGraf = 2;
	}

	public void pokaziGraf4(View view){
		RelativeLayout layout10min = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout layout1h = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout layout12h = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout layout24h = (RelativeLayout) findViewById(R.id.graf4);
		
		ImageView pika1       = (ImageView) findViewById(R.id.pika1);
		ImageView pika2       = (ImageView) findViewById(R.id.pika2);
		ImageView pika3       = (ImageView) findViewById(R.id.pika3);
		ImageView pika4       = (ImageView) findViewById(R.id.pika4);
		
		layout10min.setVisibility(View.INVISIBLE);
		layout1h.setVisibility(View.INVISIBLE);
		layout12h.setVisibility(View.INVISIBLE);
		layout24h.setVisibility(View.VISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.polna);
		kateriGraf = 3;
	}
	
	/**
	 * Fetches a version text in the background; onPostExecute then runs on the UI thread and
	 * decides between appUpToDate, updateAvailable and NoDataFromServer.
	 */
	private class SendfeedbackJob extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reset at the start, so a fetch that fails before reading anything leaves an empty
			// string, which onPostExecute treats as no data.
			versionDataFromServer="";
			try {
				URL url = new URL(
						"http://www.windapp.example/apps/scarletVersion.txt");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						url.openStream()));

				String str;
				// Lines are joined with no separator between them.
				while ((str = in.readLine()) != null) {
					versionDataFromServer += str;
				}
				in.close();
			} catch (MalformedURLException e) {e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value is not used by onPostExecute.
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			if (versionDataFromServer.length() > 0) {
				// The text must contain "versionCode", ";versionName", "versionName" and ";What";
				// 11 is the length of "versionCode" and "versionName", skipping to the value.
				// Example: "versionCode8;versionName1.2.5;What's new" yields code 8 and name
				// "1.2.5".
				int startIndexCode = versionDataFromServer.indexOf("versionCode")+11;
				int endIndexCode = versionDataFromServer.indexOf(";versionName");
				int startIndexName = versionDataFromServer.indexOf("versionName")+11;
				int endIndexName = versionDataFromServer.indexOf(";What");
				int versionCode;
				String versionName;
				// A text without these markers, such as a network's sign-in page, counts as no
				// data.
				try {
					versionCode = Integer.parseInt(versionDataFromServer.substring(
							startIndexCode, endIndexCode));
					versionName = versionDataFromServer.substring(startIndexName,
							endIndexName);
				} catch (RuntimeException e) {
					NoDataFromServer();
					return;
				}
				// The installed version is fixed as code 8 and name 1.2.5; any difference, older
				// or newer, is reported as an update.
				if (8 == versionCode && "1.2.5".equals(versionName)) {
					appUpToDate();
				}else{
					// The note runs from "What" to the end, with each ":::" turned into a line
					// break.
					int startIndex = versionDataFromServer.indexOf("What");
					String note = versionDataFromServer.substring(startIndex)
							.replace(":::", "\r\n");
					String changesLogString = "Version installed: 1.2.5\r\n" +
							"Version available: "+versionName+"\r\n\r\n"+note;
					updateAvailable(changesLogString);
				}
			} else {
				NoDataFromServer();
			}
		}
	}
	
	public static void setLoggedIn(boolean loggedIn) {
			mLoggedIn = loggedIn;
	}	
	/**
	 * Clears the stored session through DropboxClient.logOut using the "UporabniskeNastavitve"
	 * preferences, then resets the static token and flags.
	 */
	public static void logOut(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		DropboxClient.logOut(appSharedPrefs);
		ACCESS_TOKEN = null;
		poskusPovezave = false;
		setLoggedIn(false);
	}
}
