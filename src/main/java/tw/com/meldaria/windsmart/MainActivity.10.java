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
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends Activity {	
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
        // Shifts every label left as the hour progresses: at minute 30 the padding is 12, so the
        // current-hour label lands at x 276 instead of 288.
        double calc=0.4*minuta;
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
	 * Starts as 288 zeros by Java default.
	 */
	float [] dummy24h = new float[288];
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
		
			// Metode za izris grafov
	Runnable izris10min = new Runnable() {
		// Draws the 10-minute pair, then posts itself again 500 ms later on mHandler, so the chain
		// repeats until nehajrisati removes it; the other three Runnables follow the same pattern.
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
	 * 0 selects the plain log icon; 1 selects an icon that depends on DropboxClient.isLinked().
	 */
	private byte LogDest;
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
				int versionCode = Integer.parseInt(versionDataFromServer.substring(
						startIndexCode, endIndexCode));
				String versionName = versionDataFromServer.substring(startIndexName,
						endIndexName);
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

	/**
	 * 0 plots values unchanged; 1 applies × 1.8 + 32 in the dataset and the Y max.
	 */
	private byte T_unit;
	
	private Handler mHandler;
	
	private boolean LogON;
	
	private boolean cloudLive;	

	/**
	 * Index 0 to 3 of the panel last made visible by the pokaziGraf methods.
	 */
	private byte kateriGraf;
	/**
	 * Number of temperature series in the last dataset; written by getDataset24h and read by
	 * getRenderer24h.
	 */
	private int stevilo_serij_temp=1;
	
	private XYMultipleSeriesRenderer mRenderer24h;
	private GraphicalView mChartView24h;
	private XYMultipleSeriesDataset mDataset24h;
	
	/**
	 * Static, so the login state and token are shared by all instances of this activity.
	 */
	public static boolean mLoggedIn;
	public static boolean poskusPovezave = false;
	public static String ACCESS_TOKEN;
	
	public static void setLoggedIn(boolean loggedIn) {
			mLoggedIn = loggedIn;
	}	
	/**
	 * Clears the stored session through DropboxClient.logOut using the "UporabniskeNastavitve"
	 * preferences (mode 0 is private), then resets the static token and flags.
	 */
	public static void logOut(Context context) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences("UporabniskeNastavitve", 0);
		DropboxClient.logOut(appSharedPrefs);
		ACCESS_TOKEN = null;
		poskusPovezave = false;
		setLoggedIn(false);
	}
	
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only after
	 * the first returns.
	 */
	String versionDataFromServer="";
	
}
