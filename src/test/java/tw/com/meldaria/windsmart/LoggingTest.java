/*
 * Robolectric tests of the Logging code run in real time. Most tests let the app pass a wall-clock
 * ten-second mark, then read the local log file, the Dropbox text that Logging keeps in static
 * fields, or the live-data content captured from the AsyncTask executor. The row, fill and call
 * helpers fill MainActivity's static log buffers and reach private Logging methods by reflection,
 * so a single row, a file-name prefix or a header can be checked without waiting. Uploads can't
 * finish here, so a .html file in the cache directory shows the upload step was reached.
 */
package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private Phone phone;

    private MainActivity start(String settings) {
        phone = new Phone();
        // Log rows follow wall-clock ten-second marks, so the simulated phone must keep pace with
        // real time.
        phone.realTime = true;
        StartApp.seedSettings(phone, settings);
        return phone.startMain();
    }

    /** Runs, a second at a time in real time, until the wall clock has passed a whole ten seconds. */
    private void runPastATenSecondMark(byte[]... records) {
        // Two seconds first give the sensors time to report. Then the loop runs until the second
        // ends in 1, just after a mark; starting at :07, for example, it stops at :11.
        phone.run(2, records);
        do {
            phone.run(1, records);
        } while (Calendar.getInstance().get(Calendar.SECOND) % 10 != 1);
    }

    private static Object call(String method, Object... args) throws Exception {
        // One argument selects the Context-only overload and two select Context plus int, which
        // covers predpona, glava and zapisVrstice.
        Class<?>[] types = args.length == 1 ? new Class<?>[] {Context.class} : new Class<?>[] {Context.class, int.class};
        Method m = Logging.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private void set(String pairs) {
        StartApp.seedSettings(phone, pairs);
    }

    /** The row zapisVrstice builds from the last five 2 s slots, taken from the Dropbox text. */
    private String row() throws Exception {
        set("LogDest=1");
        // With LogDest=1 the row goes to the Dropbox text. Clearing both static fields first
        // leaves only what this call appends.
        MainActivity.logOut(phone.app);
        Logging.dropboxZapisi = "";
        Logging.novaDatoteka = false;
        call("zapisVrstice", phone.app, 5);
        // Cuts at the first ", " at or after index 12, so only the readings are left.
        return Logging.dropboxZapisi.substring(Logging.dropboxZapisi.indexOf(", ", 12) + 2).trim();
    }

    private static void fill(double speed, double peak, double temp, int dir) {
        Arrays.fill(MainActivity.averSpeedLogBuff, speed);
        Arrays.fill(MainActivity.peakSpeedLogBuff, peak);
        Arrays.fill(MainActivity.tempLogBuff, temp);
        Arrays.fill(MainActivity.dirLogBuff, dir);
    }

    @Test
    public void localLogGetsAHeaderAndRowsOfTheReadings() throws Exception {
        // With vrsta_senzorja=false the speed and direction sensors are separate, so the prefix
        // joins both addresses as WS12WD7. LogInt=0 is the 10 s interval the header names.
        start("WS_add=12,WD_add=7,vrsta_senzorja=false,LogON=true,LogDest=0,LogInt=0");
        runPastATenSecondMark(WindSensors.speed(WindSensors.SPEED, 12, false, 6.2, 21.3), WindSensors.direction(7, false, 250));

        File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Wind Smart").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("WS12WD7_"));
        // lines[3] is the first data row; speed and peak 6.2, temperature 21.3 and direction 250
        // end it.
        String[] lines = new String(Files.readAllBytes(logs[0].toPath())).split("\r\n");
        assertEquals(phone.app.getString(R.string.log_head) + phone.app.getString(R.string.log_head_int) + "10s", lines[0]);
        assertEquals("WS [m/s], WSt [°C], WD [deg]", lines[1]);
        assertTrue(lines[3], lines[3].endsWith(", 6.2, 6.2, 21.3, 250"));
    }

    @Test
    public void dropboxLogTextIsBuiltAndHandedToTheUpload() throws Exception {
        start("WS_add=12,LogON=true,LogDest=1,LogInt=0,CloudSyncInt=0,access-token=from-an-earlier-sign-in");
        runPastATenSecondMark(WindSensors.speed(WindSensors.SPEED, 12, false, 4.0, 18.0));

        // No direction address is set, so the prefix is WS12 and the direction column reads n/a.
        assertTrue(Logging.potDatoteka.startsWith("WS12_"));
        assertTrue(Logging.dropboxZapisi, Logging.dropboxZapisi.startsWith(phone.app.getString(R.string.log_head)));
        assertTrue(Logging.dropboxZapisi, Logging.dropboxZapisi.contains(", 4.0, 4.0, 18.0, n/a\r\n"));
        assertUploadReachedTheSdk();
    }

    @Test
    public void liveRecordIsBuiltEveryTenSecondsAndHandedToTheUpload() throws Exception {
        start("WS_add=12,WD_add=7,vrsta_senzorja=false,cloudLive=true,access-token=from-an-earlier-sign-in");
        List<String> live = new ArrayList<>();
        // Every AsyncTask passes through here. When the enclosing instance, reached through
        // this$0, is an UploadFile aimed at /livedata, its content is recorded before the task
        // runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Object upload = ReflectionHelpers.getField(task, "this$0");
            if (upload instanceof UploadFile && ReflectionHelpers.getField(upload, "path").equals("/livedata")) {
                live.add(ReflectionHelpers.getField(upload, "vsebina"));
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        runPastATenSecondMark(WindSensors.speed(WindSensors.SPEED, 12, false, 2.0, 15.0),
                WindSensors.speed(WindSensors.SPEED, 12, false, 4.0, 15.0), WindSensors.direction(7, false, 90));

        // Frames at 2.0 and 4.0 give g 3.0 and m 4.0, a carries the speed and direction addresses,
        // and d is the 90° reading.
        assertTrue(live.toString(), live.get(live.size() - 1).matches("var t=\"\\d\\d/\\d\\d/\\d{4},\\d\\d:\\d\\d:\\d\\d\","
                + "y=\"2\",a=\"12:7\",l=\"0:0\",g=\"3.0\",m=\"4.0\",p=\"15.0\",d=\"90\""));
        assertUploadReachedTheSdk();
    }

    /** UploadFile writes the page to a temporary file just before the SDK's upload, which fails here. */
    private void assertUploadReachedTheSdk() throws InterruptedException {
        // Polls up to 100 times at 100 ms, ten seconds in all, because the upload runs on a
        // background thread.
        for (int i = 0; i < 100 && !Arrays.toString(phone.app.getCacheDir().list()).contains(".html"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Arrays.toString(phone.app.getCacheDir().list()).contains(".html"));
    }

    @Test
    public void rowsAverageTheIntervalAndMarkMissingValues() throws Exception {
        start("WS_add=12,WD_add=7,vrsta_senzorja=false");
        // Every slot holds the gap value, then the last five get speeds 2, 4, gap, 6, 8. The four
        // valid ones average 5.0 and the highest valid peak is 9.0; temperature and direction, all
        // gaps, print n/a.
        fill(10000, 10000, 10000, 10000);
        System.arraycopy(new double[] {2, 4, 10000, 6, 8}, 0, MainActivity.averSpeedLogBuff, 295, 5);
        System.arraycopy(new double[] {3, 9, 10000, 7, 8}, 0, MainActivity.peakSpeedLogBuff, 295, 5);
        assertEquals("5.0, 9.0, n/a, n/a", row());

        // Zero speeds are valid readings, unlike 10000, so they print as 0.0.
        fill(0, 0, 20, 180);
        assertEquals("0.0, 0.0, 20.0, nW", row());
    }

    @Test
    public void rowsFollowTheSpeedAndTemperatureUnits() throws Exception {
        start("WS_add=12,WD_add=7,vrsta_senzorja=false,SP_unit=1,T_unit=1");
        // 5 m/s gives 18.0 km/h, 9.7 kt and 11.2 mph, and 20 °C gives 68.0 °F. A last direction of
        // 10 among 350s averages across north to 0.
        fill(5, 10, 20, 350);
        MainActivity.dirLogBuff[299] = 10;
        assertEquals("18.0, 36.0, 68.0, 0", row());
        set("SP_unit=2");
        assertEquals("9.7, 19.4, 68.0, 0", row());
        set("SP_unit=3");
        assertEquals("11.2, 22.4, 68.0, 0", row());
    }

    @Test
    public void fileNamePrefixFollowsTheSensorsSet() throws Exception {
        // The combined sensor is named WSD plus its address. Otherwise each non-zero address adds
        // its own part, and none at all gives an empty prefix.
        start("WS_add=12,WD_add=7,vrsta_senzorja=true");
        assertEquals("WSD12", call("predpona", phone.app));
        set("vrsta_senzorja=false");
        assertEquals("WS12WD7", call("predpona", phone.app));
        set("WD_add=0");
        assertEquals("WS12", call("predpona", phone.app));
        set("WS_add=0,WD_add=7");
        assertEquals("WD7", call("predpona", phone.app));
        set("WD_add=0");
        assertEquals("", call("predpona", phone.app));
    }

    @Test
    public void headerNamesTheIntervalAndUnits() throws Exception {
        // LogInt 2 names 10min and 1 names 1min; SP_unit 2 is kt and 3 is mph; T_unit 1 is °F.
        start("LogInt=2,SP_unit=2,T_unit=1");
        String header = (String) call("glava", phone.app);
        assertTrue(header, header.contains("10min\r\nWS [kt], WSt [°F], WD [deg]\r\n"));
        set("LogInt=1,SP_unit=3,T_unit=0");
        header = (String) call("glava", phone.app);
        assertTrue(header, header.contains("1min\r\nWS [mph], WSt [°C], WD [deg]\r\n"));
    }

    @Test
    public void aSettingsChangeStartsANewFile() throws Exception {
        start("WS_add=12");
        // After prvic, vsakoSekundo with unchanged settings leaves novaDatoteka false. A unit
        // change sets it, and an address change also gives potDatoteka a new path.
        Logging logging = new Logging();
        logging.prvic(phone.app);
        Logging.novaDatoteka = false;
        logging.vsakoSekundo(phone.app);
        assertEquals(false, Logging.novaDatoteka);

        set("T_unit=1");
        logging.vsakoSekundo(phone.app);
        assertTrue(Logging.novaDatoteka);

        Logging.novaDatoteka = false;
        String before = Logging.potDatoteka;
        set("WD_add=3");
        logging.vsakoSekundo(phone.app);
        assertTrue(Logging.novaDatoteka);
        assertNotEquals(before, Logging.potDatoteka);
    }
}
