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
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

	/**
	 * Public and static, and reassigned from retrieveAccessToken() on every onResume, so other
	 * code reading it sees the value from the latest resume.
	 */
	public static String ACCESS_TOKEN;
	/**
	 * Latest speed reading compared against AlarmV to decide whether the alarm text flashes.
	 */
	private float zadnja_meritev;
	PowerManager.WakeLock wakeLock;
	private short WS_add;
	private short WD_add;
	private byte SP_unit;
	private byte T_unit;
	private byte Avg_int;
	private boolean AlarmON;
	private boolean LogON;
	private boolean cloudLive;
	private byte LogDest;
	private short AlarmV;
	private boolean DispAutoOff;
	private boolean vrsta_senzorja;
	/**
	 * Sensor type seen at the previous resume; compared with vrsta_senzorja to detect a type
	 * change that forces a reset.
	 */
	boolean stara_vrsta_senzorja;
	private byte dir_range;
	/**
	 * Multiplier derived from wsFac in onResume; it is 1 when wsFac is at its default of 30.
	 */
	float hitrost_popravek=0;
	/**
	 * Temperature offset derived from tempFac in onResume, scaled by 10; it is 0 at the default
	 * tempFac of 6.
	 */
	float temp_popravek=0;
	int smer_popravek=0;
	private byte wsFac;
	private short wdFac;
	private byte tempFac;
	
	private byte kateriGraf;
	public static Logging logging;

	float max = 0;
	float avg = 0;
	int stevec_prejetih_za_graf = 0;
	int stevec_prejetih_za_graf_combi = 0;
	float vsota_hitrosti_za_graf = 0;
	int stevec_prejetih_za_graf_3min = 0;
	float vsota_temperatur = 0;
	float vsota_temperatur_combi = 0;
	Float temp_C;
	Float temp_F;
	/**
	 * Static, so a single player is shared by every instance of this activity; onDestroy releases
	 * it and sets it back to null.
	 */
	private static MediaPlayer alarm_sound;
	private boolean ActIsRunning;
	private BluetoothAdapter mBluetoothAdapter;

	private boolean mScanning;

	String temp_String_C = "";
	String temp_String_F = "";
	int stevilo_meritev_za_avg = 0;
	/**
	 * Speed and direction sensor addresses remembered from the last resume; only the reset blocks
	 * in onResume update them.
	 */
	short staraWSadresa;
	short staraWDadresa;

	/**
	 * The reset block in onResume zeroes all 600 slots of this buffer.
	 */
	float[] meritve_za_avg = new float[600];
	/**
	 * These three 300-slot buffers are refilled together when the speed sensor changes: live_data
	 * and average get 10000 and izris_povp gets 0.
	 */
	float[] live_data = new float[300];
	float[] average = new float[300];
	float[] izris_povp = new float[300];
	private float live_meritev;
	float max_za_live = 0;
	boolean alarm_aktiviran = false;
	boolean prvaT = true;
	/**
	 * Set after one Bluetooth attempt while no adapter is available, so later resumes skip that
	 * attempt until onStop clears it.
	 */
	boolean zavrnemBT = false;

	@Override
	protected void onResume() {

		super.onResume();

		// Mode 0 is MODE_PRIVATE. The defaults matter on first run: wsFac 30 and tempFac 6 give
		// zero correction, and DispAutoOff and vrsta_senzorja both start as true.
		SharedPreferences UpNastavitve = getSharedPreferences("UporabniskeNastavitve", 0);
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
		vrsta_senzorja = UpNastavitve.getBoolean("vrsta_senzorja", true);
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

		if (AlarmON && ActIsRunning && alarm_aktiviran) {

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
		float popravek = (float) (15 - ((float) nastWS * 0.5));
		return popravek;
	}

	float popravekTemperature(byte uporabniskaNastavitev) {

		// The result falls by 0.5 per step of the setting and is zero at 6; for example, setting 8
		// gives −1.
		float popravek = (float) (3 - ((float) uporabniskaNastavitev * 0.5));
		return popravek;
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
		SharedPreferences UpNastavitve = getSharedPreferences("UporabniskeNastavitve", 0);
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

}
