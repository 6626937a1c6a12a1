/*
 * Holds the main activity of a wind-sensor app: it starts and stops Bluetooth LE scanning, keeps
 * fixed-length rolling histories of wind speed, direction and temperature, and averages recent
 * peak speeds. Each add method slides its array one slot left and writes the newest value at the
 * last index. Scanning goes through startScan, which may first ask the user to turn Bluetooth on
 * and then resumes in onActivityResult. Back presses are routed through a confirmation dialog
 * before the activity really closes.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings({"deprecation", "unused", "ResultOfMethodCallIgnored"})
public class MainActivity extends Activity {

	
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning = false;
    private Handler mHandler;
    
    // Static, so these 300-slot logs are shared by every instance and outlive activity recreation
    // within the same process; index 299 always holds the newest accepted value.
    public static double[] averSpeedLogBuff = new double[300];
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff = new double[300];
    static int[] dirLogBuff = new int[300];
    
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

	float speed10minBufferPeaks[] = new float[300];
	float speed10minBufferAvgs[] = new float[300];
	int direction10minBufferAvgs[] = new int[300];
	
	// Six-slot buffers, so their shift loops run to index 5 rather than 299.
	float speedAver1minBuffer[] = new float[6];
	float speedPeak1minBuffer[] = new float[6];
		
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
	// to average across north. For example, 350 and 10 differ by 340, giving (350+10+360)/2 = 360,
	// while 90 and 180 give 135.
	public static int povpSmer(int smerZgodnje, int smerPozno){
		if((Math.abs(smerZgodnje-smerPozno))> 180){
			return Math.round((smerZgodnje+smerPozno+360)/2);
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
	// resumes only through onActivityResult with the matching request code 123456.
	private boolean enableBLE(){
	  if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
	    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    startActivityForResult(enableBtIntent, 123456 );
	    return false;
	  }
	  return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	  // A cancelled or refused enable request, or any other request code, does not start a scan.
	  if(requestCode == 123456 && resultCode == RESULT_OK) {
	    startScan(true);
	  }
	};
	
	// Throws NumberFormatException on non-hex input, and leading zeros are lost: "0A" becomes
	// "1010".
	String hex2bin(String hex){
		return  Integer.toBinaryString(Integer.parseInt(hex, 16));
	}
	
	private byte Avg_int;
	float avg = 0.0f;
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
	
}
