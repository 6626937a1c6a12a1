/*
 * Robolectric tests for the settings screen reached through the main menu: loading stored settings
 * into controls, storing changes, the main screen picking them up on resume, the direction offset
 * picker dialog, the trim lists, restoring defaults, the nearby sensor search, the log destination
 * spinner, Dropbox sign-in, and integer checks. openSettings pauses the main activity before
 * building the settings activity, the order the platform follows, so tests can resume the main
 * screen afterwards as if returning. AuthActivity.result is static, so forgetSignIn clears it
 * after each test to keep a sign-in reply from reaching the next one.
 */
package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Phone phone;
    private MainActivity main;

    /** Starts the app with these settings and opens the settings screen through the menu. */
    @SuppressWarnings("unchecked")
    private ActivityController<SettingsActivity> openSettings(String settings) throws Exception {
        phone = new Phone();
        StartApp.seedSettings(phone, settings);
        main = phone.startMain();
        shadowOf(main).clickMenuItem(R.id.settings);
        phone.mainController.pause();
        return (ActivityController<SettingsActivity>) Phone.openStarted(main);
    }

    /**
     * Same file name and mode as the main activity uses, so both see the same values.
     */
    private SharedPreferences prefs() {
        return phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /**
     * Runs main-looper tasks due within the next 200 ms, which dialog clicks and spinner
     * selections post before their effects show.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Takes the next activity the application started, or null when none is queued; a call whose
     * result is ignored clears earlier starts, and a second call returning null shows only one
     * start happened.
     */
    private static String startedActivity() {
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @After
    public void forgetSignIn() {
        // The static sign-in reply would otherwise carry over into the next test.
        AuthActivity.result = null;
    }

    @Test
    public void everySettingLoadsIntoItsControlAndIsStoredForTheMainScreen() throws Exception {
        // Unit, interval and trim keys are stored as list positions, while addresses, the alarm
        // value and wdFac are stored as numbers shown as text.
        ActivityController<SettingsActivity> controller = openSettings("WS_add=12,WD_add=7,SP_unit=2,T_unit=1,"
                + "Avg_int=2,AlarmON=true,AlarmV=9,LogON=true,LogInt=1,CloudSyncInt=2,DispAutoOff=false,"
                + "wsFac=20,tempFac=4,wdFac=-35");
        SettingsActivity settings = controller.get();
        assertEquals("12", ((EditText) settings.findViewById(R.id.editText2)).getText().toString());
        assertEquals("7", ((EditText) settings.findViewById(R.id.editText3)).getText().toString());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner3)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner5)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner5b)).getSelectedItemPosition());
        assertTrue(((Switch) settings.findViewById(R.id.switch1)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch12)).isChecked());
        assertEquals("9", ((EditText) settings.findViewById(R.id.editText1)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());
        // wsFac 20 selects list position 20, which is +5.0 in the speed trim list (+15.0 minus 20
        // steps of 0.5).
        assertEquals(20, ((Spinner) settings.findViewById(R.id.spinner7)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) settings.findViewById(R.id.spinner6)).getSelectedItemPosition());
        assertEquals("-35", ((EditText) settings.findViewById(R.id.editText_trim3)).getText().toString());

        ((Switch) settings.findViewById(R.id.switch1)).setChecked(false);
        assertFalse(prefs().getBoolean("AlarmON", true));
        ((EditText) settings.findViewById(R.id.editText1)).setText("14");
        assertEquals(14, prefs().getInt("AlarmV", 0));
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.spinner7)).setSelection(26);
        controller.pause();
        assertEquals(3, prefs().getInt("SP_unit", 0));
        assertEquals(26, prefs().getInt("wsFac", 0));

        // Resuming the main screen reloads the settings, so unit 3 shows as mph.
        phone.mainController.resume();
        assertEquals("mph", StartApp.text(main, R.id.textView3));
        // A speed frame from the configured address 12 shows as whole and fractional parts in two
        // views, here 22 and .8.
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 10.0, 20));
        assertEquals("22", StartApp.text(main, R.id.textView1));
        assertEquals(".8", StartApp.text(main, R.id.textView2));
    }

    @Test
    public void aNewSpeedAddressResetsTheSharedBuffers() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings("WS_add=12");
        // The application object holds the buffers that both screens share.
        Globalni globals = (Globalni) phone.app;
        // After a peak of 5 is added and the address changes, slot 299 reads 10000 instead of 5,
        // showing the buffer was reset on pause.
        globals.addSpeed10minPeak(5);
        ((EditText) controller.get().findViewById(R.id.editText2)).setText("13");
        controller.pause();
        assertEquals(13, prefs().getInt("WS_add", 0));
        assertEquals(10000f, globals.getSpeed10minPeak(299), 0);
    }

    /**
     * Leaving settings without changes must keep the sensor type and the readings received before.
     */
    @Test
    public void aFirstVisitToSettingsKeepsTheSensorTypeAndTheReadings() throws Exception {
        phone = new Phone();
        StartApp.seedSettings(phone, "WS_add=12");
        main = phone.startMain();
        WindSensors.send(WindSensors.speed(WindSensors.SPEED, 12, false, 6.0, 20));
        shadowOf(main).clickMenuItem(R.id.settings);
        phone.mainController.pause();
        Phone.openStarted(main).pause();
        phone.mainController.resume();
        assertEquals("6", StartApp.text(main, R.id.textView1));
        assertEquals("20", StartApp.text(main, R.id.textView4));
    }

    @Test
    public void theCombinedSensorBoxGreysAndDisablesTheSecondAddress() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings("WS_add=12,WD_add=7");
        SettingsActivity settings = controller.get();
        CheckBox combined = settings.findViewById(R.id.checkBoxCombined);
        // performClick toggles the box and runs its listener, which disables the second address
        // field and greys its label.
        combined.performClick();
        assertFalse(settings.findViewById(R.id.editText3).isEnabled());
        assertEquals(Color.parseColor("#8f8f8f"), ((TextView) settings.findViewById(R.id.textView10)).getCurrentTextColor());
        controller.pause();
        // The combined-sensor choice is stored under this key on pause.
        assertTrue(prefs().getBoolean("vrsta_senzorja", false));

        combined.performClick();
        assertTrue(settings.findViewById(R.id.editText3).isEnabled());
        assertEquals(Color.BLACK, ((TextView) settings.findViewById(R.id.textView10)).getCurrentTextColor());
    }

    @Test
    public void directionOffsetDialogPreloadsItsPickersAndClampsTheOffset() throws Exception {
        // The four pickers hold sign, hundreds, tens and units, so -135 loads as -, 1, 3, 5.
        ActivityController<SettingsActivity> controller = openSettings("wdFac=-135");
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] pickers = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4};
        // Builds the text from each picker's displayed value at its current position.
        String shown = "";
        for (int id : pickers) {
            NumberPicker picker = dialog.findViewById(id);
            shown += picker.getDisplayedValues()[picker.getValue()];
        }
        assertEquals("-135", shown);

        // The leading zero of +045 is dropped, giving +45 in the field.
        turn(dialog, "+045", pickers);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("+45", ((EditText) settings.findViewById(R.id.editText_trim3)).getText().toString());
        controller.pause();
        assertEquals(45, prefs().getInt("wdFac", 0));

        controller.resume();
        settings.findViewById(R.id.button).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // +199 is out of range and is clamped to +180 in both the field and storage.
        turn(dialog, "+199", pickers);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("+180", ((EditText) settings.findViewById(R.id.editText_trim3)).getText().toString());
        controller.pause();
        assertEquals(180, prefs().getInt("wdFac", 0));
    }

    /** Turns each picker of the dialog to its character of the text, as the wheel does, telling its listener. */
    private static void turn(AlertDialog dialog, String text, int[] pickers) {
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = dialog.findViewById(pickers[i]);
            int position = Arrays.asList(picker.getDisplayedValues()).indexOf(text.substring(i, i + 1));
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, position),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
    }

    @Test
    public void pickersPreloadAShortNegativeOffset() throws Exception {
        // A one-digit offset fills hundreds and tens with 0, so -7 loads as -, 0, 0, 7.
        SettingsActivity settings = openSettings("wdFac=-7").get();
        settings.findViewById(R.id.button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker sign = dialog.findViewById(R.id.numberPicker1);
        NumberPicker hundreds = dialog.findViewById(R.id.numberPicker2);
        NumberPicker tens = dialog.findViewById(R.id.numberPicker3);
        NumberPicker units = dialog.findViewById(R.id.numberPicker4);
        assertEquals("-", sign.getDisplayedValues()[sign.getValue()]);
        assertEquals("0", hundreds.getDisplayedValues()[hundreds.getValue()]);
        assertEquals("0", tens.getDisplayedValues()[tens.getValue()]);
        assertEquals("7", units.getDisplayedValues()[units.getValue()]);
        // Confirming without turning any wheel writes the loaded value back unchanged.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-7", ((EditText) settings.findViewById(R.id.editText_trim3)).getText().toString());
    }

    @Test
    public void trimListsCoverTheirRangesInTheChosenTemperatureUnit() throws Exception {
        SettingsActivity settings = openSettings("").get();
        Spinner speed = settings.findViewById(R.id.spinner7);
        Spinner temperature = settings.findViewById(R.id.spinner6);
        // 61 entries run from +15.0 down to -15.0 in 0.5 steps, with zero at position 30.
        assertEquals(61, speed.getCount());
        assertEquals("+15.0", speed.getItemAtPosition(0));
        assertEquals("0,0", speed.getItemAtPosition(30));
        assertEquals("-15.0", speed.getItemAtPosition(60));
        // 13 entries from +3.0 to -3.0 in 0.5 steps while Celsius is chosen.
        assertEquals(13, temperature.getCount());
        assertEquals("+3.0", temperature.getItemAtPosition(0));

        ((Spinner) settings.findViewById(R.id.spinner2)).setSelection(1);
        idle();
        temperature = settings.findViewById(R.id.spinner6);
        // Choosing Fahrenheit rebuilds the list scaled by 1.8: +3.0 becomes +5.4 and the last
        // entry -5.4, and the label gains [°F].
        assertEquals("+5.4", temperature.getItemAtPosition(0));
        assertEquals("-5.4", temperature.getItemAtPosition(12));
        assertTrue(StartApp.text(settings, R.id.textView_trim4).endsWith("[°F]"));
    }

    @Test
    public void restoreDefaultsAsksFirst() throws Exception {
        SettingsActivity settings = openSettings("SP_unit=2,AlarmON=true,WS_add=12").get();
        // The view argument is not needed, so null is passed; the confirmation's negative button
        // leaves every setting as it was.
        settings.RestoreDefaults(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, prefs().getInt("SP_unit", 0));

        settings.RestoreDefaults(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming resets units, the alarm and the controls, but keeps the sensor address
        // WS_add.
        assertEquals(0, prefs().getInt("SP_unit", 2));
        assertFalse(prefs().getBoolean("AlarmON", true));
        assertEquals(0, ((Spinner) settings.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(12, prefs().getInt("WS_add", 0));
    }

    @Test
    public void nearbySensorsAreListedOnceEachSortedAndApplied() throws Exception {
        SettingsActivity settings = openSettings("").get();
        // Starts the search; phone.run then delivers the listed frames to it.
        settings.FindNearbySensors(null);
        phone.run(11, WindSensors.speed(WindSensors.SPEED, 30, false, 3, 20),
                WindSensors.speed(WindSensors.SPEED, 4, false, 3, 20),
                WindSensors.direction(9, false, 90),
                WindSensors.combiDirection(WindSensors.COMBI, 21, false, 3, 90),
                WindSensors.combiDirection(WindSensors.MARINE, 22, false, 3, 90));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Combined sensors come first, then speed sensors by ascending address, then direction,
        // then marine.
        assertEquals(5, dialog.getListView().getCount());
        assertEquals("Windy B/SD: 21", dialog.getListView().getItemAtPosition(0));
        assertEquals("Windy B/S: 4", dialog.getListView().getItemAtPosition(1));
        assertEquals("Windy B/S: 30", dialog.getListView().getItemAtPosition(2));
        assertEquals("Windy B/D: 9", dialog.getListView().getItemAtPosition(3));
        assertEquals("Windy Marine: 22", dialog.getListView().getItemAtPosition(4));

        // Picking the direction sensor fills the second address field and stores it as WD_add.
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9", ((EditText) settings.findViewById(R.id.editText3)).getText().toString());
        assertEquals(9, prefs().getInt("WD_add", 0));
    }

    @Test
    public void applyWithNothingPickedTakesTheFirstSensorByItsKind() throws Exception {
        SettingsActivity settings = openSettings("").get();
        settings.FindNearbySensors(null);
        // With one speed sensor found and nothing picked, apply puts its address in the speed
        // field and leaves the combined box unticked.
        phone.run(11, WindSensors.speed(WindSensors.SPEED, 4, false, 3, 20));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4", ((EditText) settings.findViewById(R.id.editText2)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxCombined)).isChecked());

        settings.FindNearbySensors(null);
        // No frames at all give the no-sensor message instead of a list.
        phone.run(11);
        assertEquals(settings.getString(R.string.no_sensor_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSensorWordWithItsTopBitSetIsStillListed() throws Exception {
        openSettings("").get().FindNearbySensors(null);
        byte[] frame = WindSensors.speed(WindSensors.SPEED, 4, false, 3, 20);
        // Setting the top bit of this frame byte must not stop the sensor from being listed at
        // address 4.
        frame[25] |= (byte) 0x80;
        phone.run(11, frame);
        assertEquals("Windy B/S: 4", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
    }

    @Test
    public void leavingDuringTheSearchShowsNoResultAfterwards() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings("");
        controller.get().FindNearbySensors(null);
        AlertDialog searching = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying the screen before the frames arrive means no result dialog appears, so the
        // searching dialog stays the latest one.
        controller.pause().stop().destroy();
        phone.run(11, WindSensors.speed(WindSensors.SPEED, 4, false, 3, 20));
        assertSame(searching, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theLogDestinationSpinnerTakesItsOwnSelectionBeforeAnyListener() throws Exception {
        NDSpinner spinner = new NDSpinner(openSettings("").get());
        spinner.setAdapter(new ArrayAdapter<>(phone.app, android.R.layout.simple_spinner_item, new String[] {"a", "b"}));
        // Selecting the same position twice, with and without animation, must leave position 0
        // selected.
        spinner.setSelection(0);
        spinner.setSelection(0, false);
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void dropboxSignInStartsFromTheDestinationAndTheConnectTextAndKeepsTheToken() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings("");
        SettingsActivity settings = controller.get();
        // Clears activities started before this point.
        startedActivity();
        ((Spinner) settings.findViewById(R.id.spinner5a)).setSelection(1);
        idle();
        assertEquals(AuthActivity.class.getName(), startedActivity());
        assertNull(startedActivity());
        assertEquals(settings.getString(R.string.not_connected), StartApp.text(settings, R.id.link_status));

        settings.findViewById(R.id.link_status).performClick();
        assertEquals(AuthActivity.class.getName(), startedActivity());

        // A sign-in reply that Auth reads on resume; its token is stored under access-token and
        // the status shows connected.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-from-sign-in").putExtra(AuthActivity.EXTRA_UID, "1");
        controller.pause().resume();
        idle();
        assertEquals(Auth.getOAuth2Token(), prefs().getString("access-token", null));
        assertEquals(settings.getString(R.string.connected), StartApp.text(settings, R.id.link_status));

        ((Spinner) settings.findViewById(R.id.spinner5a)).setSelection(0);
        idle();
        assertNull(prefs().getString("access-token", null));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.link_status).getVisibility());
    }

    @Test
    public void liveUploadUntickLogsOutAndTickStartsSignIn() throws Exception {
        SettingsActivity settings = openSettings("access-token=earlier,cloudLive=true").get();
        CheckBox live = settings.findViewById(R.id.cloudLive_check);
        // Unticking live upload stores false and removes the stored token.
        live.performClick();
        assertFalse(prefs().getBoolean("cloudLive", true));
        assertNull(prefs().getString("access-token", null));

        startedActivity();
        // Ticking it again stores true and starts sign-in.
        live.performClick();
        assertTrue(prefs().getBoolean("cloudLive", false));
        assertEquals(AuthActivity.class.getName(), startedActivity());
    }

    @Test
    public void displayAutoOffCheckboxIsStoredAtOnce() throws Exception {
        SettingsActivity settings = openSettings("").get();
        CheckBox box = settings.findViewById(R.id.checkBox1);
        // The box starts ticked by default; each click stores the new value and sets or clears the
        // keep-screen-on window flag to match.
        box.performClick();
        assertFalse(prefs().getBoolean("DispAutoOff", true));
        assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        box.performClick();
        assertTrue(prefs().getBoolean("DispAutoOff", false));
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void isIntegerAcceptsSignedWholeNumbersOnly() throws Exception {
        SettingsActivity settings = openSettings("").get();
        // Signed whole numbers pass; empty text, a lone sign and a decimal fail, as does
        // 2147483648, one past Integer.MAX_VALUE.
        assertTrue(settings.isInteger("-180"));
        assertTrue(settings.isInteger("+15"));
        assertFalse(settings.isInteger(""));
        assertFalse(settings.isInteger("-"));
        assertFalse(settings.isInteger("1.5"));
        assertFalse(settings.isInteger("2147483648"));
    }
}
