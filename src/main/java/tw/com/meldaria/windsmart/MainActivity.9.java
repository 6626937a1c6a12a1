/*
 * Draws two twelve-hour charts into the activity layout from 360-slot arrays held by the Globalni
 * application object: a wind-speed line chart (average and peak, converted to the unit in SP_unit)
 * and a wind-direction scatter chart. Both charts are built in the same order. The dataset builder
 * splits the data into separate series wherever a slot holds the no-data marker (above 9999) and
 * counts them in stevilo_serij_avg and stevilo_serij_peak. The renderer builder then creates
 * exactly that many series renderers in the same order, and the styling method sets axes, labels
 * and grid. The counters are shared state, so they are reset to 1 before each dataset is built and
 * read only after it. A transparent dummy series is appended last to every dataset.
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

public class MainActivity extends Activity {
    /**
     * Each view is held only until it is added to its container, then the field is set back to
     * null.
     */
    private GraphicalView mChartView12h, mChartView12hs;

    /**
     * Suffix 12h marks the speed chart and 12hs the direction chart; each renderer pairs with the
     * dataset of the same suffix.
     */
    private XYMultipleSeriesRenderer mRenderer12h, mRenderer12hs;
    private XYMultipleSeriesDataset mDataset12h, mDataset12hs;

    /**
     * Unit selector read by getDataset12h: 0 keeps m/s, 1 km/h, 2 knots, 3 mph; any other value
     * adds no points at all. It is also handed to PrikazYosi for the speed axis.
     */
    private byte SP_unit;

    /**
     * Shift between a chart position and a stored direction slot in smer12h; with -1, the group at
     * position d reads stored slots d+1 to d+4.
     */
    int offsetSmerGraf12h = -1;

    /**
     * Nothing here writes this array, so all 360 values stay 0; it becomes a dummy series with a
     * point at every x from 0 to 359 in both charts, drawn transparent.
     */
    float dummy12h[] = new float[360];

    // stevilo serij za peak, stevilo serij za avg
    private int stevilo_serij_peak = 1, stevilo_serij_avg = 1;

    /////////////////////////////////////////// X ZA 12 SMER
    void labele12hs()
    {
        // Puts twelve hourly text labels on the direction chart's x axis, the last one being the
        // current hour; it writes mRenderer12hs, so it must run after getRenderer12hs has assigned
        // it.
        Calendar cal = Calendar.getInstance();
        int urica = cal.get(Calendar.HOUR_OF_DAY);

        int minutka = Calendar.getInstance().get(Calendar.MINUTE);

        String[] labele = new String[12];

        String enica;
        int i;

        // nastavim labelo za trenutno uro
        if (urica < 10)
        {
            enica = "0" + String.valueOf(urica) + "h";
        }
        else
        {
            enica = String.valueOf(urica) + "h";
        }

        labele[0] = enica;

        // Steps back one hour per label and wraps from 0 to 23, so labele[0] is the current hour
        // and labele[11] is eleven hours earlier; hours below 10 get a leading zero.
        for (i=1; i<12; i++)
        {
            urica--;

            if (urica == -1)
            {
                urica = 23;
            }

            if (urica == -2)
            {
                urica = 22;
            }

            if (urica < 10)
            {
                enica = "0" + String.valueOf(urica) + "h";
            }
            else
            {
                enica = String.valueOf(urica) + "h";
            }

            labele[i] = enica;

        } // za vsako uro
        /////////////////////////////////////////

        for (i=0; i<12; i++)
        {
            // Each hour spans 30 of the 360 slots (two minutes per slot), and minutka / 2 shifts
            // every label left by the minutes already elapsed. At 14:20 the shift is 10, so "03h"
            // lands at x = 20 and "14h" at x = 350.
            mRenderer12hs.addXTextLabel(i*30 + 30 - (minutka / 2), labele[11 - i]);
        }
    }

    ///////////////////////////////////////// Nastavi graficni look 12 smer chart
    private void setRendererStyling12hs() {
        // Alpha 0 makes the background fully transparent whatever the RGB part.
        mRenderer12hs.setBackgroundColor(Color.argb(0, 255, 0, 0)); // 0,255,0,0 ali Color.TRANSPARENT
        mRenderer12hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

	    int[] margins = new int[] { getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                                        getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right) };

        mRenderer12hs.setMargins(margins);

        mRenderer12hs.setZoomButtonsVisible(false);
        mRenderer12hs.setPanEnabled(false, false);
        mRenderer12hs.setZoomEnabled(false, false);
        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        // The later call below with the fixed value 30 replaces this padding.
        mRenderer12hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // pomembno za shifano
        // Zero automatic labels on both axes, so only the custom text labels added below are
        // drawn.
        mRenderer12hs.setYLabels(0);
        mRenderer12hs.setXLabels(0);

        mRenderer12hs.setGridColor(Color.argb(60, 123,123,123));
        mRenderer12hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding)); // sredini label vertikalo, da sovpada z grid linijo
        // The green colour set further down replaces this grey for the y labels.
        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer12hs.setXLabelsColor(Color.parseColor("#7f7f7f"));
        mRenderer12hs.setYAxisMin(0);

        mRenderer12hs.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer12hs.setYLabelsPadding(30);

        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12hs.setXLabelsAngle(-45);

        labele12hs(); // nastavim text labele za X os

        // The axis is fixed at 0 to 360 degrees with a label every 45; the leading spaces pad each
        // label to five characters because y labels are left-aligned.
        mRenderer12hs.addYTextLabel(0, "    0");
        mRenderer12hs.addYTextLabel(45, "   45");
        mRenderer12hs.addYTextLabel(90, "   90");
        mRenderer12hs.addYTextLabel(135, "  135");
        mRenderer12hs.addYTextLabel(180, "  180");
        mRenderer12hs.addYTextLabel(225, "  225");
        mRenderer12hs.addYTextLabel(270, "  270");
        mRenderer12hs.addYTextLabel(315, "  315");
        mRenderer12hs.addYTextLabel(360, "  360");

        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#029452"));
        mRenderer12hs.setYAxisMax(360);

        // Grid lines are drawn at the custom text label positions rather than at automatic ticks.
        mRenderer12hs.setShowCustomTextGrid(true);
        mRenderer12hs.setAxesColor(Color.parseColor("#7b7b7b"));

        // velikost tock glede na gostoto zaslona
        float density = getResources().getDisplayMetrics().density;

        // Denser screens (density 2.5 or more) get point size 3 instead of 2.4.
        if (density >= 2.5)
        {
            mRenderer12hs.setPointSize(3f);
        }
        else
        {
            mRenderer12hs.setPointSize(2.4f);
        }
    }

    ///////////////////////////////////////// Nastavi graficni look 12 hitrost chart
    private void setRendererStyling12h() {
        mRenderer12h.setBackgroundColor(Color.argb(0, 255, 0, 0)); // 0,255,0,0 ali Color.TRANSPARENT
        mRenderer12h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)};

        // These margins replace the ones set in getRenderer12h, because styling always runs after
        // the renderer is built.
        mRenderer12h.setMargins(margins);

        mRenderer12h.setYLabels(0);
        mRenderer12h.setYAxisMin(0);
        mRenderer12h.setYLabelsAlign(Paint.Align.RIGHT);
        // The dimension-based padding set further down replaces this value of 30.
        mRenderer12h.setYLabelsPadding(30);

        // The application object must be a Globalni, or this cast throws.
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        float vrhMeritev = 0;

        // Finds the largest valid peak over all 360 slots, skipping the no-data marker; it stays 0
        // when no valid slot is positive. The maximum is in stored units, not converted, so
        // SP_unit is passed alongside it.
        for (int xx = 0; xx < 360; xx++)
        {
            if (globalkaSpeed.getSpeed12hPeak(xx) < 10000.0F)
            {
                if (globalkaSpeed.getSpeed12hPeak(xx) > vrhMeritev)
                {
                    vrhMeritev = globalkaSpeed.getSpeed12hPeak(xx);
                }
            }
        }

        // dinamično prikažem y os glede na največjo hitrost
        PrikazYosi.PrikaziOs(SP_unit, vrhMeritev, mRenderer12h);

        mRenderer12h.setShowGridX(true);
        mRenderer12h.setGridColor(Color.argb(60, 123,123,123));
        mRenderer12h.setZoomButtonsVisible(false);
        mRenderer12h.setPanEnabled(false, false);
        mRenderer12h.setZoomEnabled(false, false);
        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding)); // pomembno za shifano
        mRenderer12h.setXLabels(0);
        mRenderer12h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding)); // sredini label vertikalo, da sovpada z grid linijo
        mRenderer12h.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer12h.setYAxisMin(0);

        // Left alignment holds only while labele12h adds its labels; the CENTER call after it is
        // the final setting.
        mRenderer12h.setXLabelsAlign(Paint.Align.LEFT);
        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setXLabelsAngle(-45);

        labele12h(); // nastavim text labele za X os

        mRenderer12h.setXLabelsAlign(Paint.Align.CENTER); // naj začnejo po sredini grid linije

        mRenderer12h.setShowCustomTextGrid(true);
        mRenderer12h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer12h.setAxesColor(Color.parseColor("#7b7b7b"));
	}

    /**
     * Builds the scatter dataset from 360 direction values, using the same gap splitting as
     * getDataset12h. The x value always equals the array index, so gaps keep their place on the
     * axis. Only the first gap slot after data, or a gap at index 0, closes the open series
     * (possibly empty) and opens a new one, raising stevilo_serij_avg. Example [10, 20, 10000,
     * 10000, 30]: series {(0,10),(1,20)} and {(4,30)}, and the counter goes from 1 to 2.
     */
    private XYMultipleSeriesDataset getDataset12hs(int[] smer) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries avgSeries = new XYSeries("avg");

        int i, induarev = 0;
        boolean zaskrit = false;

        for (i=0; i<smer.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (smer[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(avgSeries); // nared novo serijo

                    avgSeries = new XYSeries("avg");

                    stevilo_serij_avg++;
                }

                // če je vse zaprto ponudim 0
                if (i + 1 == smer.length)
                {
                    // A gap reaching the last index leaves a single point (last index, 0) in the
                    // open series.
                    avgSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// smer
                zaskrit = false;
                avgSeries.add(induarev, smer[i]);
                induarev++;
            }
        }

        // The still-open series is always added, so the number of data series equals
        // stevilo_serij_avg when the counter started at 1.
        dataset.addSeries(avgSeries);

        XYSeries dummySeries = new XYSeries("dummy");

        for (i = 0; i < dummy12h.length; i++)
        {
            dummySeries.add(i, dummy12h[i]);
        }

        // Added last so it pairs with the transparent renderer that getRenderer12hs also adds
        // last.
        dataset.addSeries(dummySeries);

        return dataset;
    }

	/**
	 * Builds the speed dataset: all average series first, then all peak series, then the dummy.
	 * This order and the two counters must match what getRenderer12h creates. Each array is split
	 * at slots above 9999, exactly as in getDataset12hs, and valid values are converted to the
	 * unit in SP_unit.
	 */
	private XYMultipleSeriesDataset getDataset12h(double[] peak, double[] avg) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries avgSeries = new XYSeries("avg");

        int i, induarev = 0;
        boolean zaskrit = false;

        for (i=0; i<avg.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (avg[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(avgSeries); // nared novo serijo

                    avgSeries = new XYSeries("avg");

                    stevilo_serij_avg++;
                }

                // če je vse zaprto ponudim 0
                if (i + 1 == avg.length)
                {
                    avgSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// series avg
                zaskrit = false;

                // Conversion factors from m/s: 5 m/s gives 18 km/h, 9.7 knots or 11.2 mph. With an
                // unknown unit no point is added, but the x index still advances.
                switch (SP_unit)
                {
                    case 0: // ms
                        avgSeries.add(induarev, avg[i]);
                        break;

                    case 1: // kmh
                        avgSeries.add(induarev, avg[i] * 3.6);
                        break;

                    case 2: // knots
                        avgSeries.add(induarev, avg[i] * 1.94);
                        break;

                    case 3: // mph
                        avgSeries.add(induarev, avg[i] * 2.24);
                        break;
                }

                induarev++;
            }
        }

        dataset.addSeries(avgSeries);

        XYSeries peakSeries = new XYSeries("peak");

        // sedaj še peak series
        induarev = 0;
        // The x index is reset so peak points share x positions with the average points.
        zaskrit = false;
        for (i=0; i<peak.length; i++)
        {
            // spodaj ne ocitam ali zaskrita ali nulti granici
            if (peak[i] > 9999)
            {
                if (zaskrit == false)
                {
                    dataset.addSeries(peakSeries); // nared novo serijo

                    peakSeries = new XYSeries("peak");

                    stevilo_serij_peak++;
                }

                if (i + 1 == peak.length)
                {
                    peakSeries.add(induarev, 0);
                }

                zaskrit = true;
                induarev++;
            }
            else
            { ///////////////////////////////////// series peak
                zaskrit = false;

                switch (SP_unit)
                {
                    case 0: // ms
                        peakSeries.add(induarev, peak[i]);
                        break;

                    case 1: // kmh
                        peakSeries.add(induarev, peak[i] * 3.6);
                        break;

                    case 2: // knots
                        peakSeries.add(induarev, peak[i] * 1.94);
                        break;

                    case 3: // mph
                        peakSeries.add(induarev, peak[i] * 2.24);
                        break;
                }

                induarev++;
            }
        }

        dataset.addSeries(peakSeries);

        //////////////////////////////////////////// dummy series za y os
        XYSeries dummySeries = new XYSeries("dummy");

        for (i = 0; i < dummy12h.length; i++)
        {
            dummySeries.add(i, dummy12h[i]);
        }

        dataset.addSeries(dummySeries);

        return dataset;
	}

	/**
	 * Creates one series renderer per dataset series, in dataset order: stevilo_serij_avg blue
	 * lines, stevilo_serij_peak red lines, then one transparent renderer for the dummy. The
	 * counters must already hold the values set by getDataset12h, or renderers and series no
	 * longer line up.
	 */
	private XYMultipleSeriesRenderer getRenderer12h() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        // setRendererStyling12h later replaces these margins with the main_graph ones.
        renderer.setMargins(margins);

        XYSeriesRenderer r = new XYSeriesRenderer();

        int i;

        for (i = 0; i < stevilo_serij_avg; i++)
        {
            r.setColor(Color.parseColor("#0070c0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r);

            // A new object is made only when another series follows, so each series gets its own
            // renderer and none is left over.
            if ((stevilo_serij_avg - 1) != i)
            {
                r = new XYSeriesRenderer();
            } // ratam še za eno renderer linijo manj kot je serij
        }

        XYSeriesRenderer s = new XYSeriesRenderer();

        for (i = 0; i < stevilo_serij_peak; i++)
        {
            s.setColor(Color.parseColor("#c00000"));
            s.setShowLegendItem(false);
            s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            renderer.addSeriesRenderer(s);

            if ((stevilo_serij_peak - 1) != i)
            {
                s = new XYSeriesRenderer();
            }
        }

        ////////////////////////////////////////////////// dummy
        s = new XYSeriesRenderer();

        s.setColor(Color.TRANSPARENT);
        s.setShowLegendItem(false);
        s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

        renderer.addSeriesRenderer(s);

        ////////////////////////////////////////////////
        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255,0,0));
        // The speed chart keeps its y axis on the left; the direction chart puts its axis on the
        // right.
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);

        return renderer;
	}

	/**
	 * Same pairing as getRenderer12h, but only the average counter applies: one green
	 * filled-circle renderer per direction series, then the transparent dummy renderer.
	 */
	private XYMultipleSeriesRenderer getRenderer12hs() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        int[] margins = new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        renderer.setMargins(margins);

        XYSeriesRenderer r = new XYSeriesRenderer();

        ///////////////////////////////////// avg series
        int i;

        for (i = 0; i < stevilo_serij_avg; i++)
        {
            r.setColor(Color.parseColor("#029452"));
            r.setShowLegendItem(false);

            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);


            renderer.addSeriesRenderer(r);

            if ((stevilo_serij_avg - 1) != i)
            {
                r = new XYSeriesRenderer();
            }
        }

        ////////////////////////////////////////////////// dummy
        XYSeriesRenderer s = new XYSeriesRenderer();

        s.setColor(Color.TRANSPARENT);
        s.setShowLegendItem(false);

        s.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

        renderer.addSeriesRenderer(s);

        ////////////////////////////////////////////////
        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255,0,0));
        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

        return renderer;
	}


	///////////////////////////////////////////////////////////  12 ur
	void hitrost12h()
	{
        // Dobim globalne kliente
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        ///////////////////////////////////////////////////////////
        double[] avg = new double[360];
        // Copies all 360 stored slots, still holding the no-data marker where present, before the
        // dataset splits them.
        double[] peak = new double[360];
        int i;
        for (i=0; i<360; i++)
        {
            peak[i] = globalkaSpeed.getSpeed12hPeak(i);
            avg[i] = globalkaSpeed.getSpeed12hAvg(i);
        }

        // Resetting to 1 is required before the dataset builder counts the series again; otherwise
        // counts from an earlier redraw would add extra renderers.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        ////////////////////////////// dataset
        mDataset12h = getDataset12h(peak, avg);

        ////////////////////////////// renderer
        mRenderer12h = getRenderer12h();
        // Styling must follow getRenderer12h because it writes to mRenderer12h and calls
        // labele12h.
        setRendererStyling12h();

        ////////////////////////////// dodam view na layout
        LinearLayout chartContainer = (LinearLayout) findViewById(R.id.graph12h);

        // Clears the previous chart so repeated calls leave only one view in the container.
        chartContainer.removeAllViews();
        chartContainer.refreshDrawableState();

        // A cubic line chart smooths the lines with factor 0.5.
        mChartView12h = ChartFactory.getCubeLineChartView(this, mDataset12h, mRenderer12h, 0.5f);

        mRenderer12h.setSelectableBuffer(100);

        chartContainer.removeAllViews();
        chartContainer.addView(mChartView12h);

        // The container still holds the view; only this field is released.
        mChartView12h = null;
        // lahko jih kreiram novo
	}

    /////////////////////////////////////////////////////////// 12 smer
    void smer12h()
    {
        // Reduces the 360 stored directions to one value per four slots, then draws them as a
        // scatter chart.
        Globalni globalkaSpeed = (Globalni) getApplicationContext();

        ///////////////////////////////////////////////////////////
        int[] avg = new int[360];
        // Holds one group of four raw samples; 10000 means no sample.
        int[] pomozna = new int[4];
        int i, dolzina, povSmer;

        /// pomožna za avg smer
        for (i=0; i<359; i++)
        {
            // Starts every slot as a gap so that any position not written below stays out of the
            // plotted series.
            avg[i] = 10000;
        }

        dolzina = 0;

        // dolzina takes the values 0, 4, ..., 356, giving 90 groups.
        while (dolzina < 359)
        {
            // resetiram pomožno tabelo
            for (i = 0; i < 4; i++) {
                pomozna[i] = 10000;
            }

            /////////////// popunim pomožno
            // ocitam vsak element; meja se preverja le za prvi element skupine

            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina - offsetSmerGraf12h) < 360)
                {
                    // With offset -1, the group at dolzina 0 reads stored slots 1 to 4, and the
                    // group at dolzina 4 reads slots 5 to 8.
                    pomozna[0] = globalkaSpeed.getDirection12hAvg(dolzina - offsetSmerGraf12h);
                }
            }

            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina - offsetSmerGraf12h) < 360)
                {
                    pomozna[1] = globalkaSpeed.getDirection12hAvg(dolzina + 1 - offsetSmerGraf12h);
                }
            }

            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina - offsetSmerGraf12h) < 360)
                {
                    pomozna[2] = globalkaSpeed.getDirection12hAvg(dolzina + 2 - offsetSmerGraf12h);
                }
            }

            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                if ((dolzina - offsetSmerGraf12h) < 360)
                {
                    pomozna[3] = globalkaSpeed.getDirection12hAvg(dolzina + 3 - offsetSmerGraf12h);
                }
            }

            /////////////////////// ko je pomožna za smer polna, povprečim smer 1
            povSmer = pomozna[0];

            // Starts from the first valid sample of the group, or keeps 10000 when all four are
            // missing.
            if (povSmer == 10000)
            {
                povSmer = pomozna[1];

                if (povSmer == 10000)
                {
                    povSmer = pomozna[2];

                    if (povSmer == 10000)
                    {
                        povSmer = pomozna[3];

                        if (povSmer == 10000)
                        {
                            povSmer = 10000;
                        }
                    }
                }
            }

            // povprecim, kar nadaljuje
            for (i = 0; i < 4; i++)
            {
                // Each valid sample, including the starting one, is folded into the running value
                // through povpSmer; an all-missing group keeps 10000.
                if (pomozna[i] != 10000)
                {
                    povSmer = povpSmer(povSmer, pomozna[i]);
                }
            }

            // skočim za 4 naprej, povprečje zapišem na novo pozicijo
            dolzina += 4;

            // uspesno povprečim
            if (((dolzina) - offsetSmerGraf12h) >= 0)
            {
                // The result goes to dolzina minus offset after the step of 4: the group at 0
                // writes avg[5], and the last group would reach 361, which is outside the array,
                // so it is dropped. Only every fourth slot gets a value, so getDataset12hs gives
                // each written point a series of its own.
                if (((dolzina) - offsetSmerGraf12h) < 360)
                {
                    // zapisano
                    if ((povSmer >= 0) && (povSmer < 360)) // nrml
                    {
                        avg[dolzina - offsetSmerGraf12h] = povSmer;
                    }
                    else
                    {
                        // Values above 359 other than 10000 become 359 and negatives become 0;
                        // 10000 leaves the slot as a gap.
                        if (povSmer > 359) // cez 360
                        {
                            if (povSmer != 10000) {
                                avg[dolzina - offsetSmerGraf12h] = 359; // max
                            }
                        }
                        else // negative -1
                        {
                            if (povSmer != 10000) {
                                avg[dolzina - offsetSmerGraf12h] = 0; // min
                            }
                        }
                        // povSmer == 10000
                    }
                }
            }
        }


        ////////////////////////////////////////////////////
        stevilo_serij_peak = 1;
        // Both counters are reset, but the direction chart uses only the average counter.
        stevilo_serij_avg = 1;

        ////////////////////////////// dataset
        mDataset12hs = getDataset12hs(avg);

        ////////////////////////////// renderer
        mRenderer12hs = getRenderer12hs();
        // Styling must follow getRenderer12hs because labele12hs writes to mRenderer12hs.
        setRendererStyling12hs();

        ////////////////////////////// dodam view na layout
        LinearLayout chartContainer = (LinearLayout) findViewById(R.id.smer12h);

        chartContainer.removeAllViews();
        chartContainer.refreshDrawableState();

        // A scatter chart draws only points, so the many one-point series show as separate dots.
        mChartView12hs = ChartFactory.getScatterChartView(this, mDataset12hs, mRenderer12hs);

        mRenderer12hs.setSelectableBuffer(100);

        chartContainer.removeAllViews();
        chartContainer.addView(mChartView12hs);

        mChartView12hs = null;
        // lahko jih kreiram novo
    }

}
