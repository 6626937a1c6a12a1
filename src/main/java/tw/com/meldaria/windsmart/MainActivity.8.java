/*
 * Draws two one-hour charts with AChartEngine from 360-sample buffers held by the Globalni
 * application object: a smoothed line chart of peak and average values, and a scatter chart of
 * direction values on a fixed 0 to 360 scale. It also adds hour labels to a twelve-hour renderer.
 * hitrost1h and smer1h each copy the samples, build a dataset, build a renderer, style it, and
 * swap a fresh chart view into a layout container. Samples above 9999 are gaps: they split a line
 * into separate series, so nothing is drawn across them. The dataset step counts those series in
 * stevilo_serij_avg and stevilo_serij_peak, and the renderer step reads the counts, so the
 * renderer must be built after the dataset.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Chart state lives in fields, and each redraw replaces the dataset and renderer wholesale; the
 * chart views are dropped right after being added to their containers.
 */
public class MainActivity extends Activity {

	/**
	 * Selects the scale applied to each plotted peak or average value: 0 leaves it unchanged, 1
	 * multiplies by 3.6, 2 by 1.94 and 3 by 2.24; any other value adds no point for that sample.
	 * It is also handed to PrikazYosi.PrikaziOs.
	 */
	private byte SP_unit;
	private GraphicalView mChartView1h;
	private GraphicalView mChartView1hs;
	private XYMultipleSeriesDataset mDataset1h;
	private XYMultipleSeriesDataset mDataset1hs;
	private XYMultipleSeriesRenderer mRenderer1h;
	private XYMultipleSeriesRenderer mRenderer1hs;
	private XYMultipleSeriesRenderer mRenderer12h;
	/**
	 * Index shift used by smer1h: with -1, the block starting at 0 reads samples 1 to 4.
	 */
	int offsetSmerGraf1h=-1;
	/**
	 * Never written here, so its 360 entries keep Java's default of zero; both datasets add them
	 * as a "dummy" series spanning x 0 to 359, drawn with a transparent renderer.
	 */
	float[] dummy1h=new float[360];
	/**
	 * Number of peak series the last getDataset1h call produced: 1 plus one per run of gap
	 * samples. getRenderer1h adds exactly this many peak renderers, so it must be reset to 1
	 * before each dataset build.
	 */
	private int stevilo_serij_peak=1;
	/**
	 * Same count for average series, and also for the direction series built by getDataset1hs and
	 * read by getRenderer1hs.
	 */
	private int stevilo_serij_avg=1;
	
