/*
 * Draws two ten-minute wind charts with AChartEngine from the 300-sample history held by the
 * Globalni application object: a speed chart with a per-sample peak line and a flat line at the
 * mean peak, and a wind-direction scatter chart. hitrost10min and smer10min each build a fresh
 * sample array, pass it to getDataset1 or getDataset2, then build the matching series renderer and
 * apply the shared styling. Gaps in the data are marked by values above 9999, and each run of
 * valid samples becomes its own XYSeries so lines are not drawn across a gap. The two series
 * counters are shared state between the dataset builders and the renderer builders, so every
 * dataset must be built before its renderer. Each chart view replaces whatever its LinearLayout
 * held before.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Each chart method resets the series counters, builds the dataset, then the renderer, then the
 * styling; this order keeps one series renderer per series.
 */
public class MainActivity extends Activity {
		
	//Datasets & renderers
	private XYMultipleSeriesDataset mDataset1;	
	private XYMultipleSeriesRenderer mRenderer1;
	/**
	 * Assigned in hitrost10min and set back to null once it is added to its layout, so afterwards
	 * only the layout holds the view.
	 */
	private GraphicalView mChartView1;
	private XYMultipleSeriesDataset mDataset2;	
	private XYMultipleSeriesRenderer mRenderer2;
	private GraphicalView mChartView2;
	
	/**
	 * Picks the speed multiplier in getDataset1. It is not assigned in this class, so it stays 0
	 * and raw values are plotted unless it is set elsewhere.
	 */
	private byte SP_unit;//m/s - 0, km/h - 1, kn - 2, mi/h - 3
	
	/**
	 * Shifts both the read and the write indices in smer10min; with -1, block j=0 reads samples
	 * 1..4 and writes its result to slot 5.
	 */
	int offsetSmerGraf10min=-1;
	
	/**
	 * Backs the invisible "dummy" series, whose points span x 0..299 so both charts keep the full
	 * ten-minute x range.
	 */
	float[] dummy10min = new float[300];
	/**
	 * Both counters start at 1 because the final segment is always added. Each gap start adds one
	 * more, and the renderer builders create that many series renderers in the same order.
	 */
	private int stevilo_serij_peak=1; //zaradi gap-ov se bo dejansko stevilo se nekje vmes
	private int stevilo_serij_avg=1; //zaradi gap-ov se bo dejansko stevilo se nekje vmes

