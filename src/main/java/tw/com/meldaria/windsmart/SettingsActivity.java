/*
 * Loads sensor addresses, display units, alarm, logging and cloud-upload options from one private
 * SharedPreferences file into the widgets of this screen, and keeps them in fields while the user
 * edits. onCreate reads the stored values and fills the views, and onStart attaches listeners,
 * several of which commit a single key at once. onPause reads every widget back and commits the
 * whole set, clamping the direction offset to ±180. onResume asks for permissions and location
 * settings, picks up a Dropbox OAuth2 token and starts a Bluetooth LE scan; the scan callback
 * sorts sensor addresses from advertisements into per-kind lists, which FindNearbySensors later
 * offers in a pick dialog. A Handler re-runs refreshLinkStatus every 100 ms to repaint the link
 * and live-upload labels until onDestroy removes it.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The fields below are the working copy of the preference keys of the same names: onCreate fills
 * them, listeners and onPause update them, and onPause writes them back.
 */
public class SettingsActivity extends Activity {


    /**
     * Every read and write in this class uses this file name, except getAccessToken, which spells
     * the same literal out, so both must change together.
     */
    public final static String PREFS_NAME = "UporabniskeNastavitve";

    /**
     * Stored as int keys but held as short, so Integer.parseInt followed by the cast keeps only
     * the low 16 bits: typing 40000 stores -25536.
     */
    private short WS_add,WD_add;
    /**
     * Most of these hold spinner positions, not unit values, so reordering a spinner's entries
     * changes what every stored number means. LogDest 0 selects the internal-memory log path and 1
     * the Dropbox path, as the log_dest listener sets them.
     */
    private byte SP_unit,BSPD_unit,T_unit,LogDest,Avg_int,LogInt,CloudSyncInt,Lang;
    private boolean AlarmON;
    private boolean LogON, DispAutoOff, cloudLive, vrsta_senzorja;
    private short AlarmV;
    /**
     * wsFac indexes the 61-entry list built by speedSpinnerNapolni and tempFac the 13-entry list
     * built by tempSpinnerNapolni. Their defaults of 30 and 6 are the "0,0" entries of those
     * lists.
     */
    private byte dir_range,wsFac,tempFac;
    /**
     * Direction offset in whole degrees. The calibrate dialog and onPause both clamp it to the
     * range -180..180.
     */
    private short wdFac;
    /**
     * WS_add as loaded in onCreate. onPause compares the current address with it to decide whether
     * Globalni.reset_hitrost must run.
     */
    short stara_adresa;
    /**
     * np1s to np4s hold the sign, hundreds, tens and units shown by the four pickers of the
     * calibrate dialog. The Set button concatenates them into the new offset.
     */
    String np1s = "";
    String np2s = "";
    String np3s = "";
    String np4s = "";
    /**
     * Display strings for the tens and units pickers: index 0 shows "0" and index i from 1 to 9
     * shows 10-i, so digit 3 sits at index 7. Lookups always compare strings against this array
     * rather than computing the index.
     */
    String[] cifre = {"0", "9", "8", "7", "6", "5", "4", "3", "2", "1"};

    /**
     * Set by onResume after it has asked to switch Bluetooth on, so the resume that follows the
     * system dialog does not ask again. onStop clears it, so the next visit asks again.
     */
    boolean zavrnemBT = false;

    AlertDialog alertDialog;

    /**
     * Created in onCreate before refreshLinkStatus first runs, because that runnable reposts
     * itself through this handler.
     */
    private Handler mHandler;


    // ------------------------- skeniranje BLE ---------------------------
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by startScan and stopScan; scanLeDevice acts on its parameter, not on this field.
     */
    private boolean mScanning;
    /**
     * Hex text of the latest advertisement, written and parsed inside the same UI-thread runnable,
     * so one record never overwrites another before NewDataReceived reads it.
     */
    private String podatki;
    /**
     * Holds the signal strength with its sign flipped, so an rssi of -70 dBm is stored as 70.
     */
    private int moj_rssi;
    /**
     * Request code passed with the system intent that asks the user to switch Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 123456;
    /**
     * Raw addresses per sensor kind, appended once per received advertisement, so the same sensor
     * appears many times. pokaziNajdeneSenzorje removes duplicates, and FindNearbySensors empties
     * the lists before each search.
     */
    List<Integer> seznamAdresWS = new ArrayList<>();
    List<Integer> seznamAdresWSlogger = new ArrayList<>();
    List<Integer> seznamAdresWD = new ArrayList<>();
    List<Integer> seznamAdresWSD = new ArrayList<>();
    List<Integer> seznamAdresWSDlogger = new ArrayList<>();
    List<Integer> seznamAdresWSDmarine = new ArrayList<>();
    /**
     * Full label of the entry picked for each kind in the nearby-sensors dialog; an empty string
     * means nothing was picked. The Apply handler reads these and then resets all six to empty.
     */
    String izbrana_adresaWS = "";
    String izbrana_adresaWSlogger = "";
    String izbrana_adresaWD = "";
    String izbrana_adresaWSD = "";
    String izbrana_adresaWSDlogger = "";
    String izbrana_adresaWSDmarine = "";
    /**
     * Incremented on every scan callback.
     */
    private int scanCount;
    // ----------------------------------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the Calligraphy font settings apply to views
        // inflated later by setContentView.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font has to be configured before setContentView inflates the layout, or the
        // inflated text views keep the system font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_settings);


        // The handler must exist before the first run, because refreshLinkStatus schedules its
        // next pass through mHandler.
        mHandler = new Handler();
        // This first pass runs before the preferences are loaded below, so it sees LogDest 0 and
        // cloudLive false and hides the labels. The pass 100 ms later uses the stored values.
        refreshLinkStatus.run();

        final EditText ws_adresa = (EditText) findViewById(R.id.editText2);
        final EditText wd_adresa = (EditText) findViewById(R.id.editText3);
        final EditText alarmni_prag = (EditText) findViewById(R.id.editText1);
        Switch alarm = (Switch) findViewById(R.id.switch1);
        Switch logging = (Switch) findViewById(R.id.switch12);
        final android.widget.Spinner hitrost = (android.widget.Spinner)findViewById(R.id.spinner1);
        final android.widget.Spinner BSPD = (android.widget.Spinner)findViewById(R.id.spinner1a);
        final android.widget.Spinner temp = (android.widget.Spinner)findViewById(R.id.spinner2);
        final NDSpinner log_dest = (NDSpinner)findViewById(R.id.spinner5a);
        final android.widget.Spinner log_int = (android.widget.Spinner)findViewById(R.id.spinner5);
        final android.widget.Spinner cloud_sync_int = (android.widget.Spinner)findViewById(R.id.spinner5b);
        final Spinner avg_int = (Spinner)findViewById(R.id.spinner3);
        CheckBox displayOff = (CheckBox)findViewById(R.id.checkBox1);
        final CheckBox cloudLiveCB = (CheckBox)findViewById(R.id.cloudLive_check);
        final Spinner smer_trim = (Spinner)findViewById(R.id.spinner7);
        final Spinner temp_trim = (Spinner)findViewById(R.id.spinner6);
        final EditText wdFac_in = (EditText)findViewById(R.id.editText_trim3);
        // With no key listener the offset field cannot be typed into. Its text changes only
        // through the calibrate dialog, and onPause parses it back, so it must always be an
        // integer string, optionally with a leading "+".
        wdFac_in.setKeyListener(null);                                          // onemogocidijo editiranje


        SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each default applies only when the key has never been written, for example on first
        // launch or after clearing the app data.
        WS_add = (short)data.getInt("WS_add", 0);
        WD_add = (short)data.getInt("WD_add", 0);
        SP_unit = (byte)data.getInt("SP_unit", 0);
        BSPD_unit = (byte)data.getInt("BSPD_unit", 0);
        T_unit = (byte)data.getInt("T_unit", 0);
        LogDest = (byte)data.getInt("LogDest", 0);
        LogInt = (byte)data.getInt("LogInt", 0);
        CloudSyncInt = (byte)data.getInt("CloudSyncInt", 0);
        Avg_int = (byte)data.getInt("Avg_int", 0);
        AlarmON = data.getBoolean("AlarmON", false);
        LogON = data.getBoolean("LogON", false);
        AlarmV = (short)data.getInt("AlarmV", 0);
        Lang = (byte)data.getInt("Lang", 0);
        DispAutoOff = data.getBoolean("DispAutoOff", true);
        cloudLive = data.getBoolean("cloudLive", false);
        vrsta_senzorja = data.getBoolean("vrsta_senzorja", false);
        dir_range = (byte)data.getInt("dir_range", 0);
        wsFac = (byte)data.getInt("wsFac", 30);
        wdFac = (short)data.getInt("wdFac", 0);
        tempFac = (byte)data.getInt("tempFac", 6);


