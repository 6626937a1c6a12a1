/*
 * The start command (not a test): runs the app in its host, Robolectric, as a phone would. It
 * seeds the settings the way the settings screen stores them, starts MainActivity and BgService,
 * lets the given simulated seconds pass while the wind sensors (WindSensors) send the given
 * readings once a second, prints the main readouts and writes a screenshot to
 * target/screens/main.png; log files the app wrote are printed and copied to target/logs/.
 *
 *   mvn -q test-compile exec:exec@run-app -Dapp.seconds=30 -Dapp.prefs="WS_add=12,SP_unit=1" \
 *       -Dapp.readings="speed:12:5.4:21.5"
 */
package tw.com.meldaria.windsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        String updates = System.getProperty("app.updates", "").trim();
        UpdateServer server = updates.isEmpty() ? null : new UpdateServer(new File(updates));
        Phone phone = new Phone();
        phone.realTime = Boolean.parseBoolean(System.getProperty("app.realtime", "false").trim());
        seedSettings(phone, System.getProperty("app.prefs", ""));
        MainActivity main = phone.startMain();
        phone.run(Integer.parseInt(System.getProperty("app.seconds", "30").trim()),
                WindSensors.parse(System.getProperty("app.readings", "")).toArray(new byte[0][]));

        System.out.println("speed:       " + text(main, R.id.textView1) + text(main, R.id.textView2));
        System.out.println("Beaufort:    " + text(main, R.id.textView11));
        System.out.println("direction:   " + text(main, R.id.textView8) + " " + text(main, R.id.orientir));
        System.out.println("temperature: " + text(main, R.id.textView4) + text(main, R.id.textView15)
                + " " + text(main, R.id.textView6));
        System.out.println("max:         " + text(main, R.id.textView9) + " " + text(main, R.id.textView3));
        System.out.println("average:     " + text(main, R.id.textView5) + " " + text(main, R.id.textView3));
        screenshot(main.getWindow().getDecorView(), "main");
        File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Wind Smart").listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            File copy = new File("target/logs/" + logs[i].getName());
            copy.getParentFile().mkdirs();
            Files.copy(logs[i].toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.print("log file:    " + logs[i].getAbsolutePath() + "\n  (copied to "
                    + copy.getAbsolutePath() + ")\n" + new String(Files.readAllBytes(copy.toPath())));
        }
        if (!Logging.dropboxZapisi.isEmpty()) {
            System.out.print("Dropbox log /" + Logging.potDatoteka + ":\n" + Logging.dropboxZapisi);
        }

        String open = System.getProperty("app.open", "").trim();
        if (!open.isEmpty()) {
            open(phone, main, open);
        }
        if (server != null) {
            server.close();
        }
    }

    private static final String[] PANELS = {"10min", "60min", "12h", "24h"};
    private static final String[] MENU = {"settings", "about", "check4updates", "help", "buy"};
    private static final int[] MENU_IDS = {R.id.settings, R.id.about, R.id.check4updates, R.id.help, R.id.buy};

    /**
     * Opens one screen through the app's own navigation: a graph screen by swiping the main
     * screen's panels to it and tapping it, the others through the menu; then runs it a few
     * seconds and screenshots it.
     */
    static void open(Phone phone, MainActivity main, String what) throws Exception {
        int panel = Arrays.asList(PANELS).indexOf(what);
        int item = Arrays.asList(MENU).indexOf(what);
        if (panel >= 0) {
            int[] panels = {R.id.graf1, R.id.graf2, R.id.graf3, R.id.graf4};
            for (int shown = 0; shown < panel; shown++) {
                Phone.swipe(main.findViewById(panels[shown]), true);
            }
            Phone.tap(main.findViewById(panels[panel]));
        } else if (item >= 2) {
            shadowOf(main).clickMenuItem(MENU_IDS[item]);
            if (what.equals("check4updates")) {
                screenshot(waitForDialog().getWindow().getDecorView(), what);
            } else {
                System.out.println("browser:     " + shadowOf(main).getNextStartedActivity().getData());
            }
            return;
        } else if (item >= 0) {
            shadowOf(main).clickMenuItem(MENU_IDS[item]);
        } else {
            throw new IllegalArgumentException("app.open takes one of " + String.join(", ", PANELS)
                    + ", " + String.join(", ", MENU));
        }
        Activity screen = Phone.openStarted(main).get();
        phone.run(3);
        screenshot(screen.getWindow().getDecorView(), what);
    }

    /** Lets the main looper run until the app shows a dialog (at most 10 s of real time). */
    static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** "key=value,..." into the settings file; true/false are booleans, whole numbers ints. */
    static void seedSettings(Phone phone, String pairs) {
        SharedPreferences.Editor edit = phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit();
        for (String pair : pairs.split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')).trim();
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            if (value.equals("true") || value.equals("false")) edit.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) edit.putInt(key, Integer.parseInt(value));
            else edit.putString(key, value);
        }
        edit.commit();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws a window's view into target/screens/NAME.png and prints the path. */
    static void screenshot(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:  " + file.getAbsolutePath());
    }
}
