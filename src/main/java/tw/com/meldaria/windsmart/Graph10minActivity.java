/*
 * Shows the last ten minutes of wind data on two charts and three text readouts. The speed chart
 * draws a red peak line and a flat blue average line, and the direction chart draws green points.
 * The current, peak and average speeds are shown as text. All samples come from the application
 * object Globalni, where a value of 10000 or more marks a missing reading. The unit and the sensor
 * flags are read from preferences once in onCreate. onCreate then starts two self-reposting
 * handler loops: the text is refreshed every second and both charts are rebuilt every 500 ms,
 * until onDestroy removes both loops.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Graph10minActivity extends Activity {

	/**
	 * Name of the private preferences file read in onCreate and onResume and written by the left
	 * swipe.
	 */
	public static final String PREFS_NAME = "UporabniskeNastavitve";
	private GraphicalView mChartView1;
	private GraphicalView mChartView2;
	private XYMultipleSeriesDataset mDataset1;
	private XYMultipleSeriesDataset mDataset2;
	private XYMultipleSeriesRenderer mRenderer1;
	private XYMultipleSeriesRenderer mRenderer2;
	/**
	 * Speed unit index used by every conversion switch: 0 m/s, 1 km/h (x3.6), 2 kt (x1.94), 3 mph
	 * (x2.24).
	 */
	private byte SP_unit;
	/**
	 * When vrsta_senzorja is false this gates only the current speed readout; when it is true it
	 * gates both current speed and direction.
	 */
	private short WS_add;
	/**
	 * Gates the current direction readout, but only on the branch where vrsta_senzorja is false.
	 */
	private short WD_add;
	/**
	 * Selects which of the two branches of prikazCurr runs.
	 */
	private boolean vrsta_senzorja;
	private byte kajPrikazem;

	Handler mHandler;

	/**
	 * Counts the chart series that getDataset1 and getDataset2 create, one more for each run of
	 * missing samples. The renderer builders read these counts to add exactly one series renderer
	 * per series, so they must run after the dataset and after a reset to 1.
	 */
	private int stevilo_serij_peak = 1;
	private int stevilo_serij_avg = 1;

	float[] average = new float[300];
	float[] izris_povp = new float[300];
	/**
	 * Never assigned here, so it holds Java's default zeros. It gives each chart a transparent
	 * point at every x from 0 to 299.
	 */
	float[] dummy10min = new float[300];

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default font path is set before setContentView, so the views inflated there already
		// get it.
		CalligraphyConfig
				.initDefault(new CalligraphyConfig.Builder()
						.setDefaultFontPath("fonts/regular.ttf")
						.setFontAttrId(R.attr.fontPath).build());
		setContentView(R.layout.activity_graph10min);

		LinearLayout layout = (LinearLayout) findViewById(R.id.baseLayout);
		// Right swipe opens the 24 h graph; left swipe opens the 1 h graph. Either one replaces
		// this screen, which finishes so that its timers stop.
		layout.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeRight() {
				Intent i = new Intent(Graph10minActivity.this,
						Graph24hActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.animr_in, R.anim.animr_out);
				finish();
			}

			public void onSwipeLeft() {
				// Stores kateri_graf as 0 before opening GraphsActivity, which reads the same
				// preferences file.
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("kateri_graf", 0).commit();
				Intent i = new Intent(Graph10minActivity.this,
						GraphsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.animl_in, R.anim.animl_out);
				finish();
			}
		});

		// These values are read once, so preference changes made while this activity lives only
		// take effect when it is created again.
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SP_unit = (byte) settings.getInt("SP_unit", 0);
		WS_add = (short) settings.getInt("WS_add", 0);
		WD_add = (short) settings.getInt("WD_add", 0);
		vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);
		kajPrikazem = (byte) settings.getInt("kajPrikazem", 0);
		// Nastavitev repeating handlerja
		mHandler = new Handler();
		// The first run happens synchronously here; later runs are posted to mHandler every
		// second.
		startRepeatingTask();

		// Both charts are built now, before the first frame, and then again every 500 ms.
		izrisujgrafe();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground forces both chart containers and the three labels visible.
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.graph10min);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.smer10min);
		TextView txt1 = (TextView) findViewById(R.id.textView3aa);
		TextView txt2 = (TextView) findViewById(R.id.textView4aa);
		TextView txt3 = (TextView) findViewById(R.id.textView28);
		ll1.setVisibility(View.VISIBLE);
		ll2.setVisibility(View.VISIBLE);
		txt1.setVisibility(View.VISIBLE);
		txt2.setVisibility(View.VISIBLE);
		txt3.setVisibility(View.VISIBLE);

		boolean DispAutoOff;
		SharedPreferences SP_set = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// With the default true, the window keeps the screen on; false clears that flag.
		DispAutoOff = SP_set.getBoolean("DispAutoOff", true);
		if (!DispAutoOff)
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Refreshes the readouts at once instead of waiting up to a second for the next tick.
		prikazCurr();
		prikazPeakAver();
	}

	@Override
	protected void onPause() {
		Globalni s = ((Globalni) getApplicationContext());
		// Resets the full-screen marker in Globalni to 0 whenever this screen leaves the
		// foreground.
		s.setKateriFullScreen((byte) 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each runnable reposts itself, so without these removals both loops would keep running on
		// the main thread after the activity is gone.
		stopRepeatingTask();
		nehajrisati();
	}

	@Override
	public void onBackPressed() {
		// Super is not called and finish is not called, so Back opens MainActivity while this
		// activity stays alive, and its loops keep running.
		Intent i = new Intent(Graph10minActivity.this, MainActivity.class);
		startActivity(i);
	}

	/**
	 * Runs on the thread that created mHandler in onCreate, the main thread, so it can touch views
	 * directly; it reposts itself every 1000 ms.
	 */
	Runnable izpisMeritev = new Runnable() {
		@Override
		public void run() {
			prikazCurr();
			prikazPeakAver();
			mHandler.postDelayed(izpisMeritev, 1000);
		}
	};

	void startRepeatingTask() {
		izpisMeritev.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(izpisMeritev);
	}

	/**
	 * Runs after getRenderer1 on the same renderer, so these full_graph margins replace the
	 * xx_graph margins set there.
	 */
	private void setRendererStyling1() {
		mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer1.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer1.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer1.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer1.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));

		// AChartEngine reads margins in the order top, left, bottom, right.
		int[] margins = {
				getResources()
						.getDimensionPixelOffset(R.dimen.full_graph_margin_top),
				getResources()
						.getDimensionPixelOffset(R.dimen.full_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.full_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.full_graph_margin_right) };
		mRenderer1.setMargins(margins);

		mRenderer1.setShowGridX(true);
		mRenderer1.setGridColor(Color.argb(60, 123, 123, 123)); // this is the
																// grid color
		mRenderer1.setZoomButtonsVisible(false);
		mRenderer1.setPanEnabled(false, false);
		mRenderer1.setZoomEnabled(false, false);

		mRenderer1.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer1.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));

		// Zero turns off automatic numeric x labels, so only the custom text labels below appear.
		mRenderer1.setXLabels(0);
		mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));

		mRenderer1.setYLabels(0);
		mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1.setYLabelsPadding(30);

		mRenderer1.setYAxisMin(0);

		Globalni s = ((Globalni) getApplicationContext());
		float tempSpeed = 0;

		// Finds the largest valid peak (below 10000) in raw units. With no valid sample it stays
		// 0, and it is passed unconverted along with SP_unit.
		for (int i = 0; i < 300; i++) {
			if (s.getSpeed10minPeak(i) < 10000
					&& s.getSpeed10minPeak(i) > tempSpeed) {
				tempSpeed = s.getSpeed10minPeak(i);
			}
		}

		PrikazYosi.PrikaziOs(SP_unit, tempSpeed, mRenderer1);

		// Thirty samples per label step means 300 samples span ten minutes, 2 s each. Labels count
		// minutes ago, so x=0 is "10" and x=270 is "1".
		mRenderer1.addXTextLabel(0, "10");
		mRenderer1.addXTextLabel(30, "9");
		mRenderer1.addXTextLabel(60, "8");
		mRenderer1.addXTextLabel(90, "7");
		mRenderer1.addXTextLabel(120, "6");
		mRenderer1.addXTextLabel(150, "5");
		mRenderer1.addXTextLabel(180, "4");
		mRenderer1.addXTextLabel(210, "3");
		mRenderer1.addXTextLabel(240, "2");
		mRenderer1.addXTextLabel(270, "1");
		mRenderer1.addXTextLabel(299, "- min");

		mRenderer1.setXLabelsAlign(Paint.Align.CENTER);

		mRenderer1.setShowCustomTextGrid(true);

		mRenderer1.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
		mRenderer1.setAxesColor(Color.parseColor("#7b7b7b"));

		mRenderer1.setTextTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/regular.ttf"));

	}

	/**
	 * Same base styling as the speed chart, but the y axis is fixed at 0 to 360 with a label every
	 * 45 degrees.
	 */
	private void setRendererStyling2() {
		mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer2.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer2.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer2.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer2.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));
		int[] margins = {
				getResources()
						.getDimensionPixelOffset(R.dimen.full_graph_margin_top),
				getResources()
						.getDimensionPixelOffset(R.dimen.full_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.full_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.full_graph_margin_right) };
		mRenderer2.setMargins(margins);

		mRenderer2.setZoomButtonsVisible(false);
		mRenderer2.setPanEnabled(false, false);
		mRenderer2.setZoomEnabled(false, false);

		mRenderer2.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer2.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));

		mRenderer2.setYLabels(0);
		mRenderer2.setXLabels(0);
		mRenderer2.setGridColor(Color.argb(60, 123, 123, 123));
		mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer2.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
		mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));

		mRenderer2.setYAxisMin(0);

		mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer2.setYLabelsPadding(30);
		// Leading spaces pad the labels to equal width, because they are aligned LEFT.
		mRenderer2.addYTextLabel(0, "    0");
		mRenderer2.addYTextLabel(45, "   45");
		mRenderer2.addYTextLabel(90, "   90");
		mRenderer2.addYTextLabel(135, "  135");
		mRenderer2.addYTextLabel(180, "  180");
		mRenderer2.addYTextLabel(225, "  225");
		mRenderer2.addYTextLabel(270, "  270");
		mRenderer2.addYTextLabel(315, "  315");
		mRenderer2.addYTextLabel(360, "  360");

		mRenderer2.setYLabelsColor(0, Color.parseColor("#029452"));
		mRenderer2.setYAxisMax(360);

		mRenderer2.addXTextLabel(0, "10");
		mRenderer2.addXTextLabel(30, "9");
		mRenderer2.addXTextLabel(60, "8");
		mRenderer2.addXTextLabel(90, "7");
		mRenderer2.addXTextLabel(120, "6");
		mRenderer2.addXTextLabel(150, "5");
		mRenderer2.addXTextLabel(180, "4");
		mRenderer2.addXTextLabel(210, "3");
		mRenderer2.addXTextLabel(240, "2");
		mRenderer2.addXTextLabel(270, "1");
		mRenderer2.addXTextLabel(299, "- min");

		mRenderer2.setShowCustomTextGrid(true);

		mRenderer2.setAxesColor(Color.parseColor("#7b7b7b"));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Denser screens (2.5 or more) get slightly larger points.
		if (dm.density >= 2.5)
			mRenderer2.setPointSize(3f);
		else
			mRenderer2.setPointSize(2.4f);

		mRenderer2.setTextTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/regular.ttf"));

	}

	/**
	 * Splits each input into separate series at runs of values above 9999, so the line breaks
	 * across gaps instead of joining them. x always equals the sample index, because j advances on
	 * both branches. For example, [5, 6, 10000, 10000, 7] gives one series with (0,5),(1,6) and a
	 * second with (4,7), and adds 1 to the counter. Avg series come first, then peak series, then
	 * the dummy. getRenderer1 must add renderers in the same order.
	 */
	private XYMultipleSeriesDataset getDataset1(double[] speed,
			double[] average) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries avg = new XYSeries("avg");
		boolean nulvrtina = false;
		int j = 0;
		for (int i = 0; i < average.length; i++) {
			// Only the first sample of a gap run closes the current series, so a run of any length
			// adds exactly one series. A leading gap adds an empty first series.
			if (average[i] > 9999) {
				if (!nulvrtina) {
					nulvrtina = true;
					dataset.addSeries(avg);
					avg = new XYSeries("avg");
					stevilo_serij_avg += 1;
				}
				// A gap at the last index puts a single point at y=0 on the last x into the
				// otherwise empty trailing series.
				if (i + 1 == average.length) {
					avg.add(j, 0);
				}
				j++;
			} else {
				// No default case here: for an SP_unit outside 0 to 3 the sample still advances j
				// but adds no point.
				switch (SP_unit) {
				case 0:
					avg.add(j, average[i]); // ms
					break;
				case 1:
					avg.add(j, average[i] * 3.6); // km/h
					break;
				case 2:
					avg.add(j, average[i] * 1.94); // kt
					break;
				case 3:
					avg.add(j, average[i] * 2.24); // mph
					break;
				}
				j++;
				nulvrtina = false;
			}
		}
		dataset.addSeries(avg);

		XYSeries peak = new XYSeries("peak");
		nulvrtina = false;
		j = 0;
		for (int i = 0; i < speed.length; i++) {
			if (speed[i] > 9999) {
				if (!nulvrtina) {
					nulvrtina = true;
					dataset.addSeries(peak);
					peak = new XYSeries("peak");
					stevilo_serij_peak += 1;
				}
				if (i + 1 == speed.length) {
					peak.add(j, 0);
				}
				j++;
			} else {
				switch (SP_unit) {
				case 0:
					peak.add(j, speed[i]); // ms
					break;
				case 1:
					peak.add(j, speed[i] * 3.6); // km/h
					break;
				case 2:
					peak.add(j, speed[i] * 1.94); // kt
					break;
				case 3:
					peak.add(j, speed[i] * 2.24); // mph
					break;
				}
				j++;
				nulvrtina = false;
			}
		}
		dataset.addSeries(peak);

		// The dummy series is added last, which matches the single transparent renderer
		// getRenderer1 adds last.
		XYSeries dummy = new XYSeries("dummy");
		for (int i = 0; i < dummy10min.length; i++) {
			dummy.add(i, dummy10min[i]);
		}
		dataset.addSeries(dummy);

		return dataset;
	}

	/**
	 * Same gap splitting as getDataset1, applied to bearings with no unit conversion. Its series
	 * count goes into stevilo_serij_avg, which getRenderer_smer reads.
	 */
	private XYMultipleSeriesDataset getDataset2(int[] smer10min1) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries avg = new XYSeries("avg");
		boolean nulvrtina = false;
		int j = 0;
		for (int i = 0; i < smer10min1.length; i++) {
			if (smer10min1[i] > 9999) {
				if (!nulvrtina) {
					nulvrtina = true;
					dataset.addSeries(avg);
					avg = new XYSeries("avg");
					stevilo_serij_avg += 1;
				}
				if (i + 1 == smer10min1.length) {
					avg.add(j, 0);
				}
				j++;
			} else {
				avg.add(j, smer10min1[i]);
				j++;
				nulvrtina = false;
			}
		}
		dataset.addSeries(avg);

		XYSeries dummy = new XYSeries("dummy");
		for (int i = 0; i < dummy10min.length; i++) {
			dummy.add(i, dummy10min[i]);
		}
		dataset.addSeries(dummy);
		return dataset;
	}

	/**
	 * Must be called after getDataset1, because it uses the series counts that getDataset1
	 * produced. It adds one blue renderer per avg series, one red per peak series and one
	 * transparent one for the dummy, in dataset order.
	 */
	private XYMultipleSeriesRenderer getRenderer1() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int[] margins = {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) };
		renderer.setMargins(margins);

		XYSeriesRenderer r = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_avg; i++) {
			r.setColor(Color.parseColor("#0070c0")); // for the blue color in
														// the line
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r);
			// A fresh renderer is created only between iterations, so each added series has its
			// own renderer object and none is left unused.
			if (stevilo_serij_avg - 1 != i) {
				r = new XYSeriesRenderer();
			}
		}

		XYSeriesRenderer r1 = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_peak; i++) {
			r1.setColor(Color.parseColor("#c00000")); // for the red color in
														// the line
			r1.setShowLegendItem(false);
			r1.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r1);
			if (stevilo_serij_peak - 1 != i) {
				r1 = new XYSeriesRenderer();
			}
		}

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2.setColor(Color.TRANSPARENT);
		r2.setShowLegendItem(false);
		r2.setLineWidth(getResources().getDimension(
				R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r2);

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));

		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		// The y axis for scale 0 sits on the left; the direction chart puts its axis on the right.
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		return renderer;
	}

	/**
	 * Builds one green renderer with filled circle points per direction series, then a transparent
	 * one for the dummy. It must run after getDataset2 set stevilo_serij_avg.
	 */
	private XYMultipleSeriesRenderer getRenderer_smer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int[] margins = {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) };
		renderer.setMargins(margins);

		XYSeriesRenderer r = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_avg; i++) {
			r.setColor(Color.parseColor("#029452")); // for the green color in
														// the line
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(
					R.dimen.graph_debelina_crte));
			r.setPointStyle(PointStyle.CIRCLE);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
			if (stevilo_serij_avg - 1 != i) {
				r = new XYSeriesRenderer();
			}
		}

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2.setColor(Color.TRANSPARENT);
		r2.setShowLegendItem(false);
		r2.setLineWidth(getResources().getDimension(
				R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r2);

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));

		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

		return renderer;
	}

	/**
	 * The "average" shown here is the mean of the valid peak samples (below 10000), and the peak
	 * is their maximum. The sum is converted to the unit first and divided by the count
	 * afterwards. For example, peaks 4 and 6 m/s in km/h give 36/2 = 18.0, with peak 21.6.
	 */
	void prikazPeakAver() {
		Globalni s = ((Globalni) getApplicationContext());
		TextView peakEnota = (TextView) findViewById(R.id.peakEnota);
		TextView averEnota = (TextView) findViewById(R.id.averEnota);
		TextView peakHitr = (TextView) findViewById(R.id.peakHitr);
		TextView averHitr = (TextView) findViewById(R.id.averHitr);

		float povprecje = 0;
		float hitrostEnota = 0;
		float peak = 0;
		String enota;
		int st_povpr = 0;

		for (int i = 0; i < 300; i++) {
			if (s.getSpeed10minPeak(i) < 10000) {
				povprecje += s.getSpeed10minPeak(i);
				st_povpr++;
				if (s.getSpeed10minPeak(i) > peak) {
					peak = s.getSpeed10minPeak(i);
				}
			}
		}

		switch (SP_unit) {
		case 0:
			hitrostEnota = povprecje;
			enota = "m/s";
			break;
		case 1:
			hitrostEnota = (float) (povprecje * 3.6);
			peak = (float) (peak * 3.6);
			enota = "km/h";
			break;
		case 2:
			hitrostEnota = (float) (povprecje * 1.94);
			peak = (float) (peak * 1.94);
			enota = "kt";
			break;
		case 3:
			hitrostEnota = (float) (povprecje * 2.24);
			peak = (float) (peak * 2.24);
			enota = "mph";
			break;
		default:
			hitrostEnota = povprecje;
			enota = "m/s";
		}

		if (st_povpr > 0) {
			hitrostEnota = hitrostEnota / st_povpr;
			// Values of 100 or more are shown rounded to an integer; smaller ones get one decimal,
			// with a locale comma replaced by a dot.
			if (hitrostEnota >= 100.0f) {
				long round = Math.round(hitrostEnota);
				averHitr.setText(String.format("%d", (int) round));
			} else {
				averHitr.setText(
						String.format("%.1f", hitrostEnota).replace(',', '.'));
			}
			if (peak >= 100.0f) {
				long round = Math.round(peak);
				peakHitr.setText(String.format("%d", (int) round));
			} else {
				peakHitr.setText(String.format("%.1f", peak).replace(',', '.'));
			}
		} else {
			// With no valid sample both readouts show a placeholder, but the unit labels below are
			// still updated.
			averHitr.setText("-/- ");
			peakHitr.setText("-/- ");
		}

		peakEnota.setText(enota);
		averEnota.setText(enota);

	}

	/**
	 * The current speed from Globalni is divided by 10 before conversion, so 57 shows as 5.7 m/s
	 * or, in km/h, 5.7*3.6 = 20.52, displayed as "20.5". A value of exactly 10000 means no
	 * reading. The unit label is set only when a reading is shown, so otherwise it keeps its
	 * previous text.
	 */
	void prikazCurr() {
		TextView currSmer;
		TextView currHitr;
		TextView currEnota;
		float hitrostCurr;
		float hitrostEnota = 0;
		int smerCurr;
		String enota;

		currEnota = (TextView) findViewById(R.id.currEnota);
		currHitr = (TextView) findViewById(R.id.currHitr);
		currSmer = (TextView) findViewById(R.id.currSmer);
		Globalni s = ((Globalni) getApplicationContext());
		hitrostCurr = s.getCurrHitrost();
		smerCurr = s.getCurrSmer();

		if (vrsta_senzorja == false) {

			if (WS_add != 0) {
				if (hitrostCurr != 10000) {
					switch (SP_unit) {
					case 0:
						hitrostEnota = hitrostCurr / 10;
						enota = "m/s";
						break;
					case 1:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 3.6);
						enota = "km/h";
						break;
					case 2:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 1.94);
						enota = "kt";
						break;
					case 3:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 2.24);
						enota = "mph";
						break;
					default:
						hitrostEnota = hitrostCurr / 10;
						enota = "m/s";
						break;
					}

					if (hitrostEnota >= 100.0f) {
						long round = Math.round(hitrostEnota);
						currHitr.setText(String.format("%d", (int) round));
					} else {
						currHitr.setText(String
								.format("%.1f", hitrostEnota).replace(',', '.'));
					}
					currEnota.setText(enota);
				} else
					currHitr.setText("-/- ");
			} else
				currHitr.setText("-/- ");

			if (WD_add != 0) {
				if (smerCurr != 10000) {
					// The text for the bearing comes from SmeriNeba.getSmer.
					currSmer.setText(SmeriNeba.getSmer(smerCurr));
				} else
					currSmer.setText("");
			} else
				currSmer.setText("");

		}

		else {
			// On this branch WS_add alone controls both fields, and when it is off both fields are
			// blanked rather than showing a placeholder.
			if (WS_add != 0) {
				if (hitrostCurr != 10000) {
					switch (SP_unit) {
					case 0:
						hitrostEnota = hitrostCurr / 10;
						enota = "m/s";
						break;
					case 1:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 3.6);
						enota = "km/h";
						break;
					case 2:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 1.94);
						enota = "kt";
						break;
					case 3:
						hitrostEnota = (float) ((float) (hitrostCurr / 10.0)
								* 2.24);
						enota = "mph";
						break;
					default:
						hitrostEnota = hitrostCurr / 10;
						enota = "m/s";
						break;
					}

					if (hitrostEnota >= 100.0f) {
						long round = Math.round(hitrostEnota);
						currHitr.setText(String.format("%d", (int) round));
					} else {
						currHitr.setText(String
								.format("%.1f", hitrostEnota).replace(',', '.'));
					}
					currEnota.setText(enota);
				} else
					currHitr.setText("-/- ");

				if (smerCurr != 10000) {
					currSmer.setText(SmeriNeba.getSmer(smerCurr));
				} else
					currSmer.setText("");
			} else {
				currHitr.setText("");
				currSmer.setText("");
			}
		}
	}

	/**
	 * Rebuilds the speed chart from the 300 peak samples in Globalni, replacing the previous chart
	 * view on each call.
	 */
	void hitrost10min() {
		float avg = 0;
		float sumcnt = 0;
		Globalni s = ((Globalni) getApplicationContext());
		double[] speed = new double[300];
		double[] average = new double[300];

		for (int i = 0; i < 300; i++) {
			speed[i] = s.getSpeed10minPeak(i);

			if (speed[i] < 9999) {
				avg = avg + (float) speed[i];
				sumcnt += 1;
			}

		}

		// The average is taken over valid peak samples only and drawn as a flat line at every x;
		// with none it is 10000, a gap.
		avg = sumcnt > 0 ? avg / sumcnt : 10000;

		for (int i = 0; i < 300; i++) {
			average[i] = avg;
		}

		// getDataset1 only increments these counters, so without this reset they would grow every
		// 500 ms and stop matching the series.
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		mDataset1 = getDataset1(speed, average);
		mRenderer1 = getRenderer1();
		setRendererStyling1();

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.graph10min);
		layout1.removeAllViews();
		layout1.refreshDrawableState();

		// A cubic line chart smooths the line between points, here with 0.5 smoothness.
		mChartView1 = ChartFactory.getCubeLineChartView(this, mDataset1,
				mRenderer1, 0.5f);

		mRenderer1.setSelectableBuffer(100);
		layout1.removeAllViews();
		layout1.addView(mChartView1);

		// Only the field is cleared; the layout still holds the view it was given.
		mChartView1 = null;

	}

	/**
	 * Reads direction samples at index position minus odmik, in groups of four. minute runs 0, 4,
	 * …, 296, giving 75 groups. Each group's combined bearing is stored at the index of the next
	 * group's first sample, so every other index stays 10000 and appears as a gap. With odmik 0,
	 * the last group would write at 300, which is skipped.
	 */
	void smer10min() {
		Globalni s = ((Globalni) getApplicationContext());
		int odmik = s.getOffset10min();
		int[] smer10min1 = new int[300];
		for (int i = 0; i < 300; i++)
			smer10min1[i] = 10000;

		int[] smeri = new int[4];
		int temp_cnt;
		int minute = 0;
		int j;
		while (minute < 299) {
			smeri[0] = 10000;
			smeri[1] = 10000;
			smeri[2] = 10000;
			smeri[3] = 10000;
			temp_cnt = minute + 0;
			// Each sample in a group is read only when its own index, temp_cnt - odmik, lies in
			// 0..299.
			if (temp_cnt - odmik >= 0 && temp_cnt - odmik < 300)
				smeri[0] = s.getDirection10minAvg(temp_cnt - odmik);
			temp_cnt = minute + 1;
			if (temp_cnt - odmik >= 0 && temp_cnt - odmik < 300)
				smeri[1] = s.getDirection10minAvg(temp_cnt - odmik);
			temp_cnt = minute + 2;
			if (temp_cnt - odmik >= 0 && temp_cnt - odmik < 300)
				smeri[2] = s.getDirection10minAvg(temp_cnt - odmik);
			temp_cnt = minute + 3;
			if (temp_cnt - odmik >= 0 && temp_cnt - odmik < 300)
				smeri[3] = s.getDirection10minAvg(temp_cnt - odmik);
			minute = minute + 4;

			// The group starts from its first valid sample; if all four are missing, j stays 10000
			// and nothing is stored.
			j = smeri[0];
			if (j == 10000) {
				j = smeri[1];
				if (j == 10000) {
					j = smeri[2];
					if (j == 10000) {
						j = smeri[3];
					}
				}
			}

			// A running pairwise average in which later samples weigh more, and the first valid
			// sample is averaged with itself. For example, 10, 20, 30, 40 give 10, 15, 22, 31.
			for (int i = 0; i < 4; i++) {
				if (smeri[i] != 10000)
					j = povpSmer(j, smeri[i]);
			}

			temp_cnt = minute;
			if (temp_cnt - odmik >= 0 && temp_cnt - odmik < 300) {
				// Bearings at or above 360 are clamped to 359, negatives to 0, and 10000 leaves
				// the gap in place.
				if (j >= 0 && j < 360)
					smer10min1[temp_cnt - odmik] = j;
				else if (j > 359 && j != 10000)
					smer10min1[temp_cnt - odmik] = 359;
				else if (j != 10000)
					smer10min1[temp_cnt - odmik] = 0;
			}
		}

		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		mDataset2 = getDataset2(smer10min1);
		mRenderer2 = getRenderer_smer();
		setRendererStyling2();

		LinearLayout layout2 = (LinearLayout) findViewById(R.id.smer10min);
		layout2.removeAllViews();
		layout2.refreshDrawableState();

		// A scatter chart draws the bearings as separate points with no connecting line.
		mChartView2 = ChartFactory.getScatterChartView(this, mDataset2,
				mRenderer2);

		mRenderer2.setSelectableBuffer(100);
		layout2.removeAllViews();
		layout2.addView(mChartView2);

		mChartView2 = null;
	}

	/**
	 * Averages two bearings across north when they lie more than 180 apart. For example, 350 and
	 * 20 give (350+20+360)/2 = 365, which wraps to 5. 100 and 140 give 120. The division is
	 * integer, so halves are dropped before Math.round.
	 */
	int povpSmer(int smer1, int smer2) {
		int povSmer;
		if (Math.abs(smer1 - smer2) > 180)
			povSmer = Math.round((smer1 + smer2 + 360) / 2) % 360;
		else
			povSmer = Math.round((smer1 + smer2) / 2);
		return povSmer;
	}

	/**
	 * Rebuilds both charts and their views from scratch on every run, then reposts itself every
	 * 500 ms.
	 */
	Runnable izris10min = new Runnable() {
		@Override
		public void run() {
			hitrost10min();
			smer10min();
			mHandler.postDelayed(izris10min, 500);
		}
	};

	void izrisujgrafe() {
		izris10min.run();
	}

	void nehajrisati() {
		mHandler.removeCallbacks(izris10min);
	}

	/**
	 * The public (View) signature is the form Android requires for a handler named in a layout's
	 * onClick attribute.
	 */
	public void prikaziInfo(View v) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.graphInfoSpeed));
		alertDialog.setMessage(getResources().getString(R.string.graphInfo10min));
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

}
