/*
 * Robolectric tests that drive the main screen's options menu, the update check, the background
 * service's foreground notification and shutdown, the status icons for logging and cloud upload,
 * and the location permission request. Each test builds a fresh Phone through start, which writes
 * the settings into storage before the main activity is created, so the activity reads them on its
 * first start. Update tests first publish a version file in the temporary folder and serve it over
 * a local server, which stopServer closes after each test.
 */
package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuAndServiceTest {
    /**
     * Root of the served files; the version file sits at apps/scarletVersion.txt beneath it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private UpdateServer server;

    /**
     * The settings text is written before startMain so the new activity reads it during creation;
     * an empty text leaves every setting at its default.
     */
    private MainActivity start(String settings) {
        phone = new Phone();
        StartApp.seedSettings(phone, settings);
        return phone.startMain();
    }

    /** Publishes this version text on the update server stand-in, or nothing when null. */
    private void serveVersion(String text) throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so serveVersion can run
        // only once per test.
        File apps = folder.newFolder("apps");
        // With null the folder stays empty and the server has no version file to return, which
        // gives the no-data case.
        if (text != null) {
            Files.writeString(new File(apps, "scarletVersion.txt").toPath(), text);
        }
        // The server is rooted at the folder root, not at apps, so the file is reached under
        // apps/.
        server = new UpdateServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        // Null when the test never served a version.
        if (server != null) server.close();
    }

    /**
     * Reads a TextView inside the dialog by id, such as its title or message; the cast fails if
     * the id names another kind of view.
     */
    private static String dialogText(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensSettingsAboutAndTheBrowser() {
        MainActivity main = start("");
        // Each click queues one started intent and getNextStartedActivity takes them in order, so
        // each assertion must follow its own click.
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.help);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.helpdesk.example/apps/windsmart_help.html", help.getDataString());
        shadowOf(main).clickMenuItem(R.id.buy);
        assertEquals("http://www.vendor-shop.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        MainActivity main = start("");
        shadowOf(main).clickMenuItem(R.id.about);
        // openStarted builds the activity from the intent the click started and returns its
        // controller.
        AboutActivity about = (AboutActivity) Phone.openStarted(main).get();
        // innerText joins the text of every view in the window, so the version may appear anywhere
        // on the screen.
        assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains("1.2.5"));
    }

    @Test
    public void sameVersionOnTheServerIsUpToDate() throws Exception {
        // The versionName here equals the installed 1.2.5, so the dialog reports the app as up to
        // date.
        serveVersion("versionCode8;versionName1.2.5;What's new:::nothing");
        MainActivity main = start("");
        shadowOf(main).clickMenuItem(R.id.check4updates);
        AlertDialog dialog = StartApp.waitForDialog();
        assertEquals(main.getString(R.string.appUpToDateMessage), dialogText(dialog, R.id.message));
    }

    @Test
    public void anotherVersionShowsItsNotesLineByLine() throws Exception {
        // Notes after "What's new" are split on ":::" and each goes on its own CRLF line under the
        // heading, below the installed and available version names.
        serveVersion("versionCode9;versionName1.3.0;What's new:::faster graphs:::new sensor");
        MainActivity main = start("");
        shadowOf(main).clickMenuItem(R.id.check4updates);
        AlertDialog dialog = StartApp.waitForDialog();
        assertEquals(main.getString(R.string.updatesTitle), dialogText(dialog, R.id.title));
        assertEquals("Version installed: 1.2.5\r\nVersion available: 1.3.0\r\n\r\n"
                + "What's new\r\nfaster graphs\r\nnew sensor", dialogText(dialog, R.id.message));
    }

    @Test
    public void noAnswerOffersToTryAgain() throws Exception {
        serveVersion(null);
        MainActivity main = start("");
        shadowOf(main).clickMenuItem(R.id.check4updates);
        AlertDialog dialog = StartApp.waitForDialog();
        assertEquals(main.getString(R.string.noDataFromServerTitle), dialogText(dialog, R.id.title));

        // The file appears only after the first dialog, so an up-to-date answer proves the retry
        // fetches again.
        Files.writeString(new File(folder.getRoot(), "apps/scarletVersion.txt").toPath(),
                "versionCode8;versionName1.2.5;What's new");
        // Clears the recorded dialogs so waitForDialog returns the retry's dialog and not the
        // earlier one.
        ShadowAlertDialog.reset();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(main.getString(R.string.appUpToDateMessage), dialogText(StartApp.waitForDialog(), R.id.message));
    }

    @Test
    public void aPageWithoutTheVersionMarkersCountsAsNoData() throws Exception {
        // A page lacking the versionCode and versionName markers, such as a network sign-in page,
        // is treated like no answer.
        serveVersion("<html><body>Sign in to this network</body></html>");
        MainActivity main = start("");
        shadowOf(main).clickMenuItem(R.id.check4updates);
        assertEquals(main.getString(R.string.noDataFromServerTitle), dialogText(StartApp.waitForDialog(), R.id.title));
    }

    @Test
    public void serviceShowsAnOngoingNotificationThatOpensTheMainScreenUntilItCloses() throws Exception {
        MainActivity main = start("");
        Notification notification = shadowOf(phone.service).getLastForegroundNotification();
        assertEquals(main.getString(R.string.application_is_active), shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Destroying the main activity stops BgService, which this test then destroys by hand.
        phone.mainController.pause().stop().destroy();
        assertEquals(BgService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
        // The private handler is read before onDestroy because it is the target of the service's
        // repeated messages.
        Handler timerTarget = ReflectionHelpers.getField(phone.service, "toastHandler");
        phone.service.onDestroy();
        assertTrue(shadowOf(phone.service).isForegroundStopped());
        // Any message already queued is removed; the real-time sleep then gives a timer left
        // running the chance to post message 0 again, and none may arrive.
        timerTarget.removeMessages(0);
        Thread.sleep(5500);
        assertFalse(timerTarget.hasMessages(0));
    }

    @Test
    public void logAndLiveIconsFollowLoggingAndTheDropboxLink() {
        MainActivity main = start("LogON=true,LogDest=0");
        // Runs the UI updates the activity posted at start before the icons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.log_icon1, MainActivityTest.image(main, R.id.imageView7));
        assertEquals(R.drawable.live_icon_off, MainActivityTest.image(main, R.id.imageView8));

        // Destination 1 with cloud upload on; logOut drops any sign-in, so both icons show their
        // not-connected images.
        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putInt("LogDest", 1)
                .putBoolean("cloudLive", true).commit();
        MainActivity.logOut(main);
        phone.mainController.pause().resume();
        assertEquals(R.drawable.dropbox0, MainActivityTest.image(main, R.id.imageView7));
        assertEquals(R.drawable.live_icon0, MainActivityTest.image(main, R.id.imageView8));

        // A stored token counts as connected, switching both icons to their connected images.
        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("access-token", "earlier").commit();
        phone.mainController.pause().resume();
        assertEquals(R.drawable.dropbox1, MainActivityTest.image(main, R.id.imageView7));
        assertEquals(R.drawable.live_icon1, MainActivityTest.image(main, R.id.imageView8));

        // With logging off the log icon shows log_icon0 whatever the destination.
        phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putBoolean("LogON", false).commit();
        phone.mainController.pause().resume();
        assertEquals(R.drawable.log_icon0, MainActivityTest.image(main, R.id.imageView7));
    }

    @Test
    public void resumeAsksForTheLocationPermissionWhenItIsMissing() {
        // The permission is denied before startMain so the check made on the first resume finds it
        // missing.
        phone = new Phone();
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = phone.startMain();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