	/**
	 * Styles mRenderer1 in place, so it must run after getRenderer1 has replaced the renderer. Any
	 * labels added before that would be lost.
	 */
	private void setRendererStyling1() {
		
		mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));	
				
		mRenderer1.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer1.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer1.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer1.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size)); 
		mRenderer1.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
			
		mRenderer1.setShowGridX(true);
		mRenderer1.setGridColor(Color.argb(60, 123, 123, 123));
		
		//Panning 
	    mRenderer1.setZoomButtonsVisible(false);
	    mRenderer1.setPanEnabled(false, false);
	    mRenderer1.setZoomEnabled(false, false);
		
		//Padding
		mRenderer1.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); 
		mRenderer1.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		
		//X labels
		mRenderer1.setXLabels(0);
					
		//Y labels
		mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
				
		// Automatic labels are turned off above, so only the custom text labels added further down
		// show on either axis.
		mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));
		
		mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1.setYLabelsPadding(30);
		
		mRenderer1.setYLabels(0);
		
		// The application context must be a Globalni instance, or this cast throws
		// ClassCastException.
		Globalni sowColorDrawable = (Globalni) getApplicationContext(); 
		
		//Izracunamo y os
	   	float peak=0; //od vseh peak-ov
	   	// The y range follows the largest real peak: values of 10000 or more are gap markers and
	   	// are skipped. If every sample is a gap, peak stays 0.
	   	for(int i=0; i<300; i++){
	   		
	   		if(sowColorDrawable.getSpeed10minPeak(i)<10000 && sowColorDrawable.getSpeed10minPeak(i)>peak){ //ignoraj vrednosti ki so rezervirane za prikaz prekinitve
	   			peak = sowColorDrawable.getSpeed10minPeak(i);
	   		}
	   	}
	   	
	   	//Nastavi pravilen y graf
	   	PrikazYosi.PrikaziOs(SP_unit,  peak,  mRenderer1);
		
		//X labels
		mRenderer1.addXTextLabel(0, "10");
		// 300 samples cover ten minutes, so 60 samples are two minutes: x=60 is eight minutes ago
		// and x=299 is now.
		mRenderer1.addXTextLabel(60, "8");
		mRenderer1.addXTextLabel(120, "6");
		mRenderer1.addXTextLabel(180, "4");
		mRenderer1.addXTextLabel(240, "2");
		mRenderer1.addXTextLabel(299, "- min");
		mRenderer1.setXLabelsAlign(Paint.Align.CENTER); 
		
		mRenderer1.setShowCustomTextGrid(true);
		mRenderer1.setYLabelsColor(0,Color.parseColor("#7b7b7b"));
		mRenderer1.setAxesColor(Color.parseColor("#7b7b7b"));
		
	}
	
	/**
	 * Sets a fixed 0 to 360 direction axis with a label every 45, on top of the margins, padding
	 * and colours shared with the speed chart.
	 */
	private void setRendererStyling2() {
		
		mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));	
				
		mRenderer2.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer2.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer2.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer2.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size)); 
		mRenderer2.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});
		
		//Panning 
	    mRenderer2.setZoomButtonsVisible(false);
	    mRenderer2.setPanEnabled(false, false);
	    mRenderer2.setZoomEnabled(false, false);
		
		//Padding
		mRenderer2.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding)); 
		mRenderer2.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer2.setYLabels(0);
				
		//Labels
		mRenderer2.setXLabels(0);
		mRenderer2.setGridColor(Color.argb(60, 123, 123, 123));
			
		mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer2.setYLabelsColor(0,Color.parseColor("#7f7f7f"));
		mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));
		mRenderer2.setYAxisMin(0);
		mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer2.setYLabelsPadding(30);
				
		//Y labels
		mRenderer2.addYTextLabel(0, "    0");
		mRenderer2.addYTextLabel(45, "   45");
		mRenderer2.addYTextLabel(90, "   90");
		mRenderer2.addYTextLabel(135,"  135");
		mRenderer2.addYTextLabel(180, "  180");
		mRenderer2.addYTextLabel(225, "  225");
		mRenderer2.addYTextLabel(270, "  270");
		mRenderer2.addYTextLabel(315, "  315");
		mRenderer2.addYTextLabel(360, "  360");
		
		mRenderer2.setYLabelsColor(0,Color.parseColor("#029452"));
		// The y maximum is fixed at 360 and the minimum at 0 (set above), so the axis does not
		// rescale to the points shown.
		mRenderer2.setYAxisMax(360);
		
		//X labels
		mRenderer2.addXTextLabel(0, "10");
		mRenderer2.addXTextLabel(60, "8");
		mRenderer2.addXTextLabel(120, "6");
		mRenderer2.addXTextLabel(180, "4");
		mRenderer2.addXTextLabel(240, "2");
		mRenderer2.addXTextLabel(299, "- min");
		
		mRenderer2.setShowCustomTextGrid(true);
		mRenderer2.setAxesColor(Color.parseColor("#7b7b7b"));
		
		//Velikost pik glede na gostoto zaslona
		if(getResources().getDisplayMetrics().density>=2.5){	
			// Denser screens (density 2.5 or more) get a larger point size so the scatter dots
			// stay visible.
			mRenderer2.setPointSize(3);
		} else {
			mRenderer2.setPointSize(2.4f); 
		}
	}
	
	/**
	 * Splits each input at gap markers (values above 9999) into several series while keeping x
	 * equal to the sample index. The average segments are added first, then the peak segments,
	 * then the dummy series; getRenderer1 assigns colours in the same order. For [5, 10000, 10000,
	 * 7] the average input gives two series, (0,5) and (3,7), and stevilo_serij_avg rises to 2.
	 */
	private XYMultipleSeriesDataset getDataset1(double [] speedpeak, double [] speedaverage) {
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); // Ulozi podatke
		
		int i;
		
		XYSeries series = new XYSeries("avg"); 
		int counter=0;
		int prekinitev=0;
		for(i = 0; i<speedaverage.length; i++) {
			// Only the first marker of a run closes the current series. If the data starts with a
			// gap, the series added here is empty.
			if(speedaverage[i]>9999){ //prekinitev podatkov
				
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg++; //vedji counter poradi poparitve renderjev
				}
				
				// A trailing gap still puts a point at y=0 into the last, otherwise empty, series.
				if(i+1==speedaverage.length){ //dodaj zadnji element
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			} else { //veljavna vrednost
				// Any unit outside 0 to 3 adds no point, but counter still advances, so that x
				// position is left blank.
				switch (SP_unit) {
				case 0:
					series.add(counter, speedaverage[i]);
					break;
				case 1:
					series.add(counter, speedaverage[i]*3.6);
					break;
				case 2:
					series.add(counter, speedaverage[i]*1.94);
					break;
				case 3: 
					series.add(counter, speedaverage[i]*2.24);
					break;
				default:
					break;			
				}
				prekinitev=0;
				counter++;
			}
		}
		
		// The series still open after the loop is always added; this is the one counted by the
		// initial value 1.
		dataset.addSeries(series);
		
		series = new XYSeries("peak");
		
		counter=0;
		prekinitev=0;
		for(i = 0; i<speedpeak.length; i++) {
			
			if(speedpeak[i]>9999){
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("peak");
					stevilo_serij_peak++; //vedji counter poradi poparitve renderjev
				}	
				
				if(i+1==speedpeak.length){
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			
			} else {
								
				switch (SP_unit) {
				case 0:
					series.add(counter, speedpeak[i]);
					break;
				case 1:
					series.add(counter, speedpeak[i]*3.6);
					break;
				case 2:
					series.add(counter, speedpeak[i]*1.94);
					break;
				case 3: 
					series.add(counter, speedpeak[i]*2.24);
					break;
				default:
					break;			
				}
				prekinitev=0;
				counter++;
			}
		}
		dataset.addSeries(series);
		
		// Added last so its transparent renderer, also added last, lines up with it.
		series = new XYSeries("dummy"); //nevidna serija cez celoten interval
		for(i = 0; i<dummy10min.length; i++) {
			series.add(i, dummy10min[i]);
		}
		dataset.addSeries(series);
		
		return dataset;
	}
	
	/**
	 * Uses the same gap splitting as getDataset1 on direction values in degrees, with no unit
	 * conversion. Its segments increase stevilo_serij_avg, which getRenderer_smer reads.
	 */
	private XYMultipleSeriesDataset getDataset2(int [] smer) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 
		int i;
				
		XYSeries series = new XYSeries("avg");
		int counter=0;
		int prekinitev=0;
		for(i = 0; i<smer.length; i++) {
			if(smer[i]>9999){ //prekinitev podatkov
				
				if(prekinitev==0){//dodaj novo serijo
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg++; //vedji counter poradi poparitve renderjev
				}
				
				if(i+1==smer.length){
					series.add(counter, 0); 
				}
				
				prekinitev=1;
				counter++;
			} else { //veljavna vrednost
				series.add(counter, smer[i]); 
				prekinitev=0;
				counter++;
			}
		}
		
		dataset.addSeries(series);
		
		series = new XYSeries("dummy");
		for(i = 0; i<dummy10min.length; i++) {
			series.add(i, dummy10min[i]);
		}
		dataset.addSeries(series);
				
		return dataset;
	}
		
	/**
	 * AChartEngine pairs series renderers with series by index. This builds stevilo_serij_avg blue
	 * renderers, then stevilo_serij_peak red ones, then one transparent one, matching
	 * getDataset1's order; wrong counts would colour series wrongly.
	 */
	private XYMultipleSeriesRenderer getRenderer1() {
		
		XYMultipleSeriesRenderer  multipleRenderer = new XYMultipleSeriesRenderer();
		multipleRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		
		int i;
		
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		for(i = 0; i<stevilo_serij_avg; i++) {
			renderer.setColor(Color.parseColor("#0070c0")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			multipleRenderer.addSeriesRenderer(renderer);
			
			// A new object is made for every series except the last, so each series gets its own
			// renderer instance.
			if(stevilo_serij_avg-1!=i)renderer = new XYSeriesRenderer();
		}
		
		renderer = new XYSeriesRenderer();
		for(i = 0; i<stevilo_serij_peak; i++) {
			renderer.setColor(Color.parseColor("#c00000")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
						
			multipleRenderer.addSeriesRenderer(renderer);
			
			if(stevilo_serij_peak-1!=i)renderer = new XYSeriesRenderer(); 
		}
		
		// Transparent renderer for the dummy series, so it sets the x extent without being
		// visible.
		renderer = new XYSeriesRenderer();
		renderer.setColor(Color.TRANSPARENT);
		renderer.setShowLegendItem(false);
		renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		multipleRenderer.addSeriesRenderer(renderer);
		
		multipleRenderer.setAxesColor(Color.argb(35, 255, 255, 255)); 
		multipleRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		multipleRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multipleRenderer.setYAxisAlign(Paint.Align.LEFT,0);
		
		return multipleRenderer; 
	}
	
	/**
	 * Builds one green filled-circle renderer per direction segment plus a transparent one for the
	 * dummy series, matching getDataset2's order.
	 */
	private XYMultipleSeriesRenderer getRenderer_smer() {
		
		XYMultipleSeriesRenderer  multipleRenderer = new XYMultipleSeriesRenderer(); 
		multipleRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		
		int i;
		
		XYSeriesRenderer renderer = new XYSeriesRenderer(); 
		for(i = 0; i<stevilo_serij_avg; i++) {
			renderer.setColor(Color.parseColor("#029452")); 
			renderer.setShowLegendItem(false); 
			renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			renderer.setPointStyle(PointStyle.CIRCLE);
			renderer.setFillPoints(true);
			multipleRenderer.addSeriesRenderer(renderer);
			
			if(stevilo_serij_avg-1!=i)renderer = new XYSeriesRenderer(); 
		}
		
		renderer = new XYSeriesRenderer(); 
		renderer.setColor(Color.TRANSPARENT);
		renderer.setShowLegendItem(false); 
		renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		multipleRenderer.addSeriesRenderer(renderer);
		
		multipleRenderer.setAxesColor(Color.argb(35, 255, 255, 255)); 
		multipleRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		multipleRenderer.setMarginsColor(Color.argb(0, 255, 0, 0)); 
		// The direction axis sits on the right, while the speed chart keeps its axis on the left.
		multipleRenderer.setYAxisAlign(Paint.Align.RIGHT,0);
		
		return multipleRenderer; 
	}
	
	/**
	 * Copies the 300 peak speeds, averages only the valid ones and fills a second array with that
	 * mean. It then charts the peaks together with the flat mean line.
	 */
	void hitrost10min(){
		Globalni environmentProvider = (Globalni) getApplicationContext();	
		double [] za_zgornjo_mejo = new double[300]; 
		double [] za_spodnjo_mejo = new double[300]; 
		
		int i=0;
				
		float peak=0; //vsota veljavnih vrednosti
		int indeks_peak = 0; //stevilo veljavnih vrednosti
				
			for(i=0; i<300; i++){
				za_spodnjo_mejo[i] = environmentProvider.getSpeed10minPeak(i);
				
				// Samples of 9999 or more are gaps and are left out of both the sum and the count.
				if(za_spodnjo_mejo[i]<9999){ //za povprecno vrednost izluscimo prekinitve (9999)
					peak+=za_spodnjo_mejo[i];
					indeks_peak++;
				}
			}
			
			for(i=0; i<300; i++){
				// Every slot gets the same mean, so the average series is a horizontal line; for
				// valid peaks 4 and 6 it is 5 across all 300 slots.
				za_zgornjo_mejo[i] = peak/indeks_peak;
			}	
			
			// Reset before building the dataset, because getDataset1 only ever increments these
			// counters.
			stevilo_serij_peak=1;
			stevilo_serij_avg=1; 
			
				mDataset1 = getDataset1(za_spodnjo_mejo, za_zgornjo_mejo);
				mRenderer1 = getRenderer1();
				setRendererStyling1();

			LinearLayout layout = (LinearLayout) findViewById(R.id.graph10min);
			layout.removeAllViews();
			layout.refreshDrawableState();
			// The last argument, 0.5, sets the smoothing of the cubic line chart.
			mChartView1 = ChartFactory.getCubeLineChartView(this, mDataset1, mRenderer1, 0.5f); 
			mRenderer1.setSelectableBuffer(100);		   
								
			layout.removeAllViews();
			layout.addView(mChartView1);
			
			mChartView1=null; 
	}
	
	/**
	 * Builds the direction chart by reducing the 300 direction samples to one value per block of
	 * four. Every other slot stays a gap, so the scatter shows isolated points.
	 */
	void smer10min(){
		
		Globalni environmentProvider = (Globalni) getApplicationContext();	
		int [] za_smer = new int[300]; 
		int i, j, k, l;
		
		// Every slot except the last starts as a gap marker (10000); only block results overwrite
		// them.
		for(i=0; i<za_smer.length-1; i++){
			za_smer[i] = 10000; 
		}
		
		int [] s = new int[4]; 
		int sl = 0;
		
		// Each step handles four samples. j stays below 299, so the last block starts at 296.
		for (j = 0; j<za_smer.length-1; j=j+4){
			
			for(l=0; l<4; l++){ 
				s[l]=10000;
			}
					
			// A slot keeps 10000 unless its sample is read here; the range check uses the block
			// start index.
			if(j+0-offsetSmerGraf10min>=0 && j+0-offsetSmerGraf10min<300)s[0] = environmentProvider.getDirection10minAvg(j+0-offsetSmerGraf10min);
			if(j+0-offsetSmerGraf10min>=0 && j+0-offsetSmerGraf10min<300)s[1] = environmentProvider.getDirection10minAvg(j+1-offsetSmerGraf10min);
			if(j+0-offsetSmerGraf10min>=0 && j+0-offsetSmerGraf10min<300)s[2] = environmentProvider.getDirection10minAvg(j+2-offsetSmerGraf10min);
			if(j+0-offsetSmerGraf10min>=0 && j+0-offsetSmerGraf10min<300)s[3] = environmentProvider.getDirection10minAvg(j+3-offsetSmerGraf10min);
		 	
			//zacetna vrednost je prva veljavna smer
			if(s[0]!=10000){
				// The combined value starts from the first valid sample in the block, or 10000 if
				// the whole block is a gap.
				sl=s[0]; 
			} else if(s[1]!=10000){
				sl=s[1]; 
			} else if(s[2]!=10000){
				sl=s[2]; 
			} else if(s[3]!=10000){
				sl=s[3]; 
			} else {
				sl=10000; 
			}
		 	
		 	// Each valid sample is folded into sl through povpSmer, in order; the first valid
		 	// sample is folded in once more.
		 	for(k=0; k<4; k++){
		 		if(s[k]!=10000){
		 			sl=povpSmer(sl, s[k]);
		 		}
		 	}
		 	
			// The result goes four slots past the block start, after the offset shift. Writes
			// outside 0..299 are dropped, values above 359 become 359, negatives become 0, and
			// 10000 leaves the gap in place.
			if(j+4-offsetSmerGraf10min>=0 && j+4-offsetSmerGraf10min<300){
				if(sl<0 || sl>=360){ 
					if(sl>359 && sl!=10000){ 
						za_smer[j+4-offsetSmerGraf10min] = 359;
					} else if(sl!=10000){ 
						za_smer[j+4-offsetSmerGraf10min] = 0;
					} 				
			    } else { 
			    	za_smer[j+4-offsetSmerGraf10min] = sl;
			    }
			}
		} 
		
		stevilo_serij_peak=1;		
		stevilo_serij_avg =1;
											
			// The dataset is built before getRenderer_smer, which reads the counter getDataset2
			// has just raised.
			mDataset2 = getDataset2(za_smer); 
			mRenderer2 = getRenderer_smer();
			setRendererStyling2();
					
		LinearLayout layout = (LinearLayout) findViewById(R.id.smer10min);
		layout.removeAllViews();
		layout.refreshDrawableState();

		// A scatter chart draws the points without lines, so isolated one-point segments are still
		// visible.
		mChartView2 = ChartFactory.getScatterChartView(this, mDataset2, mRenderer2);      
		mRenderer2.setSelectableBuffer(100); 
		
		layout.removeAllViews();
		layout.addView(mChartView2);
				
		mChartView2=null; 
	}
}