        // Taken before any editing so that onPause can tell whether the first sensor address
        // changed during this visit.
        stara_adresa = WS_add;
        ws_adresa.setText(String.valueOf(WS_add));
        wd_adresa.setText(String.valueOf(WD_add));
        alarmni_prag.setText(String.valueOf(AlarmV));
        // These positions go straight into setSelection. smer_trim and temp_trim get new adapters
        // in onStart, and the fill methods there apply wsFac and tempFac again.
        hitrost.setSelection(SP_unit);
        BSPD.setSelection(BSPD_unit);
        temp.setSelection(T_unit);
        log_int.setSelection(LogInt);
        cloud_sync_int.setSelection(CloudSyncInt);
        avg_int.setSelection(Avg_int);
        smer_trim.setSelection(wsFac);
        // Positive offsets get an explicit "+", negatives already carry "-", and zero shows as
        // "0": 15 shows "+15" and -20 shows "-20".
        if (wdFac > 0)
            wdFac_in.setText("+"+String.valueOf(wdFac));
        else
            wdFac_in.setText(String.valueOf(wdFac));
        temp_trim.setSelection(tempFac);



        // The switch and checkbox listeners are attached only in onStart, so setting the checked
        // states here writes nothing back to the preferences.
        if (AlarmON) {
            alarm.setChecked(true);
        } else {
            alarm.setChecked(false);
        }
        if (LogON) {
            logging.setChecked(true);
        } else {
            logging.setChecked(false);
        }
        if (DispAutoOff) {
            displayOff.setChecked(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            displayOff.setChecked(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (cloudLive) {
            cloudLiveCB.setChecked(true);
        } else {
            cloudLiveCB.setChecked(false);
        }

        // Opens the dial dialog that is the only way to change the read-only direction-offset
        // field.
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalibrateAngleDialog();
            }
        });

    }

    /**
     * Builds a four-picker dialog for sign, hundreds, tens and units and preloads the pickers from
     * wdFac. Each picker's listener keeps one of np1s to np4s current. Set parses those strings,
     * clamps the result to ±180 and writes it into the offset field. The wdFac field changes at
     * once, while the preference is written only by onPause.
     */
    private void showCalibrateAngleDialog(){

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.calibrate_dialog, null);

        // Same formatting as the offset field in onCreate, so the title and the field show the
        // same text.
        String wdF;
        if (wdFac > 0)
            wdF = "+"+String.valueOf(wdFac);
        else
            wdF = String.valueOf(wdFac);

        TextView title = (TextView)dialogView.findViewById(R.id.title);
        // The title shows the offset as it was before this dialog, followed by a degree sign.
        title.setText(getResources().getString(R.string.current_offset)+wdF+"°");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // With "-" the sign is parsed together with the digits: "-", "1", "2", "0"
                        // gives -120. With "+" only the digits are parsed, and a leading zero is
                        // harmless: "0", "4", "5" gives 45.
                        if (np1s.equals("-")) {
                            wdFac = (short) Integer.parseInt(np1s + np2s + np3s + np4s);
                        }
                        else if (np1s.equals("+")){
                            wdFac = (short) Integer.parseInt(np2s + np3s + np4s);
                        }

                        // Clamping runs after parsing, so picking +199 stores 180 and -199 stores
                        // -180.
                        if (wdFac > 180)
                            wdFac = 180;
                        if (wdFac < -180)
                            wdFac = -180;

                        // The dialog changes only this text field and wdFac. onPause reads the
                        // field back, so the new value reaches the preferences through this text.
                        EditText wdFac_in = (EditText)findViewById(R.id.editText_trim3);
                        if (wdFac > 0)
                            wdFac_in.setText("+"+String.valueOf(wdFac));
                        else
                            wdFac_in.setText(String.valueOf(wdFac));

                    }
                });

        // The four pickers are looked up in the dialog's own view, not the activity, because they
        // belong to calibrate_dialog.
        final NumberPicker predZnamenko = (NumberPicker) dialogView.findViewById(R.id.numberPicker1);
        final NumberPicker vodilnaDecimalka = (NumberPicker) dialogView.findViewById(R.id.numberPicker2);
        final NumberPicker glavnaCifra = (NumberPicker) dialogView.findViewById(R.id.numberPicker3);
        final NumberPicker decimalka = (NumberPicker) dialogView.findViewById(R.id.numberPicker4);


        // Index 0 shows "+" and index 1 shows "-", and the wheel does not wrap, so the sign is
        // always one of the two.
        predZnamenko.setMinValue(0);
        predZnamenko.setMaxValue(1);
        predZnamenko.setDisplayedValues(new String[] { "+", "-" });
        predZnamenko.setWrapSelectorWheel(false);

        // Four positions show 0, 1, 0, 1 so the wheel can wrap smoothly between two values. The
        // listener maps even positions to "0" and odd ones to "1".
        vodilnaDecimalka.setMinValue(0);
        vodilnaDecimalka.setMaxValue(3);
        vodilnaDecimalka.setDisplayedValues(new String[] { "0", "1", "0", "1" });
        vodilnaDecimalka.setWrapSelectorWheel(true);

        // Both digit pickers show cifre, so position i displays cifre[i], and the listeners read
        // the digit back through the same array.
        glavnaCifra.setMinValue(0);
        glavnaCifra.setMaxValue(9);
        glavnaCifra.setDisplayedValues(cifre);
        glavnaCifra.setWrapSelectorWheel(true);

        decimalka.setMinValue(0);
        decimalka.setMaxValue(9);
        decimalka.setDisplayedValues(cifre);
        decimalka.setWrapSelectorWheel(true);

        // nstavi vrednosti iz wdFac
        if (wdFac < 0)
        {predZnamenko.setValue(1);np1s="-";}
        else
        {predZnamenko.setValue(0);np1s="+";}
        // The hundreds picker is set to 1 whenever |wdFac| is 100 or more: -135 gives 135 - 99 =
        // 36 > 0, so it shows 1.
        if (Math.abs(wdFac)-99 > 0)
        {vodilnaDecimalka.setValue(1);np2s="1";}
        else
        {vodilnaDecimalka.setValue(0);np2s="0";}
        // The tens digit is the second-to-last character of the signed text. For -135 that is "3".
        // For 5 the text is too short, and for -5 it is "-"; neither matches cifre, so the picker
        // stays at index 0, which shows "0".
        String decm = "";
        if(String.valueOf(wdFac).length() > 1)
            decm = String.valueOf(wdFac).substring(String.valueOf(wdFac).length()-2,String.valueOf(wdFac).length()-1);

        // A linear search turns the digit text into a picker position; a miss leaves index 0, the
        // "0" entry.
        int index = 0;
        for (int i = 0; i < cifre.length; i++) {
            if (cifre[i].equals(decm)) {
                index = i;
                break;
            }
        }


        // np3s is taken from the same array entry the picker shows, so pressing Set without
        // touching this picker keeps the preloaded digit.
        glavnaCifra.setValue(index);
        np3s = cifre[index];
        decm = "";
        // The units digit is the last character of the signed text: for -135, "5" is found at
        // index 5, and for -17, "7" is found at index 3.
        if (String.valueOf(wdFac).length() > 0)
            decm = String.valueOf(wdFac).substring(String.valueOf(wdFac).length()-1,String.valueOf(wdFac).length());
        else
            decm = String.valueOf(wdFac).substring(String.valueOf(wdFac).length());

        index = 0;
        for (int i = 0; i < cifre.length; i++) {
            if (cifre[i].equals(decm)) {
                index = i;
                break;
            }
        }

        // As with the tens digit, np4s is seeded from the shown entry so an untouched picker still
        // contributes its digit.
        decimalka.setValue(index);
        np4s = cifre[index];



        // These listeners fire on every change of a wheel, so the np strings always match what is
        // shown when Set is pressed.
        predZnamenko.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){

                if(newVal == 0)
                    np1s="+";
                else
                    np1s="-";
            }
        });

        // Positions 0 and 2 mean hundreds digit 0 and positions 1 and 3 mean 1, matching the
        // repeated display values.
        vodilnaDecimalka.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(newVal == 0 || newVal == 2)
                {
                    np2s="0";
                }
                else if (newVal == 1 || newVal == 3)
                {
                    np2s="1";
                }
            }
        });

        // The new position is turned into a digit through cifre, so position 7 yields "3".
        glavnaCifra.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                np3s=String.valueOf(cifre[newVal]);
            }
        });

        decimalka.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                np4s=String.valueOf(cifre[newVal]);
            }
        });

        // The dialog is created only after all listeners are attached, so no change made by the
        // user can be missed.
        AlertDialog b = dialogBuilder.create();
        b.show();
    }


    /**
     * Starts the Dropbox OAuth2 flow in the library's own activity, then checks for a token at
     * once. The token is normally stored by the getAccessToken call in onResume, which runs when
     * the user comes back from that activity.
     */
    private void poveziDropbox() {
        Auth.startOAuth2Authentication(getApplicationContext(), getString(R.string.APP_KEY));
        getAccessToken();
    }


    /**
     * Stores the token from the last Dropbox authorization under "access-token"; when there is
     * none, the stored token is left as it was.
     */
    public void getAccessToken() {
        String accessToken = Auth.getOAuth2Token(); //generate Access Token

        if (accessToken != null) {
            //Store accessToken in SharedPreferences
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // apply updates the in-memory preferences immediately, so retrieveAccessToken, called
            // next from onResume, already sees the new token.
            prefs.edit().putString("access-token", accessToken).apply();
        }
    }




    /**
     * Checks whether the device's location settings satisfy a low-power request and, when they can
     * be fixed, shows a toast and the system dialog that asks the user to change them.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        // Low-power priority makes this a mild request; it is only used to check the settings, no
        // updates are requested.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Intervals are in milliseconds: 3600000 is one hour and 1800000 is thirty minutes.
        locationRequest.setInterval(3600000);
        locationRequest.setFastestInterval(1800000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow makes the settings dialog appear without the "never" option, so the user
        // is asked on every check.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        // The callback runs once the check completes. SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do
        // nothing, and a failed launch of the resolution dialog is ignored.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The check is done, so the client that ran it is let go.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            Toast.makeText(SettingsActivity.this, R.string.textLocAccess, Toast.LENGTH_LONG).show();
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(SettingsActivity.this, MainActivity.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.

                        break;
                }
            }
        });
    }

    /**
     * Runs on every onResume. It asks for coarse location on API 23 and later and for storage
     * write access only when logging to internal memory is on, then checks the location settings
     * on API 21 and later.
     */
    public void androidMdovoljenja()
    {
        if (Build.VERSION.SDK_INT >= 23) {

            // On API 23 and later, Bluetooth LE scan results are not delivered without a location
            // permission, so this grant comes before the scan in onResume.
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, 1);
            }

            // Storage access is requested only for LogON with LogDest 0, which is the
            // internal-memory destination; Dropbox logging does not need it.
            if(LogON && LogDest == 0) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            displayLocationSettingsRequest(this);
        }
    }

    /**
     * Attaches the listeners for the screen's controls and rebuilds both trim spinners. It
     * finishes by setting prvic and selecting the stored log destination, so the selection
     * callback that follows does not start a Dropbox login by itself.
     */
    @Override
    protected void onStart() {

        final TextView tv_alarm_value = (TextView)findViewById(R.id.textView5);
        final EditText alarmni_prag_in = (EditText)findViewById(R.id.editText1);
        final EditText ws_adresa_in = (EditText)findViewById(R.id.editText2);
        final EditText wd_adresa_in = (EditText)findViewById(R.id.editText3);

        SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The switch listeners commit AlarmON and LogON directly, so the fields are reloaded to
        // match storage each time the activity starts again.
        AlarmON = data.getBoolean("AlarmON", false);
        LogON = data.getBoolean("LogON", false);

        Switch alarm = (Switch) findViewById(R.id.switch1);
        // Each toggle commits AlarmON synchronously, so the value is stored even if the activity
        // is killed before onPause.
        alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is true if the switch is in the On position

                TextView tv_alarm_value = (TextView)findViewById(R.id.textView5);
                EditText alarmni_prag_in = (EditText)findViewById(R.id.editText1);
                SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                if(isChecked)
                {
                    AlarmON = true;
                }
                else
                {
                    AlarmON = false;
                }

                SharedPreferences.Editor edit = data.edit();
                edit.putBoolean("AlarmON", AlarmON);
                edit.commit();

            }
        });

        // Turning logging on with the Dropbox destination starts the login only when the account
        // is not linked. Turning it off with that destination and no live upload calls
        // MainActivity.logOut, empties Logging.dropboxZapisi and sets Logging.novaDatoteka.
        Switch logging = (Switch) findViewById(R.id.switch12);
        logging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                TextView statusLink = (TextView)findViewById(R.id.link_status);

                if(isChecked)
                {
                    LogON = true;
                    // prvic guards against the callback caused by restoring the stored state in
                    // onStart, so only a real user toggle can open the login screen.
                    if(LogDest == 1 && !prvic)
                    {
                        if(!DropboxClient.isLinked())
                        {
                            poveziDropbox();
                        }
                    }
                }
                else
                {
                    // refreshLinkStatus repaints this label every 100 ms from LogDest, so hiding
                    // it here lasts only while LogDest is not 1.
                    LogON = false;
                    statusLink.setVisibility(View.INVISIBLE);
                    // The Dropbox session is kept while live upload still needs it.
                    if(LogDest == 1 && !cloudLive)
                    {
                        MainActivity.logOut(SettingsActivity.this);
                        Logging.dropboxZapisi="";
                        Logging.novaDatoteka = true;
                        DropboxLinked(false);
                    }
                }
                prvic = false;

                SharedPreferences.Editor edit = data.edit();
                edit.putBoolean("LogON", LogON);
                edit.commit();

            }
        });


        NDSpinner log_dest = (NDSpinner)findViewById(R.id.spinner5a);

        // Runs on every selection, including the one made programmatically at the end of onStart.
        // LogDest changes here only in the field; it is persisted by onPause from the spinner
        // position.
        log_dest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView log_path = (TextView)findViewById(R.id.log_path);
                TextView n1 = (TextView)findViewById(R.id.cloudN1);
                TextView n2 = (TextView)findViewById(R.id.cloudN2);
                Spinner cloudSync = (Spinner)findViewById(R.id.spinner5b);


                CheckBox cloudLiveCB = (CheckBox)findViewById(R.id.cloudLive_check);

                // Position 0 is internal memory. Leaving Dropbox calls MainActivity.logOut unless
                // live upload still uses the account.
                if (position == 0) {
                    log_path.setText(R.string.log_path_int_mem);
                    LogDest = 0;
                    if(!cloudLive)
                    {
                        MainActivity.logOut(SettingsActivity.this);
                    }
                }
                else if (position == 1){
                    // Position 1 is Dropbox; refreshLinkStatus shows the link status on its next
                    // pass because LogDest is now 1.
                    log_path.setText(R.string.log_path_dropbox);
                    LogDest = 1;
                    // The first callback after onStart only reflects the stored choice, so it must
                    // not open the login screen.
                    if(!prvic) {
                        if (!DropboxClient.isLinked())
                            poveziDropbox();
                    }
                }
                // Whichever of this listener and the logging-switch listener fires first clears
                // the flag for both.
                prvic = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        CheckBox cloudLiveCB = (CheckBox)findViewById(R.id.cloudLive_check);
        // Checking live upload paints the label inactive and starts the login when no account is
        // linked, otherwise it paints it active. Unchecking clears the label and logs out when the
        // log destination is internal memory. Both paths commit cloudLive at once.
        cloudLiveCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cloudLiveCB = (CheckBox)findViewById(R.id.cloudLive_check);
                // Is the view now checked?
                boolean checked = ((CheckBox) view).isChecked();

                // refreshLinkStatus repaints the same label every 100 ms from cloudLive and the
                // link state, so this paint is replaced within one cycle.
                if(checked) {
                    cloudLive = true;
                    if (!DropboxClient.isLinked())
                    {
                        dropboxLiveActive(false);
                        poveziDropbox();

                    }
                    else
                        dropboxLiveActive(true);
                }
                else{
                    // The Dropbox session is ended only when the log destination does not need it
                    // either.
                    cloudLive = false;
                    cloudLiveCB.setText("");
                    if(LogDest==0)
                        MainActivity.logOut(SettingsActivity.this);
                }

                SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = data.edit();
                edit.putBoolean("cloudLive", cloudLive);
                edit.commit();
            }
        });


        // A checked combined sensor greys the second-address label and disables its field, because
        // one address then covers both readings. vrsta_senzorja is only changed in the field here.
        CheckBox combinedSensor = (CheckBox)findViewById(R.id.checkBoxCombined);
        combinedSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView ws_name = (TextView)findViewById(R.id.textView9);
                TextView wd_name = (TextView)findViewById(R.id.textView10);
                EditText secondAddress = (EditText)findViewById(R.id.editText3);


                // Is the view now checked?
                boolean checked = ((CheckBox) view).isChecked();

                // The colour and the enabled state always change together so that the label and
                // the field agree.
                if(checked)
                {
                    wd_name.setTextColor(Color.parseColor("#8f8f8f"));
                    secondAddress.setEnabled(false);
                    vrsta_senzorja = true;
                }
                else
                {
                    wd_name.setTextColor(Color.parseColor("#000000"));
                    secondAddress.setEnabled(true);
                    vrsta_senzorja = false;
                }
            }
        });
        TextView ws_name = (TextView)findViewById(R.id.textView9);
        final EditText addressWS = (EditText)findViewById(R.id.editText2);
        TextView wd_name = (TextView)findViewById(R.id.textView10);
        final EditText addressWD = (EditText)findViewById(R.id.editText3);

        // Restores the combined-sensor look from vrsta_senzorja when the activity starts again;
        // both addresses are shown in both cases.
        if(!vrsta_senzorja)
        {
            addressWS.setText(String.valueOf(WS_add));
            wd_name.setTextColor(Color.parseColor("#000000"));
            addressWD.setText(String.valueOf(WD_add));
            addressWD.setEnabled(true);
            combinedSensor.setChecked(false);
        }
        else
        {
            addressWS.setText(String.valueOf(WS_add));
            wd_name.setTextColor(Color.parseColor("#8f8f8f"));
            addressWD.setText(String.valueOf(WD_add));
            addressWD.setEnabled(false);
            combinedSensor.setChecked(true);
        }

        final EditText wdFac_in = (EditText)findViewById(R.id.editText_trim3);


        // Valid integer text is committed on every keystroke. Text that does not parse, such as ""
        // or "-", only sets AlarmV to 0, and nothing is stored until the focus listener below
        // writes "0".
        alarmni_prag_in.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // isInteger accepts the full int range, so the short cast below can wrap large
                // values: 70000 becomes 4464.
                if(isInteger(alarmni_prag_in.getText().toString()))
                {
                    AlarmV = (short)Integer.parseInt(alarmni_prag_in.getText().toString());

                    SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    data.putInt("AlarmV", AlarmV);
                    data.commit();
                }
                else
                {
                    // Clearing the field gives AlarmV 0; when the field then loses focus, the
                    // focus listener writes "0", this watcher runs again, parses it, and commits
                    // 0.
                    AlarmV = 0;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Losing focus while the offset is 0 puts an explicit "0" into the field so that onPause
        // can parse it.
        wdFac_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false && wdFac == 0)
                    wdFac_in.setText("0");
            }
        });

        // Paired with the watcher above: this is what turns an empty or invalid threshold field
        // into a stored 0.
        alarmni_prag_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false && AlarmV == 0)
                    alarmni_prag_in.setText("0");
            }
        });

        final EditText WS_adresa_in = (EditText)findViewById(R.id.editText2);
        final EditText WD_adresa_in = (EditText)findViewById(R.id.editText3);
        // Same pattern as the threshold: each valid keystroke commits WS_add, invalid text zeroes
        // only the field. Setting the text from the nearby-sensors dialog also lands here and is
        // committed.
        WS_adresa_in.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Text like "40000" passes this check, but the short cast below stores -25536.
                if(isInteger(WS_adresa_in.getText().toString()))
                {
                    WS_add = (short)Integer.parseInt(WS_adresa_in.getText().toString());

                    SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    data.putInt("WS_add", WS_add);
                    data.commit();
                }
                else
                {
                    WS_add = 0;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        WD_adresa_in.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(isInteger(WD_adresa_in.getText().toString()))
                {
                    WD_add = (short)Integer.parseInt(WD_adresa_in.getText().toString());

                    SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    data.putInt("WD_add", WD_add);
                    data.commit();
                }
                else
                {
                    WD_add = 0;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Together with the watcher, this makes an emptied address field read and store 0 when it
        // loses focus.
        WS_adresa_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false && WS_add == 0)
                    WS_adresa_in.setText("0");
            }
        });

        WD_adresa_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false && WD_add == 0)
                    WD_adresa_in.setText("0");
            }
        });


        final android.widget.Spinner hitrost = (android.widget.Spinner)findViewById(R.id.spinner1);
        final android.widget.Spinner BSPD = (android.widget.Spinner)findViewById(R.id.spinner1a);
        final Spinner temp = (Spinner)findViewById(R.id.spinner2);
        // Both speed-unit spinners rebuild the trim list. The entries do not depend on the unit,
        // and the selection is set back to wsFac, the value loaded in onCreate or saved by the
        // last onPause.
        hitrost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                speedSpinnerNapolni();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same rebuild as for the first speed unit, so either spinner changing resets the trim
        // adapter.
        BSPD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                speedSpinnerNapolni();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions 0 and 1 label the trim in °C or °F, and the trim list is rebuilt in that unit
        // while keeping the index in tempFac.
        temp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView lblTemp = (TextView)findViewById(R.id.textView_trim4);
                // Positions other than 0 and 1 leave the label as it was.
                switch (position)
                {
                    case 0:lblTemp.setText(getResources().getString(R.string.temp_trim)+" [°C]");break;
                    case 1:lblTemp.setText(getResources().getString(R.string.temp_trim)+" [°F]");break;
                }

                // The new position is passed directly because T_unit is updated only in onPause.
                tempSpinnerNapolni((byte)position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The lists are built from the stored unit here too, because the selection listeners may
        // not have fired yet.
        tempSpinnerNapolni(T_unit);
        speedSpinnerNapolni();

        // Must be set before the selection below, whose callback arrives later and reads the flag.
        prvic = true;

        log_dest = (NDSpinner)findViewById(R.id.spinner5a);
        // LogDest is reloaded so the selection shows the stored destination even after
        // RestoreDefaults or an earlier visit changed the field.
        LogDest = (byte)data.getInt("LogDest", 0);
        log_dest.setSelection(LogDest);

        super.onStart();
    }



    /**
     * Builds 13 trim labels in steps of 0.5 °C from +3.0 to -3.0, with "0,0" at index 6. For °F
     * each step is multiplied by 1.8, giving +5.4 down to -5.4. The same index means the same
     * physical step in both units, so tempFac stays valid when the unit changes.
     */
    void tempSpinnerNapolni (byte pos)
    {
        List<String> vsebina = new ArrayList<String>();
        // pos is the temperature-unit position: 0 builds Celsius labels, anything else builds
        // Fahrenheit.
        if(pos == 0)
        {
            for(int a = 0; a < 30; a+=5)
            {
                vsebina.add("+"+String.format("%.1f",(float)(30-a)/10));
            }
            vsebina.add("0,0");
            // Counting a down from 25 makes (30-a)/10 run 0.5, 1.0 … 3.0, so the negative side
            // mirrors the positive side around "0,0".
            for(int a = 25; a >= 0; a-=5)
            {
                vsebina.add("-"+String.format("%.1f",(float)(30-a)/10));
            }
        }
        else
        {
            // Index 0 here is 3.0 × 1.8 = 5.4, and the entry just before "0,0" is 0.5 × 1.8 = 0.9.
            for(int a = 0; a < 30; a+=5)
            {
                vsebina.add("+"+String.format("%.1f",(float)(30-a)/10*1.8));
            }
            vsebina.add("0,0");
            for(int a = 25; a >= 0; a-=5)
            {
                vsebina.add("-"+String.format("%.1f",(float)(30-a)/10*1.8));
            }
        }
        // A new adapter replaces the old one, which resets the selection, so tempFac is applied
        // again right after.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vsebina);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner temp_trim = (Spinner)findViewById(R.id.spinner6);
        temp_trim.setAdapter(adapter);
        // tempFac is the stored index, not the spinner's current one, so any unsaved trim choice
        // goes back to it.
        temp_trim.setSelection(tempFac);
    }

    /**
     * Builds 61 trim labels in steps of 0.5 from +15.0 down to -15.0 with "0,0" at index 30, the
     * default of wsFac.
     */
    void speedSpinnerNapolni ()
    {
        List<String> list = new ArrayList<String>();

        // a from 0 to 145 gives (150-a)/10 from 15.0 down to 0.5, which fills indexes 0 to 29.
        for(int a = 0; a < 150; a+=5)
        {
            list.add("+"+String.format("%.1f",(float)(150-a)/10));
        }
        // The zero entry is a fixed string, while the others are formatted with String.format in
        // the default locale.
        list.add("0,0");
        // a from 145 down to 0 gives -0.5 down to -15.0 at indexes 31 to 60.
        for(int a = 145; a >= 0; a-=5)
        {
            list.add("-"+String.format("%.1f",(float)(150-a)/10));
        }


        final Spinner smer_trim = (Spinner)findViewById(R.id.spinner7);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        smer_trim.setAdapter(adapter);
        // The selection is restored from wsFac after the adapter swap; without it the spinner
        // would fall back to the first entry, +15.0.
        smer_trim.setSelection(wsFac);

    }


    /**
     * Reads every control back into its field and commits the full set of keys in one write. Text
     * that is not an integer becomes 0, and the offset text may carry a leading "+", which
     * Integer.parseInt accepts.
     */
    @Override
    protected void onPause() {
        final EditText ws_adresa = (EditText) findViewById(R.id.editText2);
        final EditText wd_adresa = (EditText) findViewById(R.id.editText3);
        final EditText alarmni_prag = (EditText) findViewById(R.id.editText1);
        final android.widget.Spinner hitrost = (android.widget.Spinner)findViewById(R.id.spinner1);
        final android.widget.Spinner BSPD = (android.widget.Spinner)findViewById(R.id.spinner1a);
        final android.widget.Spinner temp = (android.widget.Spinner)findViewById(R.id.spinner2);
        final NDSpinner log_dest = (NDSpinner)findViewById(R.id.spinner5a);
        final android.widget.Spinner log_int = (android.widget.Spinner)findViewById(R.id.spinner5);
        final android.widget.Spinner cloud_sync_int = (android.widget.Spinner)findViewById(R.id.spinner5b);
        final Spinner avg_int = (Spinner)findViewById(R.id.spinner3);
        final Spinner smer_trim = (Spinner)findViewById(R.id.spinner7);
        final Spinner temp_trim = (Spinner)findViewById(R.id.spinner6);
        final EditText wdFac_in = (EditText)findViewById(R.id.editText_trim3);


        // Reading back here catches edits that no watcher stored, for example text that never
        // parsed.
        if(isInteger(ws_adresa.getText().toString())) {
            WS_add = (short)Integer.parseInt(ws_adresa.getText().toString());
        }
        else
        {
            WS_add = 0;
        }
        if(isInteger(wd_adresa.getText().toString())) {
            WD_add = (short)Integer.parseInt(wd_adresa.getText().toString());
        }
        else
        {
            WD_add = 0;
        }
        if(isInteger(alarmni_prag.getText().toString())) {
            AlarmV = (short)Integer.parseInt(alarmni_prag.getText().toString());
        }
        else
        {
            AlarmV = 0;
        }

        // The offset text is written only by the calibrate dialog and onCreate, so it is normally
        // a signed integer such as "+45" or "-120".
        if(isInteger(wdFac_in.getText().toString())) {
            wdFac = (short)Integer.parseInt(wdFac_in.getText().toString());
        }
        else
        {
            wdFac = 0;
        }
        // Units, intervals and trims are stored as spinner positions, so these casts keep the
        // indexes the spinners were filled with.
        SP_unit = (byte)hitrost.getSelectedItemPosition();
        BSPD_unit =(byte)BSPD.getSelectedItemPosition();
        T_unit = (byte)temp.getSelectedItemPosition();
        LogDest = (byte)log_dest.getSelectedItemPosition();
        LogInt = (byte)log_int.getSelectedItemPosition();
        CloudSyncInt = (byte)cloud_sync_int.getSelectedItemPosition();
        Avg_int = (byte)avg_int.getSelectedItemPosition();
        wsFac = (byte)smer_trim.getSelectedItemPosition();
        tempFac = (byte)temp_trim.getSelectedItemPosition();


        // Changing the first sensor address during this visit makes Globalni.reset_hitrost run.
        // stara_adresa is set only in onCreate, so every later pause with a changed address runs
        // it again.
        if(stara_adresa != WS_add) {     //resetiraj globalni spremenljivki
            Globalni glob = (Globalni) getApplicationContext();
            glob.reset_hitrost();
        }


        // One editor collects all keys and the single commit below writes them together.
        SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        data.putInt("WS_add", WS_add);
        data.putInt("WD_add", WD_add);
        data.putInt("SP_unit", SP_unit);
        data.putInt("BSPD_unit", BSPD_unit);
        data.putInt("T_unit", T_unit);
        data.putInt("LogDest", LogDest);
        data.putInt("LogInt", LogInt);
        data.putInt("CloudSyncInt", CloudSyncInt);
        data.putInt("Avg_int", Avg_int);
        data.putBoolean("AlarmON", AlarmON);
        data.putBoolean("LogON", LogON);
        data.putInt("AlarmV", AlarmV);
        data.putInt("Lang", Lang);
        data.putBoolean("DispAutoOff", DispAutoOff);
        data.putBoolean("cloudLive", cloudLive);
        data.putBoolean("vrsta_senzorja", vrsta_senzorja);
        data.putInt("dir_range", dir_range);
        data.putInt("wsFac", wsFac);
        data.putInt("tempFac", tempFac);
        // The offset is clamped only on the way into storage; the wdFac field keeps what was
        // parsed.
        if(wdFac < -180)
            data.putInt("wdFac", -180);
        else if (wdFac > 180)
            data.putInt("wdFac", 180);
        else
            data.putInt("wdFac", wdFac);

        // commit is synchronous, so the values are on disk before the activity that is resuming
        // next reads them.
        data.commit();
        super.onPause();
    }


    /**
     * Puts the stored token into MainActivity.ACCESS_TOKEN and, when there is one, runs a
     * UserAccountTask with a client built from it. With no token it returns before any network
     * call.
     */
    protected void getUserAccount() {
        MainActivity.ACCESS_TOKEN = retrieveAccessToken();
        if (MainActivity.ACCESS_TOKEN == null) {
            return;
        }

        // Both callbacks are empty, so the account returned or the error raised has no effect on
        // this screen.
        new UserAccountTask(DropboxClient.getClient(MainActivity.ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }

            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }

    /**
     * Returns the token saved by getAccessToken or null when none was ever stored.
     */
    private String retrieveAccessToken() {
        //check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            return null;
        } else {
            return accessToken;
        }
    }

    /**
     * Order matters: permissions and location settings are requested first, then the token is
     * picked up after a possible return from the Dropbox login, and the Bluetooth scan starts
     * last.
     */
    @Override
    protected void onResume ()
    {
        super.onResume();

        // The permission and location-settings prompts can come back on every resume until they
        // are granted.
        androidMdovoljenja();
        getAccessToken();
        getUserAccount();
        // When the adapter exists and is on, checkBLE finishes the activity on devices without LE,
        // init takes the adapter, and the scan starts.
        if (isBluetoothAvailable(this)) {
            checkBLE();
            init();
            if (enableBLE()) {
                startScan(false);
            }
        }
        // When Bluetooth is off and the user has not yet been asked during this visit, enableBLE
        // launches the system request and returns false, so no scan starts here. After the user
        // switches it on, the following onResume takes the branch above and starts the scan.
        if (!zavrnemBT) {
            if (!isBluetoothAvailable(this)) {
                checkBLE();
                init();
                if (enableBLE()) {
                    startScan(false);
                    zavrnemBT = false;
                }
                // The flag ends up set after this branch, which keeps the next resume from asking
                // again until onStop clears it.
                zavrnemBT = true;
            }
        }

    }

    /**
     * Clearing the flag lets the next visit ask for Bluetooth again, and stopping the scan ends
     * the callbacks while the screen is hidden.
     */
    @Override
    protected void onStop(){
        super.onStop();
        zavrnemBT = false;
        stopScan();
    }

    /**
     * Removing the pending runnables ends the 100 ms repaint loop and drops a sensor search still
     * waiting for its result; otherwise they would hold on to the destroyed activity, and the
     * search would show its dialogs on it.
     */
    @Override
    protected void onDestroy(){
        // The scan is stopped again here in case the activity is destroyed while an adapter is
        // still scanning.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null){
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroy();
    }

    /**
     * True for any text Integer.parseInt accepts: an optional sign followed by digits within the
     * int range. Empty text, "-", decimals and numbers beyond the int range give false.
     */
    public boolean isInteger(String input)
    {
        try
        {
            // Only NumberFormatException is caught, which is what parseInt throws for empty or
            // malformed text.
            Integer.parseInt(input);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * The checked state sets DispAutoOff and the keep-screen-on window flag, and the choice is
     * committed at once.
     */
    public void DisplayAutoONOFF(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // A checked box adds FLAG_KEEP_SCREEN_ON and an unchecked one clears it, for the current
        // window only.
        if(checked)
        {
            DispAutoOff = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            DispAutoOff = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Only this key is written; the other fields are saved by onPause.
        SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        data.putBoolean("DispAutoOff", DispAutoOff);

        data.commit();



    }



    /**
     * Sets cloudLive from the checkbox and commits it, without touching the labels;
     * refreshLinkStatus repaints those on its next pass.
     */
    public void cloudLiveONOFF(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        if(checked)
            cloudLive = true;
        else
            cloudLive = false;

        // The single key is committed synchronously like the other immediate writes in this class.
        SharedPreferences.Editor data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        data.putBoolean("cloudLive", cloudLive);

        data.commit();

    }


    /**
     * Asks for confirmation. On yes, it writes defaults for units, intervals, alarm, logging,
     * display, language and direction range, then reloads every field from storage and pushes it
     * to the controls. Addresses and the three trim keys are not overwritten, so they reload as
     * stored. Both Globalni values are reset at the end.
     */
    public void RestoreDefaults(View view)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes and No share this listener and are told apart by which, so only the
                        // positive button changes anything.
                        SharedPreferences data = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = data.edit();
                        // Each default matches the default used by the loads in onCreate, so a
                        // reset gives the same state as a fresh install for these keys.
                        edit.putInt("SP_unit", 0);
                        edit.putInt("BSPD_unit", 0);
                        edit.putInt("T_unit", 0);
                        edit.putInt("LogDest", 0);
                        edit.putInt("LogInt", 0);
                        edit.putInt("CloudSyncInt", 0);
                        edit.putInt("Avg_int", 0);
                        edit.putBoolean("AlarmON", false);
                        edit.putBoolean("LogON", false);
                        edit.putInt("AlarmV", 0);
                        edit.putInt("Lang", 0);
                        edit.putBoolean("DispAutoOff", true);
                        edit.putBoolean("cloudLive", false);
                        edit.putInt("dir_range", 0);
                        // The combined-sensor state is reset in the field and the controls only;
                        // no key is written for it here.
                        vrsta_senzorja = false;
                        CheckBox combinedSensor;
                        combinedSensor = (CheckBox)findViewById(R.id.checkBoxCombined);
                        combinedSensor.setChecked(false);
                        TextView ws_name = (TextView)findViewById(R.id.textView9) ;
                        final EditText addressWS = (EditText)findViewById(R.id.editText2);
                        TextView wd_na = (TextView)findViewById(R.id.textView12) ;
                        TextView wd_name = (TextView)findViewById(R.id.textView10);
                        final EditText addressWD = (EditText)findViewById(R.id.editText3);
                        TextView textView6 =(TextView)findViewById(R.id.textView6);
                        // WS_add and WD_add still hold their current values here, so the address
                        // fields keep what they showed.
                        addressWS.setText(String.valueOf(WS_add));
                        wd_name.setEnabled(true);
                        wd_name.setTextColor(Color.parseColor("#000000"));
                        addressWD.setText(String.valueOf(WD_add));
                        addressWD.setEnabled(true);




                        // The defaults are committed before the fields are reread below, so the
                        // reads return the reset values.
                        edit.commit();

                        final EditText ws_adresa = (EditText) findViewById(R.id.editText2);
                        final EditText wd_adresa = (EditText) findViewById(R.id.editText3);
                        final EditText alarmni_prag = (EditText) findViewById(R.id.editText1);
                        Switch alarm = (Switch) findViewById(R.id.switch1);
                        Switch logging = (Switch) findViewById(R.id.switch12);
                        final android.widget.Spinner hitrost = (android.widget.Spinner)findViewById(R.id.spinner1);
                        final android.widget.Spinner BSPD = (android.widget.Spinner)findViewById(R.id.spinner1a);
                        final android.widget.Spinner temp = (android.widget.Spinner)findViewById(R.id.spinner2);
                        final NDSpinner log_dest = (NDSpinner)findViewById(R.id.spinner5a);
                        final android.widget.Spinner log_int = (android.widget.Spinner)findViewById(R.id.spinner5);
                        final android.widget.Spinner cloud_sync_int = (android.widget.Spinner)findViewById(R.id.spinner5b);
                        final Spinner avg_int = (Spinner)findViewById(R.id.spinner3);
                        CheckBox displayOff = (CheckBox)findViewById(R.id.checkBox1);
                        final CheckBox cloudLiveCB = (CheckBox)findViewById(R.id.cloudLive_check);
                        final Spinner smer_trim = (Spinner)findViewById(R.id.spinner7);
                        final Spinner temp_trim = (Spinner)findViewById(R.id.spinner6);
                        final EditText wdFac_in = (EditText)findViewById(R.id.editText_trim3);

                        // Keys that were not reset, the addresses and the trims, come back with
                        // their stored values; the defaults 30, 0 and 6 apply only if those keys
                        // were never written.
                        WS_add = (short)data.getInt("WS_add", 0);
                        WD_add = (short)data.getInt("WD_add", 0);
                        SP_unit = (byte)data.getInt("SP_unit", 0);
                        BSPD_unit = (byte)data.getInt("BSPD_unit", 0);
                        T_unit = (byte)data.getInt("T_unit", 0);
                        LogDest = (byte)data.getInt("LogDest", 0);
                        LogInt = (byte)data.getInt("LogInt", 0);
                        CloudSyncInt = (byte)data.getInt("CloudSyncInt", 0);
                        Avg_int = (byte)data.getInt("Avg_int", 0);
                        AlarmON = data.getBoolean("AlarmON", false);
                        LogON = data.getBoolean("LogON", false);
                        AlarmV = (short)data.getInt("AlarmV", 0);
                        Lang = (byte)data.getInt("Lang", 0);
                        DispAutoOff = data.getBoolean("DispAutoOff", true);
                        cloudLive = data.getBoolean("cloudLive", false);
                        dir_range = (byte)data.getInt("dir_range", 0);
                        // Restoring the trim selections here relies on the trim spinners having
                        // been filled in onStart.
                        wsFac = (byte)data.getInt("wsFac", 30);
                        wdFac = (short)data.getInt("wdFac", 0);
                        tempFac = (byte)data.getInt("tempFac", 6);


                        // Setting this text fires the address and threshold watchers, which commit
                        // the same values again.
                        ws_adresa.setText(String.valueOf(WS_add));
                        wd_adresa.setText(String.valueOf(WD_add));
                        alarmni_prag.setText(String.valueOf(AlarmV));
                        hitrost.setSelection(SP_unit);
                        BSPD.setSelection(BSPD_unit);
                        temp.setSelection(T_unit);
                        log_dest.setSelection(LogDest);
                        log_int.setSelection(LogInt);
                        cloud_sync_int.setSelection(CloudSyncInt);
                        avg_int.setSelection(Avg_int);
                        smer_trim.setSelection(wsFac);
                        temp_trim.setSelection(tempFac);
                        // Unlike onCreate, zero and positive offsets are shown without "+";
                        // onPause parses either form.
                        wdFac_in.setText(String.valueOf(wdFac));




                        // The listeners are attached by now, so these setChecked calls fire them:
                        // the alarm switch commits AlarmON, and the logging switch may run its
                        // Dropbox logout path.
                        if (AlarmON) {
                            alarm.setChecked(true);
                        } else {
                            alarm.setChecked(false);
                        }
                        if (LogON) {
                            logging.setChecked(true);
                        } else {
                            logging.setChecked(false);
                        }
                        if (DispAutoOff) {
                            displayOff.setChecked(true);
                        } else {
                            displayOff.setChecked(false);
                        }
                        if (cloudLive) {
                            cloudLiveCB.setChecked(true);
                        } else {
                            cloudLiveCB.setChecked(false);
                        }

                        // The application object is cast to Globalni, so the manifest must declare
                        // that class as the application.
                        Globalni glob = (Globalni)getApplicationContext();
                        glob.reset_hitrost();
                        glob.reset_smer();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both buttons use the same listener, and nothing happens until the user answers.
        builder.setMessage(R.string.are_you_sure_restore).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
    }

    // --------------------------- Bluetooth LE --------------------------------------
    public static boolean isBluetoothAvailable(Context context) {
        // True only when the device has a default adapter and Bluetooth is switched on; both
        // failures give false.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            return false;
        }

        // Bluetooth is switched off
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Takes the adapter from the Bluetooth system service; startScan calls it again when the field
     * is still null.
     */
    private void init() {
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    /**
     * With createBond true the scan starts without checking that Bluetooth is on. With false it
     * starts only when enableBLE reports an enabled adapter, and otherwise enableBLE asks the user
     * to switch it on.
     */
    private void startScan(boolean createBond) {
        if (mBluetoothAdapter == null) {
            init();  // init means, take from manager the adapter
        }
        // This path skips the enable check, so it assumes an adapter that is already present and
        // on.
        if (createBond) {
            mScanning = true;
             scanLeDevice(mScanning);
            return;
        }
        // enableBLE both checks and, when off, launches the request, so a false result here means
        // a system dialog is now showing.
        if (enableBLE()) {                 // preverim da je BLE On
            mScanning = true;
             scanLeDevice(mScanning);
        }
    }

    private void stopScan() {
        mScanning = false;
        scanLeDevice(mScanning);
    }

    /**
     * Starting always stops the same callback first, so calling startScan twice restarts the scan
     * instead of registering the callback twice.
     */
    private void scanLeDevice(boolean enable) {
        // The parameter, not mScanning, decides whether to start or stop.
        if (enable) {
            // restart the scan
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Builds a string from the current date and the calling thread's name.
     */
    private static String getCtx() {
        return new Date() + " thread:" + Thread.currentThread().getName();
    }

    /**
     * Closes the screen with a toast when the device lacks Bluetooth LE. finish only schedules the
     * close, so the caller goes on with its next steps.
     */
    private void checkBLE() {   // ce naprava podpirava BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported,  Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns true only when an adapter exists and is on. Otherwise it starts the system enable
     * request with REQUEST_ENABLE_BT and returns false; no scan is started for the later answer,
     * and the following onResume handles that.
     */
    private boolean enableBLE() {
        boolean uspeh = false;
        // A null adapter also leads to the enable request, so this method never dereferences a
        // missing adapter.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
        } else {
            uspeh = true;
        }
        return uspeh;
    }

    /**
     * Scan results arrive on a Bluetooth thread. Each one is posted to the UI thread so that
     * podatki and the address lists are only touched on the thread that later reads them in
     * pokaziNajdeneSenzorje.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =               // skener naprav.
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Encoding and parsing run inside the same UI-thread task, so a newer result
                    // cannot replace podatki before NewDataReceived has read it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanCount++;

                            // The advertisement bytes become hex text, which NewDataReceived
                            // searches for markers and cuts by character position.
                            podatki = HexBin.encode(scanRecord);
                            // The sign is flipped, so a reading of -70 dBm is stored as 70.
                            moj_rssi = -rssi;
                            NewDataReceived();      // collect the sensor address from the advertisement
                        }
                    });
                }
            };

    /**
     * Parses hex text as a long, so all 32 bits of an advertisement word fit, and returns its
     * binary digits without leading zeros: "1F" gives "11111". That is why callers left-pad the
     * result to 32 characters before cutting bits by position.
     */
    String hex2bin(String inHex) {
        return Long.toBinaryString(Long.parseLong(inHex, 16));
    }

    /**
     * Opens the Dropbox login directly, whatever the current log destination or live-upload
     * setting.
     */
    public void textviewConnectDropbox(View view)
    {
        poveziDropbox();
    }

    /**
     * Repaints two labels from LogDest, cloudLive and DropboxClient.isLinked, then schedules
     * itself 100 ms later. Because it runs continuously, any paint of these labels done elsewhere
     * lasts at most one cycle.
     */
    Runnable refreshLinkStatus = new Runnable() {
        @Override
        public void run() {
            TextView statusLink = (TextView)findViewById(R.id.link_status);
            // The link status is shown only for LogDest 1, green when linked and red when not; for
            // any other destination it is hidden.
            if(LogDest == 1 && DropboxClient.isLinked())
                DropboxLinked(true);
            else if(LogDest == 1 && !DropboxClient.isLinked())
                DropboxLinked(false);
            else
                statusLink.setVisibility(View.INVISIBLE);

            CheckBox cloudLiveNapis = (CheckBox)findViewById(R.id.cloudLive_check);
            // With live upload on, the checkbox text shows active or inactive from the link state;
            // with it off, the text is cleared.
            if(cloudLive && DropboxClient.isLinked())
                dropboxLiveActive(true);
            else if(cloudLive && !DropboxClient.isLinked())
                dropboxLiveActive(false);
            else
            {
                cloudLiveNapis.setText("");
            }

            // Rescheduling at the end keeps the loop going until onDestroy removes it from
            // mHandler.
            mHandler.postDelayed(refreshLinkStatus, 100);

        }
    };


    /**
     * Set by onStart just before the stored log destination is selected again. The first
     * log-destination or logging-switch callback after that sees it set, skips the Dropbox login
     * and clears it, so only later user actions can open the login.
     */
    boolean prvic = true;
    /**
     * Makes the status label visible and shows connected in green or not connected in red;
     * refreshLinkStatus calls it every cycle while LogDest is 1.
     */
    private void DropboxLinked(boolean linked)
    {
        TextView statusLink = (TextView)findViewById(R.id.link_status);
        if(linked)
        {
            statusLink.setVisibility(View.VISIBLE);
            statusLink.setText(R.string.connected);
            statusLink.setTextColor(Color.parseColor("#05c031"));
        }
        else
        {
            statusLink.setVisibility(View.VISIBLE);
            statusLink.setText(R.string.not_connected);
            statusLink.setTextColor(Color.parseColor("#df0404"));
        }
    }

    /**
     * Sets the live-upload checkbox text to active in green or inactive in red.
     */
    private void dropboxLiveActive(boolean active)
    {
        CheckBox cloudLiveNapis = (CheckBox)findViewById(R.id.cloudLive_check);
        if(active)
        {
            cloudLiveNapis.setText(R.string.live_active);
            cloudLiveNapis.setTextColor(Color.parseColor("#05c031"));
        }
        else
        {
            cloudLiveNapis.setText(R.string.live_inactive);
            cloudLiveNapis.setTextColor(Color.parseColor("#df0404"));
        }
    }

    /**
     * Looks for fixed 32-digit hex markers in the latest advertisement text, in the order written;
     * the first one found decides which list gets the address. Every branch reads the same eight
     * hex characters at positions 50 to 57 and keeps bits 30 to 22 of that 32-bit value, a 9-bit
     * address from 0 to 511. Advertisements without a marker are ignored.
     */
    private void NewDataReceived()
    {
        // lastIndexOf is used only as a contains test: any position above -1 counts as a match.
        if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1)     // adresa combined senzorja
        {

            // Worked example: if positions 50 to 57 hold "00800000", hex2bin gives a 1 followed by
            // 23 zeros, padding makes it 32 characters, and characters 1 to 9 read "000000010", so
            // the address is 2.
            String prvedata = hex2bin(podatki.substring(50, 58));
            // Padding restores the leading zeros that Integer.toBinaryString drops, so fixed
            // string positions always line up with fixed bit positions.
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            // substring(1,10) skips the top bit and takes the next nine, which equals (value >>>
            // 22) & 0x1FF.
            int adrCSD = Integer.parseInt(prvedata.substring(1,10), 2);
            // Duplicates are kept here, one entry per received advertisement; they are removed
            // when the list is shown.
            seznamAdresWSD.add(adrCSD);

        }

        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1)     // adresa combined senzorja za logger
        {

            String prvedata = hex2bin(podatki.substring(50, 58));
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            int adrCSDlogger = Integer.parseInt(prvedata.substring(1,10), 2);
            seznamAdresWSDlogger.add(adrCSDlogger);

        }
        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1)     // adresa marine senzorja
        {

            String prvedata = hex2bin(podatki.substring(50, 58));
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            int adrCSDmarine = Integer.parseInt(prvedata.substring(1,10), 2);
            seznamAdresWSDmarine.add(adrCSDmarine);

        }


        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1)    // adresa windybs
        {

            String prvedata = hex2bin(podatki.substring(50, 58));
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            int adrWS = Integer.parseInt(prvedata.substring(1,10), 2);
            seznamAdresWS.add(adrWS);

        }
        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1)    // adresa windybs logger
        {

            String prvedata = hex2bin(podatki.substring(50, 58));
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            int adrWSlogger = Integer.parseInt(prvedata.substring(1,10), 2);
            seznamAdresWSlogger.add(adrWSlogger);

        }
        else if(podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1)   // adresa windybd
        {

            String prvedata = hex2bin(podatki.substring(50, 58));
            while (prvedata.length() < 32)
            {
                prvedata = "0"+prvedata;
            }
            int adrWD = Integer.parseInt(prvedata.substring(1,10), 2);
            seznamAdresWD.add(adrWD);
        }
    }

    /**
     * Empties all six address lists, shows a spinner dialog for 10 seconds and then lists what
     * arrived. It only collects from the scan that onResume already started and does not start a
     * scan of its own.
     */
    public void FindNearbySensors(View view)
    {
        // Clearing first makes the dialog show only sensors heard during this 10-second window.
        seznamAdresWS.clear();
        seznamAdresWD.clear();
        seznamAdresWSD.clear();
        seznamAdresWSlogger.clear();
        seznamAdresWSDlogger.clear();
        seznamAdresWSDmarine.clear();
        // progress dialog
        final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.scanning), getResources().getString(R.string.please_wait), true);
        // mHandler runs the callback after 10000 ms, dismissing the progress dialog before the
        // result dialog opens; onDestroy removes it when the screen is left before then.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                pokaziNajdeneSenzorje();
            }
        }, 10000);
    }

    /**
     * Removes duplicates from each kind's list, sorts the addresses ascending and builds labels
     * from a string resource plus the number. It shows them in one single-choice dialog; Apply
     * copies the address of the chosen entry into the address fields and sets the combined-sensor
     * state to match.
     */
    public void pokaziNajdeneSenzorje()
    {
        // Copying through a HashSet drops the repeated addresses of sensors that advertised many
        // times during the scan.
        HashSet<Integer> unikatniseznamWS = new HashSet<Integer>(seznamAdresWS);
        List<Integer> ws_naprave = new ArrayList<>();
        ws_naprave.addAll(unikatniseznamWS);
        List<String> imena_ws_naprav = new ArrayList<>();

        HashSet<Integer> unikatniseznamWSlogger = new HashSet<Integer>(seznamAdresWSlogger);
        List<Integer> ws_naprave_logger = new ArrayList<>();
        ws_naprave_logger.addAll(unikatniseznamWSlogger);
        List<String> imena_ws_naprav_logger = new ArrayList<>();

        HashSet<Integer> unikatniseznamWD = new HashSet<Integer>(seznamAdresWD);
        List<Integer> wd_naprave = new ArrayList<>();
        wd_naprave.addAll(unikatniseznamWD);
        List<String> imena_wd_naprav = new ArrayList<>();

        HashSet<Integer> unikatniseznamWSD = new HashSet<Integer>(seznamAdresWSD);
        List<Integer> wsd_naprave = new ArrayList<>();
        wsd_naprave.addAll(unikatniseznamWSD);
        List<String> imena_wsd_naprav = new ArrayList<>();

        HashSet<Integer> unikatniseznamWSDlogger = new HashSet<Integer>(seznamAdresWSDlogger);
        List<Integer> wsdlogger_naprave = new ArrayList<>();
        wsdlogger_naprave.addAll(unikatniseznamWSDlogger);
        List<String> imena_wsdlogger_naprav = new ArrayList<>();

        HashSet<Integer> unikatniseznamWSDmarine = new HashSet<Integer>(seznamAdresWSDmarine);
        List<Integer> wsdmarine_naprave = new ArrayList<>();
        wsdmarine_naprave.addAll(unikatniseznamWSDmarine);
        List<String> imena_wsdmarine_naprav = new ArrayList<>();

        // All labels go into one list in the order combined, combined logger, first-address
        // sensor, its logger variant, second-address sensor, marine. The dialog indexes match this
        // list.
        List<String> vse_uporabne_adrese = new ArrayList<>();

        // Sorting happens after deduplication, since the HashSet gives no useful order.
        Collections.sort(ws_naprave);
        Collections.sort(wd_naprave);
        Collections.sort(wsd_naprave);
        Collections.sort(ws_naprave_logger);
        Collections.sort(wsdlogger_naprave);
        Collections.sort(wsdmarine_naprave);

        // The label is the resource prefix followed by the number. Apply takes the text after the
        // first ": " as the address, so each prefix must end with ": ".
        for (int element: wsd_naprave)
        {
            imena_wsd_naprav.add(String.valueOf(getResources().getString(R.string.combi_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.combi_sensor_address) + element));
        }

        for (int element: wsdlogger_naprave)
        {
            imena_wsdlogger_naprav.add(String.valueOf(getResources().getString(R.string.combi_log_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.combi_log_sensor_address) + element));
        }

        for (int element: ws_naprave)
        {
            imena_ws_naprav.add(String.valueOf(getResources().getString(R.string.ws_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.ws_sensor_address) + element));
        }

        for (int element: ws_naprave_logger)
        {
            imena_ws_naprav_logger.add(String.valueOf(getResources().getString(R.string.ws_log_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.ws_log_sensor_address) + element));
        }


        for (int element: wd_naprave)
        {
            imena_wd_naprav.add(String.valueOf(getResources().getString(R.string.wd_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.wd_sensor_address) + element));
        }

        for (int element: wsdmarine_naprave)
        {
            imena_wsdmarine_naprav.add(String.valueOf(getResources().getString(R.string.combi_marine_sensor_address) + element));
            vse_uporabne_adrese.add(String.valueOf(getResources().getString(R.string.combi_marine_sensor_address) + element));
        }

        // The dialog has only an Apply button; closing it another way leaves any picks in the
        // izbrana fields until the next Apply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nast_nearby_sensors);
        // Runs the picks in a fixed order: the three combined kinds, then the two first-address
        // kinds, then the second address. A later non-empty pick overwrites the first-address text
        // and the combined state set by an earlier one.
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                EditText ws_adresa = (EditText)findViewById(R.id.editText2);
                EditText wd_adresa = (EditText)findViewById(R.id.editText3);

                // The first entry is pre-checked but sets no field until clicked, so when nothing
                // was clicked the first label is classified here instead.
                if(izbrana_adresaWSD.isEmpty() && izbrana_adresaWSDlogger.isEmpty() && izbrana_adresaWSDmarine.isEmpty() && izbrana_adresaWS.isEmpty() && izbrana_adresaWSlogger.isEmpty() && izbrana_adresaWD.isEmpty())
                {
                    try
                    {
                        // get(0) throws on an empty list, and the catch turns that into no
                        // selection, so Apply with no sensors changes nothing.
                        String adress_in=vse_uporabne_adrese.get(0);
                        // The label is classified by substring tests in this order, and the first
                        // test that matches decides the field; a label matching none leaves all
                        // picks empty.
                        if(adress_in.contains("Windy B/SD"))
                            izbrana_adresaWSD = adress_in;
                        else if(adress_in.contains("Windy B/S"))
                            izbrana_adresaWS = adress_in;
                        else if(adress_in.contains("Windy B/D"))
                            izbrana_adresaWD = adress_in;
                        else if(adress_in.contains("Windy B/S Log."))
                            izbrana_adresaWSlogger = adress_in;
                        else if(adress_in.contains("Windy B/SD Log."))
                            izbrana_adresaWSDlogger = adress_in;
                        else if(adress_in.contains("Windy Marine"))
                            izbrana_adresaWSDmarine = adress_in;
                    }
                    catch (Exception e)
                    {

                    }
                }

                TextView ws_name = (TextView)findViewById(R.id.textView9);
                TextView wd_name = (TextView)findViewById(R.id.textView10);
                EditText addressWD = (EditText)findViewById(R.id.editText3);
                CheckBox combiLog = (CheckBox)findViewById(R.id.checkBoxCombined);

                // The combined kinds fill only the first address, grey the second-address label,
                // disable its field and check the combined box. Setting the text also fires the
                // address watcher, which commits the new address.
                if(!izbrana_adresaWSD.isEmpty()) {
                    ws_adresa.setText(izbrana_adresaWSD.substring(izbrana_adresaWSD.indexOf(": ") + 2));
                    wd_name.setTextColor(Color.parseColor("#8f8f8f"));
                    addressWD.setEnabled(false);
                    combiLog.setChecked(true);
                    vrsta_senzorja = true;
                }
                if(!izbrana_adresaWSDlogger.isEmpty()) {
                    ws_adresa.setText(izbrana_adresaWSDlogger.substring(izbrana_adresaWSDlogger.indexOf(": ") + 2));
                    wd_name.setTextColor(Color.parseColor("#8f8f8f"));
                    addressWD.setEnabled(false);
                    combiLog.setChecked(true);
                    vrsta_senzorja = true;
                }
                if(!izbrana_adresaWSDmarine.isEmpty()) {
                    ws_adresa.setText(izbrana_adresaWSDmarine.substring(izbrana_adresaWSDmarine.indexOf(": ") + 2));
                    wd_name.setTextColor(Color.parseColor("#8f8f8f"));
                    addressWD.setEnabled(false);
                    combiLog.setChecked(true);
                    vrsta_senzorja = true;
                }
                // The separate-sensor kinds re-enable the second field and uncheck the combined
                // box.
                if(!izbrana_adresaWS.isEmpty()) {
                    ws_adresa.setText(izbrana_adresaWS.substring(izbrana_adresaWS.indexOf(": ") + 2));
                    wd_name.setTextColor(Color.parseColor("#000000"));
                    addressWD.setEnabled(true);
                    combiLog.setChecked(false);
                    vrsta_senzorja = false;
                }
                if(!izbrana_adresaWSlogger.isEmpty()) {
                    ws_adresa.setText(izbrana_adresaWSlogger.substring(izbrana_adresaWSlogger.indexOf(": ") + 2));
                    wd_name.setTextColor(Color.parseColor("#000000"));
                    addressWD.setEnabled(true);
                    combiLog.setChecked(false);
                    vrsta_senzorja = false;
                }
                // The second-address kind writes into the second field, so picking one of each
                // kind over two dialogs can fill both fields.
                if(!izbrana_adresaWD.isEmpty()){
                    wd_adresa.setText(izbrana_adresaWD.substring(izbrana_adresaWD.indexOf(": ")+2));
                    wd_name.setTextColor(Color.parseColor("#000000"));
                    addressWD.setEnabled(true);
                    combiLog.setChecked(false);
                    vrsta_senzorja = false;
                }

                // Picks are cleared after every Apply, so the next dialog starts with none.
                izbrana_adresaWSD = "";
                izbrana_adresaWSDlogger = "";
                izbrana_adresaWSDmarine = "";
                izbrana_adresaWS = "";
                izbrana_adresaWSlogger = "";
                izbrana_adresaWD = "";

            }
        });
        // Item 0 is shown checked from the start. Each click records its label in the field of the
        // first substring test that matches, in the order written, and a label matching none of
        // them records nothing.
        builder.setSingleChoiceItems(vse_uporabne_adrese.toArray(new String[vse_uporabne_adrese.size()]), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Classification depends on the label text coming from the string resources, so
                // these substrings must appear in those texts.
                if(vse_uporabne_adrese.get(which).lastIndexOf("Windy B/SD")>-1)
                    izbrana_adresaWSD = vse_uporabne_adrese.get(which);
                else if(vse_uporabne_adrese.get(which).lastIndexOf("Windy B/SD Log.")>-1)
                    izbrana_adresaWSDlogger = vse_uporabne_adrese.get(which);
                else if(vse_uporabne_adrese.get(which).lastIndexOf("Windy Marine")>-1)
                    izbrana_adresaWSDmarine = vse_uporabne_adrese.get(which);
                else if(vse_uporabne_adrese.get(which).lastIndexOf("Windy B/S")>-1)
                    izbrana_adresaWS = vse_uporabne_adrese.get(which);
                else if(vse_uporabne_adrese.get(which).lastIndexOf("Windy B/S Log.")>-1)
                    izbrana_adresaWSlogger = vse_uporabne_adrese.get(which);
                else if(vse_uporabne_adrese.get(which).lastIndexOf("Windy B/D")>-1)
                    izbrana_adresaWD = vse_uporabne_adrese.get(which);

            }
        });
        // The dialog is created before the message is set so that an empty result can be shown as
        // text.
        AlertDialog dialog = builder.create();
        // With no addresses in any list the item list is empty and only the no-sensor message
        // appears.
        if(ws_naprave.size()<1 && wd_naprave.size()<1 && wsd_naprave.size()<1 && ws_naprave_logger.size()<1 && wsdlogger_naprave.size()<1 && wsdmarine_naprave.size()<1)
            dialog.setMessage(getResources().getString(R.string.no_sensor_found));
        dialog.show();
    }

}
