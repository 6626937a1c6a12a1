/*
 * Collects wind speed, wind direction and temperature samples into rolling buffers and pushes
 * summarised values into the application context, cast to Globalni, for graphs covering 1 hour, 12
 * hours and 24 hours. Self-rescheduling Runnables on mHandler do the work at fixed periods: every
 * 10 s for the 1-hour series, every 2 min for the 12-hour series and every 5 min for temperature
 * and BLE restarts. Separate 500 ms Runnables redraw the graphs. Raw data comes from the BLE scan
 * callback, which hex-encodes each scan record into podatki on the UI thread. The value 10000
 * marks a missing value throughout.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity {

	private Handler mHandler;
	private boolean LogON;
	private int scanCount;
	private byte LogDest;

	// 10000 marks a missing value in all buffers
	public static double[] averSpeedLogBuff = new double[300];
	public static double[] peakSpeedLogBuff = new double[300];
	public static double[] tempLogBuff = new double[300];
	static int[] dirLogBuff = new int[300];

	int offsetSmerGraf1h = -1, offsetSmerGraf12h = -1;
	float temp24hMin, temp24hMax;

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


	float speed2sPeak, vsotaSpeed2sAvg, speed10sPeak, vsotaSpeed10sAvg;
	int stevecSpeed2s, stevecSpeed10s, stevecTemp5min;
	float[] speed10minBufferPeaks = new float[300];
	float[] speed10minBufferAvgs = new float[300];
	int[] direction10minBufferAvgs = new int[300];
	int stevec10minBufferSpeed, stevec10minBufferDirection;
	float vsotaTemp5minAvg;
	double vsotaTemp2s;
	int stevecTemp2s;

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

	int vsotaDirection2sAvg, stevecDirection2s;
	int vsotaDirection10sAvg, stevecDirection10s;
	int stevecDirBuffer2s, stevecDirBuffer10s;
	int[] dirBuffer2s = new int[10];
	int[] dirBuffer10s = new int[100];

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

	float[] speedAver1minBuffer = new float[6];
	float[] speedPeak1minBuffer = new float[6];

	boolean speedNiDosega = true, dirNiDosega = true;

	float[] meritve_za_avg = new float[600];

	boolean zavrnemBT = false;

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


			int avgDir1 = direction10minBufferAvgs[direction10minBufferAvgs.length - 1];
			for (int i = 0; i < direction10minBufferAvgs.length - 1; i++) {
				if (direction10minBufferAvgs[i] != 10000) {
					avgDir1 = povpSmer(avgDir1, direction10minBufferAvgs[i + 1]);
					st4++;
				}
			}

			// Each series gets the 10000 sentinel when its counter is zero.
			if (st1 > 0) gA.addSpeed12hPeak(speedPeak10minZa12h);
			else gA.addSpeed12hPeak(10000);
			if (st2 > 0) gA.addSpeed12hAvg(avgSpeed12h1 / st2);
			else gA.addSpeed12hAvg(10000);
			if (st4 > 0) gA.addDirection12hAvg((int) Math.round(avgDir1));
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
				}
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

	private String podatki;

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
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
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
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						break;
					// The settings can be fixed by the user, so the resolution dialog is started.
					// Its outcome returns to this activity with request code 199.
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							Toast.makeText(MainActivity.this,R.string.textLocAccess, Toast.LENGTH_LONG).show();
							status.startResolutionForResult(MainActivity.this, 199);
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
							1);
				}
			if ((LogON)&&(LogDest == 0)&&(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) displayLocationSettingsRequest(this);
	}

}
