/*
 * Robolectric tests of the main screen. Each test starts MainActivity with seeded preferences,
 * sends simulated Bluetooth LE frames built by WindSensors, and reads the readout TextViews,
 * ImageView drawables, Globalni buffers and private static fields. Frames are filtered by sensor
 * address, shown in the chosen units and stored in 2 s slots, where 10000 marks a gap. Alarm,
 * maximum reset, back press and Bluetooth start-up are driven through views, dialogs and activity
 * results. The main looper is idled by hand wherever a timed effect has to pass.
 */
package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Phone phone;

    private MainActivity start(String settings) {
        phone = new Phone();
        StartApp.seedSettings(phone, settings);
        return phone.startMain();
    }

    private static String text(Activity activity, int id) {
        return StartApp.text(activity, id);
    }

    /** The drawable resource an ImageView of the activity shows. */
    static int image(Activity activity, int id) {
        // Robolectric records which resource each drawable was created from, so this is the shown
        // image's id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Runs delayed posts on the paused main looper up to the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean alarmPlaying() throws Exception {
        // alarm_sound is a private static MediaPlayer, and null means no alarm has been created.
        Field sound = MainActivity.class.getDeclaredField("alarm_sound");
        sound.setAccessible(true);
        return sound.get(null) != null && ((MediaPlayer) sound.get(null)).isPlaying();
    }

    @Test
    public void startsWithNoDataReadoutsTheScanTheServiceAndAChartInEachPanel() {
        MainActivity main = start("");

        // -/- is what the speed readout shows before any frame.
        assertEquals("-/-", text(main, R.id.textView1));
        // A registered LE scan callback shows scanning began.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertNotNull(phone.service);
        for (int panel : new int[] {R.id.graph10min, R.id.graph1h, R.id.graph12h, R.id.graph24h}) {
            assertTrue(((LinearLayout) main.findViewById(panel)).getChildAt(0) instanceof GraphicalView);
        }
    }

    @Test
    public void speedFrameShowsTheReadoutsAndOtherAddressesChangeNothing() {
        MainActivity main = start("WS_add=12");
        // A 5.4 m/s frame with its low-battery flag. The speed splits into a whole part and a
        // decimal view, Beaufort reads 3, and 21.3 °C shows as 21 and .5, rounded to the nearest
        // half degree.
        phone.run(4, WindSensors.speed(WindSensors.SPEED, 12, true, 5.4, 21.3));

        assertEquals("5", text(main, R.id.textView1));
        assertEquals(".4", text(main, R.id.textView2));
        assertEquals("3", text(main, R.id.textView11));
        assertEquals("5.4", text(main, R.id.textView9));
        assertEquals("5.4", text(main, R.id.textView5));
        assertEquals("m/s", text(main, R.id.textView3));
        assertEquals("21", text(main, R.id.textView4));
        assertEquals(".5", text(main, R.id.textView15));
        assertEquals(R.drawable.lowbat1, image(main, R.id.imageView5));

        // Address 13 is not WS_add, so the frame changes nothing.
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 13, false, 9.9, 30));
        assertEquals("5", text(main, R.id.textView1));
        assertEquals("5.4", text(main, R.id.textView9));

        // Each accepted frame lights the signal icon, which falls back to signal0 within 300 ms.
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 5.4, 21.3));
        assertEquals(R.drawable.signal1, image(main, R.id.signal1));
        idle(300);
        assertEquals(R.drawable.signal0, image(main, R.id.signal1));
    }

    @Test
    public void speedIsShownInTheChosenUnitAndWholeFromOneHundredUp() {
        // 5.0 m/s shows as 9.7 kt. At 52.0 m/s (about 101.1 kt) the digits read 100, the decimal
        // view is hidden and the maximum reads 101.
        MainActivity main = start("WS_add=12,SP_unit=2");
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 20));
        assertEquals("9", text(main, R.id.textView1));
        assertEquals(".7", text(main, R.id.textView2));
        assertEquals("kt     ", text(main, R.id.textView3));

        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 52.0, 20));
        assertEquals("100", text(main, R.id.textView1));
        assertEquals(View.GONE, main.findViewById(R.id.textView2).getVisibility());
        assertEquals("101", text(main, R.id.textView9));
    }

    @Test
    public void beaufortNumberFollowsTheScaleAtItsBoundaries() {
        MainActivity main = start("WS_add=12");
        // Each pair straddles a boundary; for example 0.2 is force 0 and 0.3 force 1, 32.6 force
        // 11 and 32.7 force 12.
        double[] speeds = {0.2, 0.3, 1.5, 1.6, 5.4, 5.5, 13.8, 13.9, 32.6, 32.7};
        String[] beaufort = {"0", "1", "1", "2", "3", "4", "6", "7", "11", "12"};
        for (int i = 0; i < speeds.length; i++) {
            WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, speeds[i], 20));
            assertEquals("at " + speeds[i] + " m/s", beaufort[i], text(main, R.id.textView11));
        }
    }

    @Test
    public void directionFrameShowsTheCorrectedDegreesFromItsAddressOnly() {
        // With wdFac=20, a raw 350 shows as 10°, wrapped past north, on the text, the needle and
        // the stored value alike.
        MainActivity main = start("WD_add=7,wdFac=20,vrsta_senzorja=false");
        WindSensors.send(WindSensors.direction(7, false, 350));
        assertEquals("10°", text(main, R.id.textView8));
        assertEquals(10f, needleEndAngle(main), 0);
        assertEquals(10, ((Globalni) phone.app).getCurrSmer());

        // A frame from address 8 leaves all three unchanged.
        WindSensors.send(WindSensors.direction(8, false, 100));
        assertEquals("10°", text(main, R.id.textView8));
        assertEquals(10f, needleEndAngle(main), 0);
        assertEquals(10, ((Globalni) phone.app).getCurrSmer());
    }

    private static float needleEndAngle(MainActivity main) {
        // Reads the end angle of the needle's rotate animation from its private mToDegrees field.
        return ReflectionHelpers.getField(main.findViewById(R.id.imageView4).getAnimation(), "mToDegrees");
    }

    @Test
    public void combinedFramesCarrySpeedWithTemperatureOrDirection() {
        // With vrsta_senzorja=true, one address carries speed plus either temperature or
        // direction; COMBI, MARINE and COMBI_LOG frames are all decoded.
        MainActivity main = start("WS_add=20,vrsta_senzorja=true");
        WindSensors.send(WindSensors.combiTemperature(WindSensors.COMBI, 20, false, 6.0, 18.5));
        assertEquals("6", text(main, R.id.textView1));
        assertEquals("18", text(main, R.id.textView4));
        assertEquals(".5", text(main, R.id.textView15));

        WindSensors.send(WindSensors.combiDirection(WindSensors.MARINE, 20, false, 7.0, 90));
        assertEquals("7", text(main, R.id.textView1));
        assertEquals("90°", text(main, R.id.textView8));

        WindSensors.send(WindSensors.combiDirection(WindSensors.COMBI_LOG, 20, false, 8.0, 180));
        assertEquals("180°", text(main, R.id.textView8));
    }

    @Test
    public void loggerSpeedSensorFramesAreDecodedLikeTheSpeedSensor() {
        MainActivity main = start("WS_add=3");
        // A negative temperature keeps its sign in the whole part: -4.2 shows as -4.
        WindSensors.send(WindSensors.speed(WindSensors.SPEED_LOG, 3, false, 2.5, -4.2));
        assertEquals("2", text(main, R.id.textView1));
        assertEquals("-4", text(main, R.id.textView4));
    }

    @Test
    public void temperatureInFahrenheitIsRoundedToHalfADegree() {
        MainActivity main = start("WS_add=12,T_unit=1");
        // 21.3 °C is about 70.3 °F, shown as 70 and .5, rounded to the nearest half degree.
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 3.0, 21.3));
        assertEquals("70", text(main, R.id.textView4));
        assertEquals(".5", text(main, R.id.textView15));
        assertEquals("°F", text(main, R.id.textView6));
    }

    @Test
    public void alarmAboveTheThresholdBlinksSoundsMutesAndClears() throws Exception {
        // At AlarmV=5, a 6.0 m/s frame turns the digits red, makes them blink and plays the sound.
        // A long press on imageView2 mutes it, and a reading below the threshold restores blue.
        MainActivity main = start("WS_add=12,AlarmON=true,AlarmV=5");
        TextView digits = main.findViewById(R.id.textView1);
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 6.0, 20));
        assertEquals(Color.parseColor("#e91414"), digits.getCurrentTextColor());
        assertNotNull(digits.getAnimation());
        assertTrue(alarmPlaying());

        main.findViewById(R.id.imageView2).performLongClick();
        assertFalse(alarmPlaying());
        assertEquals(main.getString(R.string.alarm_muted), ShadowToast.getTextOfLatestToast());

        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 3.0, 20));
        assertEquals(Color.parseColor("#148fc5"), digits.getCurrentTextColor());
    }

    @Test
    public void anAlarmSwitchedOnAboveTheThresholdSoundsOnReturnAndEachNewAlarmReleasesTheLast() throws Exception {
        // The alarm is switched on while the screen is paused and the speed is already above the
        // threshold, so resuming must start the sound. A dip and a new rise then create a new
        // player, and the first must end up released (END).
        MainActivity main = start("WS_add=12,AlarmV=5");
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 6.0, 20));
        phone.mainController.pause();
        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putBoolean("AlarmON", true).commit();
        phone.mainController.resume();
        assertTrue(alarmPlaying());

        MediaPlayer first = ReflectionHelpers.getStaticField(MainActivity.class, "alarm_sound");
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 3.0, 20));
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 6.0, 20));
        assertTrue(alarmPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aSpeedWordWithItsTopBitSetIsStillRead() {
        MainActivity main = start("WS_add=12");
        byte[] frame = WindSensors.speed(WindSensors.SPEED, 12, false, 6.2, 20);
        // Sets the top bit of frame[25], a byte of the speed word, and the speed must still read
        // 6.
        frame[25] |= (byte) 0x80;
        WindSensors.send(frame);
        assertEquals("6", text(main, R.id.textView1));
    }

    @Test
    public void maxResetsOnLongPressAndOnDoubleTap() {
        MainActivity main = start("WS_add=12");
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 8.0, 20));
        // A long press on the maximum resets it to 0.0 and shows a toast.
        main.findViewById(R.id.textView9).performLongClick();
        assertEquals("0.0", text(main, R.id.textView9));
        assertEquals(main.getString(R.string.max_reset), ShadowToast.getTextOfLatestToast());

        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 8.0, 20));
        assertEquals("8.0", text(main, R.id.textView9));
        View unit = main.findViewById(R.id.textView10);
        // Down, up 50 ms later, then down again at 150 ms: the second down completes a double tap
        // on the unit view, which also resets the maximum.
        long t = SystemClock.uptimeMillis();
        unit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        unit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        unit.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("0.0", text(main, R.id.textView9));
    }

    @Test
    public void silentSensorsBlankTheReadouts() {
        MainActivity main = start("WS_add=12,WD_add=7,vrsta_senzorja=false");
        // After two live seconds, 40 silent ones blank both readouts and the signal icon.
        phone.run(2, WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 20), WindSensors.direction(7, false, 90));
        assertEquals("90°", text(main, R.id.textView8));
        phone.run(40);
        assertEquals("-/-", text(main, R.id.textView1));
        assertEquals("-/-", text(main, R.id.textView8));
        assertEquals(R.drawable.signal0, image(main, R.id.signal1));
    }

    @Test
    public void twoSecondBuffersRepeatTheLastValueWhileLiveAndMarkGapsWhenSilent() {
        start("WS_add=12");
        Globalni globals = (Globalni) phone.app;
        // The newest slot, 299, holds 5.0 while frames arrive and still repeats it after four
        // seconds without frames. After 40 silent seconds it holds the gap value 10000.
        phone.run(4, WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 20));
        assertEquals(5.0f, globals.getSpeed10minPeak(299), 0.001);
        phone.run(4);
        assertEquals(5.0f, globals.getSpeed10minPeak(299), 0.001);
        phone.run(40);
        assertEquals(10000f, globals.getSpeed10minPeak(299), 0);
    }

    @Test
    public void averageTakesTheWindowChosenByAvgInt() {
        // Avg_int=1 averages the last 90 peaks, 60 of 2 and 30 of 8, giving 4.0. Avg_int=0 must
        // read 8, so its window lies within the last 30.
        MainActivity main = start("Avg_int=1");
        for (int i = 0; i < 300; i++) {
            main.addBufferPeak(i < 270 ? 2f : 8f);
        }
        main.izracunAVG();
        assertEquals((60 * 2 + 30 * 8) / 90f, main.avg, 0.001);

        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putInt("Avg_int", 0).commit();
        phone.mainController.pause().resume();
        main.izracunAVG();
        assertEquals(8f, main.avg, 0.001);
    }

    @Test
    public void directionsAreAveragedTheShortWayAcrossNorth() {
        // The mean follows the shorter arc: 350 and 10 give 0; 300 and 20, 80° apart across north,
        // give 340; 300 and 100, 160° apart across north, give 20.
        assertEquals(20, MainActivity.povpSmer(10, 30));
        assertEquals(0, MainActivity.povpSmer(350, 10));
        assertEquals(340, MainActivity.povpSmer(300, 20));
        assertEquals(20, MainActivity.povpSmer(300, 100));
    }

    @Test
    public void aBurstOfDirectionsBeyondTheTwoSecondBufferKeepsTheNewest() {
        start("WD_add=7");
        // Eleven readings inside one 2 s slot, more than its buffer holds; the slot must still end
        // up with the newest, 200.
        for (int i = 0; i < 10; i++) {
            WindSensors.send(WindSensors.direction(7, false, 100));
        }
        WindSensors.send(WindSensors.direction(7, false, 200));
        idle(2000);
        assertEquals(200, ((Globalni) phone.app).getDirection10minAvg(299));
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnYes() {
        MainActivity main = start("");
        // Back opens a confirmation dialog; No keeps the screen open and Yes finishes it.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewSensorAddressResetsStatisticsAndBuffers() {
        MainActivity main = start("WS_add=12");
        phone.run(4, WindSensors.speed(WindSensors.SPEED, 12, false, 6.0, 20));
        // A new WS_add, applied by pausing and resuming, clears the maximum, the readouts and the
        // buffers.
        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putInt("WS_add", 13).commit();
        phone.mainController.pause().resume();

        assertEquals("0.0", text(main, R.id.textView9));
        assertEquals("-/-", text(main, R.id.textView1));
        assertEquals(10000f, ((Globalni) phone.app).getSpeed10minPeak(299), 0);
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndScansAfterYes() {
        // Phone(false) starts with Bluetooth off, so an enable request goes out and scanning waits
        // until the result comes back as OK with Bluetooth on.
        phone = new Phone(false);
        MainActivity main = phone.startMain();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aPhoneWithoutBluetoothLeGetsAToastAndTheScreenCloses() {
        phone = new Phone();
        // Without the LE feature, the screen shows a toast and finishes.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = phone.startMain();
        assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