		/**
		 * Works on the renderer getRenderer1h just created, so it must run after that call; the
		 * margins set here replace the ones getRenderer1h set.
		 */
		private void setRendererStyling1h() {
			mRenderer1h.setBackgroundColor(Color.argb(0, 255, 0, 0));
			mRenderer1h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
			mRenderer1h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
			mRenderer1h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
			mRenderer1h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right),};
			mRenderer1h.setMargins(margins);
			mRenderer1h.setShowGridX(true);
			mRenderer1h.setGridColor(Color.argb(60,123,123,123));
			mRenderer1h.setZoomButtonsVisible(false);
			mRenderer1h.setPanEnabled(false, false);
			mRenderer1h.setZoomEnabled(false, false);
			mRenderer1h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
			mRenderer1h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
			mRenderer1h.setXLabels(0);
			mRenderer1h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));            
			mRenderer1h.setXLabelsColor(Color.parseColor("#7b7b7b"));
			mRenderer1h.setXLabelsAlign(Paint.Align.LEFT);
			mRenderer1h.setYLabels(0);	
			mRenderer1h.setYLabelsAlign(Paint.Align.RIGHT);
			// Set after the dimension-based padding above, so this fixed 30 is the value in
			// effect.
			mRenderer1h.setYLabelsPadding(30);
			mRenderer1h.setYAxisMin(0);
			// Largest peak among the 360 samples, skipping gap values (10000 and above); it stays
			// 0 if every sample is a gap. The raw, unscaled value goes to PrikazYosi.PrikaziOs
			// together with SP_unit.
			float	maxHitrost=(float) 0;
			Globalni globalna = ((Globalni)getApplicationContext());
			for (int i=0;i<360;i++)
				if ((globalna.getSpeed1hPeak(i)<10000)&&(globalna.getSpeed1hPeak(i)>maxHitrost))
				{
					maxHitrost=globalna.getSpeed1hPeak(i);
				}
			PrikazYosi.PrikaziOs(SP_unit,  maxHitrost, mRenderer1h);
				// Labels count down from 60 at x=0 to 10 at x=300, one every 60 samples, so index
				// 0 is the oldest sample and 359 is the last slot.
				mRenderer1h.addXTextLabel(0, "60");
				mRenderer1h.addXTextLabel(60, "50");
				mRenderer1h.addXTextLabel(120, "40");
				mRenderer1h.addXTextLabel(180, "30");
				mRenderer1h.addXTextLabel(240, "20");
				mRenderer1h.addXTextLabel(300, "10");
				mRenderer1h.addXTextLabel(359, "- min");
				// Replaces the LEFT alignment set earlier.
				mRenderer1h.setXLabelsAlign(Paint.Align.CENTER);
				mRenderer1h.setShowCustomTextGrid(true);
				mRenderer1h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
				mRenderer1h.setAxesColor(Color.parseColor("#7b7b7b"));

	}
		/**
		 * Styles the renderer getRenderer1hs just created: a fixed Y range of 0 to 360 labelled
		 * every 45, and the same countdown X labels as the line chart.
		 */
		private void setRendererStyling1hs() {
			mRenderer1hs.setBackgroundColor(Color.argb(0, 255, 0, 0));
			mRenderer1hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
			mRenderer1hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
			mRenderer1hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
			mRenderer1hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right),};
			mRenderer1hs.setMargins(margins);
			mRenderer1hs.setZoomButtonsVisible(false);
			mRenderer1hs.setPanEnabled(false, false);
			mRenderer1hs.setZoomEnabled(false, false);
			mRenderer1hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
			mRenderer1hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
			mRenderer1hs.setYLabels(0);
			mRenderer1hs.setXLabels(0); 
			mRenderer1hs.setGridColor(Color.argb(60,123,123,123));
			mRenderer1hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));            
			mRenderer1hs.setYLabelsColor(0, Color.parseColor("#7f7f7f" ));
			mRenderer1hs.setXLabelsColor( Color.parseColor("#7f7f7f" ));
			mRenderer1hs.setYAxisMin(0);
			mRenderer1hs.setYLabelsAlign(Paint.Align.LEFT);
			mRenderer1hs.setYLabelsPadding(30);
				// Labels are left-padded with spaces to five characters so they line up under LEFT
				// alignment.
				mRenderer1hs.addYTextLabel(0, "    0");
				mRenderer1hs.addYTextLabel(45, "   45");
				mRenderer1hs.addYTextLabel(90, "   90");
				mRenderer1hs.addYTextLabel(135, "  135");
				mRenderer1hs.addYTextLabel(180, "  180");
				mRenderer1hs.addYTextLabel(225, "  225");
				mRenderer1hs.addYTextLabel(270, "  270");
				mRenderer1hs.addYTextLabel(315, "  315");
				mRenderer1hs.addYTextLabel(360, "  360");
				// Overrides the grey Y label colour set above.
				mRenderer1hs.setYLabelsColor(0, Color.parseColor("#029452")); 
				mRenderer1hs.setYAxisMax(360);
				mRenderer1hs.addXTextLabel(0, "60");
				mRenderer1hs.addXTextLabel(60, "50");
				mRenderer1hs.addXTextLabel(120, "40");
				mRenderer1hs.addXTextLabel(180, "30");
				mRenderer1hs.addXTextLabel(240, "20");
				mRenderer1hs.addXTextLabel(300, "10");
				mRenderer1hs.addXTextLabel(359, "- min");
				mRenderer1hs.setShowCustomTextGrid(true);
				mRenderer1hs.setAxesColor(Color.parseColor("#7b7b7b"));
				// Screens with density 2.5 and up get slightly larger scatter points.
				if (getResources().getDisplayMetrics().density>=2.5) mRenderer1hs.setPointSize(3);
				else mRenderer1hs.setPointSize((float) 2.4);
	}

		/**
		 * Builds the dataset in a fixed order: all average series, then all peak series, then the
		 * dummy series. getRenderer1h adds renderers in the same order, since each renderer pairs
		 * with the series at the same index. The x value is the sample index even across gaps, so
		 * a gap leaves a hole instead of shifting later points left.
		 */
		private XYMultipleSeriesDataset getDataset1h(double[] podatki_peak,
				double[] podatki_avg) {
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYSeries currentSeries_avg = new XYSeries("avg");
			int x_avg=0;
			boolean napakaZgoraj_avg =false;
			for (int i = 0; i<podatki_avg.length; i++) {
				// The first gap in a run closes the current series, even if it is empty (as when
				// sample 0 is a gap), opens a new one and counts it; later gaps in the same run
				// only advance x. Example with SP_unit 0 and [5, 12000, 12000, 7]: series one
				// holds (0,5), series two holds (3,7), and the count ends at 2.
				if (podatki_avg[i]>9999) {
					if (napakaZgoraj_avg==false) {
						dataset.addSeries(currentSeries_avg);
						currentSeries_avg = new XYSeries("avg");
						stevilo_serij_avg++;
					}		
					// When the very last sample is a gap, the series that the gap run opened gets
					// a single point at (x, 0).
					if (i+1==(podatki_avg.length))
					{
						currentSeries_avg.add(x_avg,0);
					}
					x_avg++;
					napakaZgoraj_avg=true;
				}
				else	{
					// For an unknown SP_unit no point is added, but x still advances below.
					switch (SP_unit) {	
					case 0:
						currentSeries_avg.add(x_avg, podatki_avg[i]);
						break;
					case 1:
						currentSeries_avg.add(x_avg, podatki_avg[i]*3.6);
						break;
					case 2:
						currentSeries_avg.add(x_avg, podatki_avg[i]*1.94);
						break;
					case 3:
						currentSeries_avg.add(x_avg, podatki_avg[i]*2.24);
						break;	                    		
					default:
						break;
					}
					x_avg++;
					napakaZgoraj_avg=false;
				}
			}
			dataset.addSeries(currentSeries_avg);
			XYSeries currentSeries_peak = new XYSeries("peak"); 
			int x_peak=0;
			boolean napakaZgoraj_peak =false;
			// Same splitting as the average loop, counted in stevilo_serij_peak; x restarts at 0,
			// so both lines share the same x positions.
			for (int i = 0; i<podatki_peak.length; i++) {
				if (podatki_peak[i]>9999) {
					if (napakaZgoraj_peak==false) { 
						dataset.addSeries(currentSeries_peak);
						currentSeries_peak = new XYSeries("peak");
						stevilo_serij_peak++;																
					}
					if (i+1==(podatki_peak.length))
					{
						currentSeries_peak.add(x_peak,0);
					}
					x_peak++;
					napakaZgoraj_peak=true;
				}
				else	{
					switch (SP_unit) {	
					case 0: currentSeries_peak.add(x_peak,podatki_peak[i]);
					break;
					case 1:currentSeries_peak.add(x_peak, podatki_peak[i]*3.6);
					break;
					case 2:currentSeries_peak.add(x_peak, podatki_peak[i]*1.94);
					break;
					case 3:currentSeries_peak.add(x_peak, podatki_peak[i]*2.24);
					break;
					default:
						break;
					}
					x_peak++;
					napakaZgoraj_peak=false;
				}
			}						
			dataset.addSeries(currentSeries_peak);
			// Added last, matching the transparent renderer that getRenderer1h adds last.
			XYSeries currentSeries_dummy = new XYSeries("dummy");
			for (int i=0;i<dummy1h.length;i++)
			{
				currentSeries_dummy.add(i, dummy1h[i]);
			}
			dataset.addSeries(currentSeries_dummy);
			return dataset;
		}
		/**
		 * Same gap splitting as getDataset1h for one int array, with no unit scaling; its series
		 * count goes into stevilo_serij_avg for getRenderer1hs. The result holds the direction
		 * series, then the dummy series.
		 */
		private XYMultipleSeriesDataset getDataset1hs(int[] podatki_smer) {


			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYSeries currentSeries_dir = new XYSeries("avg");
			int x_dir=0;
			boolean napakaZgoraj_direkcija = false;
			for (int i = 0; i<podatki_smer.length; i++) {
				if (podatki_smer[i]>9999) {
					if (napakaZgoraj_direkcija==false) {
						dataset.addSeries(currentSeries_dir);
						currentSeries_dir = new XYSeries("avg");
						stevilo_serij_avg++;
					}		
					if (i+1==(podatki_smer.length))
					{
						currentSeries_dir.add(x_dir,0);
					}
					x_dir++; 
					napakaZgoraj_direkcija=true;
				}
				else	{
					currentSeries_dir.add(x_dir, podatki_smer[i]);
					x_dir++;
					napakaZgoraj_direkcija=false;
				}
			}
			dataset.addSeries(currentSeries_dir);
			XYSeries currentSeries_dummy = new XYSeries("dummy");
			for (int i=0;i<dummy1h.length;i++)
				currentSeries_dummy.add(i, dummy1h[i]);
			dataset.addSeries(currentSeries_dummy);
			return dataset;

		}

		/**
		 * Adds one renderer per series counted by the last getDataset1h call, in the dataset's
		 * order: stevilo_serij_avg blue ones, stevilo_serij_peak red ones, then a transparent one
		 * for the dummy series. With counts from a different build, renderers and series would no
		 * longer line up.
		 */
		private XYMultipleSeriesRenderer getRenderer1h() {
			// create a new multiple series renderer
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right),};
			renderer.setMargins(margins);


			XYSeriesRenderer currentRenderer_avg = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_avg;i++)
			{
				currentRenderer_avg.setColor(Color.parseColor("#0070c0"));
				currentRenderer_avg.setShowLegendItem(false); 
				currentRenderer_avg.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				renderer.addSeriesRenderer(currentRenderer_avg);
				// Each series gets its own renderer object; a new one is created only while more
				// passes remain, so none is left over after the last.
				if ((stevilo_serij_avg-1)!=i)currentRenderer_avg = new XYSeriesRenderer();
			}
			XYSeriesRenderer currentRenderer_peak = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_peak;i++)
			{
				currentRenderer_peak.setColor(Color.parseColor("#c00000"));
				currentRenderer_peak.setShowLegendItem(false);	
				currentRenderer_peak.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				renderer.addSeriesRenderer(currentRenderer_peak);
				if ((stevilo_serij_peak-1)!=i)currentRenderer_peak = new XYSeriesRenderer();
			}

			XYSeriesRenderer currentRenderer_avg_dummy = new XYSeriesRenderer();
			currentRenderer_avg_dummy.setColor(Color.TRANSPARENT);
			currentRenderer_avg_dummy.setShowLegendItem(false);	
			currentRenderer_avg_dummy.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(currentRenderer_avg_dummy);


			renderer.setAxesColor(Color.argb(35, 255, 255, 255));
			renderer.setLabelsColor(	Color.parseColor("#7f7f7f"));
			renderer.setMarginsColor(Color.argb(0, 255, 0, 0)); 
			renderer.setYAxisAlign(Paint.Align.LEFT, 0);

			return renderer;
		}
		/**
		 * Same pattern for the scatter chart: stevilo_serij_avg filled-circle renderers, one per
		 * direction series, then a transparent one for the dummy series; the Y axis sits on the
		 * right.
		 */
		private XYMultipleSeriesRenderer getRenderer1hs() {
			// create a new multiple series renderer
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

			int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), 
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
					getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right),};
			renderer.setMargins(margins);


			XYSeriesRenderer currentRenderer_avg = new XYSeriesRenderer();
			for (int i=0;i<stevilo_serij_avg;i++)
			{    
				currentRenderer_avg.setColor(Color.parseColor("#029452"));
				currentRenderer_avg.setShowLegendItem(false); 
				currentRenderer_avg.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
				currentRenderer_avg.setPointStyle(PointStyle.CIRCLE);	
				currentRenderer_avg.setFillPoints(true);
				renderer.addSeriesRenderer(currentRenderer_avg);
				if ((stevilo_serij_avg-1)!=i)currentRenderer_avg = new XYSeriesRenderer();
			}

			XYSeriesRenderer currentRenderer_avg_dummy = new XYSeriesRenderer();
			currentRenderer_avg_dummy.setColor(Color.TRANSPARENT);
			currentRenderer_avg_dummy.setShowLegendItem(false);	
			currentRenderer_avg_dummy.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(currentRenderer_avg_dummy);


			renderer.setAxesColor(Color.argb(35, 255, 255, 255));
			renderer.setLabelsColor(	Color.parseColor("#7f7f7f"));
			renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
			renderer.setYAxisAlign(Paint.Align.RIGHT, 0);
			return renderer;
		}
	/**
	 * Copies the 360 peak and average samples from the Globalni application object, so
	 * getApplicationContext must return that class or the cast fails. It then resets both counters
	 * and builds the dataset, renderer and styling in that order. Finally it swaps a new cubic
	 * line chart with smoothness 0.5 into R.id.graph1h.
	 */
	void hitrost1h()
	{

		Globalni globalna = ((Globalni)getApplicationContext());
		
		double[] dummy_podatki_peak = new double[360];
		double[] dummy_podatki_avg = new double[360];
		
		for (int i = 0;i<360;i++)
		{
			dummy_podatki_peak[i] = globalna.getSpeed1hPeak(i);	
		}

		for (int i=0;i<360;i++)
		{
			dummy_podatki_avg[i]= globalna.getSpeed1hAvg(i);
		}
		
		stevilo_serij_peak=1;	
		stevilo_serij_avg=1;

		mDataset1h = getDataset1h(dummy_podatki_peak, dummy_podatki_avg);
		mRenderer1h = getRenderer1h();
		setRendererStyling1h();

		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.graph1h);
		// Old views are removed before the new chart is added, so repeated calls do not stack
		// charts.
		chartContainer.removeAllViews();
		chartContainer.refreshDrawableState();
		mChartView1h = ChartFactory.getCubeLineChartView(this, mDataset1h,
				mRenderer1h, 0.5f);
		mRenderer1h.setSelectableBuffer(100);
		chartContainer.removeAllViews();
		chartContainer.addView(mChartView1h);
		// The field is cleared at once; the view stays reachable only through its container.
		mChartView1h=null;

	}
	/**
	 * Rebuilds the scatter chart from the Globalni direction samples, written into a 360-slot
	 * array where any slot still holding 10000 is a gap and is not plotted.
	 */
	void smer1h(){
		
		Globalni globalna = ((Globalni)getApplicationContext());
		int[] dummy_podatki_smer = new int[360];

		// Slots 0 to 358 start as gaps; only slots the loop below writes become points.
		for (int j = 0;j<359;j++)
		{
			dummy_podatki_smer[j] = 10000;	
		}
		// Averages each block of four samples into one plotted direction
		for (int j = 0;j<359;j++)
		{
			// An entry left at 10000 counts as a missing sample in the steps below.
			int[] niz_smeri={10000,10000,10000,10000};

			// All four reads are guarded by the same check on j+1, which holds for every block
			// start from 0 to 356; they read samples j+1 to j+4.
			if(((j+0)-offsetSmerGraf1h>=0)&&((j+0)-offsetSmerGraf1h<360)) {niz_smeri[0] = 	globalna.getDirection1hAvg((j+0)-offsetSmerGraf1h);}
			if(((j+0)-offsetSmerGraf1h>=0)&&((j+0)-offsetSmerGraf1h<360))niz_smeri[1] = 	globalna.getDirection1hAvg((j+1)-offsetSmerGraf1h);
			if(((j+0)-offsetSmerGraf1h>=0)&&((j+0)-offsetSmerGraf1h<360))niz_smeri[2] = 	globalna.getDirection1hAvg((j+2)-offsetSmerGraf1h);
			if(((j+0)-offsetSmerGraf1h>=0)&&((j+0)-offsetSmerGraf1h<360))niz_smeri[3] = 	globalna.getDirection1hAvg((j+3)-offsetSmerGraf1h);

			// Seeds the running value with the first non-gap entry of the block, or 10000 if all
			// four are gaps.
			int smer = 10000;
			if (niz_smeri[0]!=10000) smer=niz_smeri[0];
			else {
				if (niz_smeri[1]!=10000) smer=niz_smeri[1];
				else {
					if (niz_smeri[2]!=10000) smer=niz_smeri[2];
					else {
						if (niz_smeri[3]!=10000) smer=niz_smeri[3];
						else {smer=10000;}
					}}}	

			// Every valid entry, the seed included, is folded in through povpSmer.
			for (int i=0;i<4;i++) 
				if (niz_smeri[i]!=10000) smer=povpSmer(smer,niz_smeri[i]);

			// With the loop's own j++, this steps j by four, so blocks start at 0, 4, ..., 356.
			// Here j is block start + 3, so the result lands in slot block start + 5: block 0
			// writes slot 5, block 352 writes slot 357, and block 356 would reach 361 and is
			// skipped by the check below.
			j+=3;


			if (((j+1)-offsetSmerGraf1h>=0)&&((j+1)-offsetSmerGraf1h<360))
			{

				// Results from 0 to 359 are stored as they are, results above 359 are clamped to
				// 359 and negative ones to 0; a 10000 result leaves the slot as a gap.
				if ((smer>=0)&&(smer<360))
				{
					dummy_podatki_smer[j+1-offsetSmerGraf1h]=smer;
				}
				else
				{
					if (smer>359&&smer!=10000)
					{
						dummy_podatki_smer[j+1-offsetSmerGraf1h]=359;
					}
					else
					{
						if (smer!=10000)
						{
							dummy_podatki_smer[j+1-offsetSmerGraf1h]=0;
						}
					}	
				}
			} 
		}

		// Reset before the dataset build, which counts the direction series into stevilo_serij_avg
		// for getRenderer1hs.
		stevilo_serij_peak=1;	
		stevilo_serij_avg=1;
		mDataset1hs = getDataset1hs(dummy_podatki_smer);
		mRenderer1hs = getRenderer1hs();
		setRendererStyling1hs();
		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.smer1h);
		chartContainer.removeAllViews();
		chartContainer.refreshDrawableState();
		
		// A scatter chart, so separate points are drawn with no lines between them.
		mChartView1hs = ChartFactory.getScatterChartView(this, mDataset1hs,
				mRenderer1hs);
		mRenderer1hs.setSelectableBuffer(100);
		chartContainer.removeAllViews();
		chartContainer.addView(mChartView1hs);

		mChartView1hs=null;
	}

	/**
	 * Adds twelve hour labels to mRenderer12h, which must already be assigned. An hour spans 30
	 * x-units and each unit is two minutes, so the labels shift left by half the current minute.
	 * At 14:40, m12ura is 20, and the labels run from "03h" at x=10 to "14h" at x=340.
	 */
	void labele12h () {
		Calendar kal = Calendar.getInstance();
		int h12ura=kal.get(Calendar.HOUR_OF_DAY);
		int m12ura=Calendar.getInstance().get(Calendar.MINUTE);
		String[] labels_h = new String[12];
		String prvaH;
		m12ura=m12ura/2;
		// Hours below 10 get a leading zero, as in "07h".
		if (h12ura<10)
			prvaH="0"+String.valueOf(h12ura)+"h";
		else prvaH=String.valueOf(h12ura)+"h";
		labels_h[0]=prvaH;
		for (int j=1;j<12;j++)
		{
			// Steps back one hour per label, wrapping from 0 to 23; labels_h[0] is the current
			// hour and labels_h[11] the hour eleven hours earlier.
			if (--h12ura==-1) h12ura=23;
			if (h12ura==-2) h12ura=22;
			if (h12ura<10)
				labels_h[j]="0"+String.valueOf(h12ura)+"h";
			else labels_h[j]=String.valueOf(h12ura)+"h";
		}

		// The label array is read in reverse, so the oldest hour sits leftmost and the current
		// hour rightmost.
		for (int k=0;k<12;k++)
			mRenderer12h.addXTextLabel((k*30)+30-m12ura, labels_h[11-k]);

	}
}
