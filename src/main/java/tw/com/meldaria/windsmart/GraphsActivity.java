/*
 * Shows live wind-speed and temperature line charts drawn with AChartEngine, refreshing them every
 * 30 seconds on the UI thread. The Runnable izris_grafa copies the latest arrays from the
 * application object (Globalni). It then calls getDataset*, getRenderer* and setRendererStyling*
 * for each of three charts and swaps the new chart views into their layouts. Two speed charts
 * (last 60 minutes and last 12 hours) share one screen slot, and tapping the visible one shows the
 * other. Units, the chosen speed chart and the keep-screen-on flag come from a private
 * SharedPreferences file. The dataset builders count series in shared fields that the renderer
 * builders read, so each dataset must be built before its renderer.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GraphsActivity extends Activity {
    /**
     * Name of the private SharedPreferences file; onCreate reads SP_unit, T_unit and kateri_graf
     * from it, onResume reads DispAutoOff, and the click listeners write kateri_graf back.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";

    /**
     * Each view is held only between ChartFactory creating it and addView; the field is then
     * nulled, so the layout is the only holder of the chart.
     */
    private GraphicalView mChartView1;
    private GraphicalView mChartView12;
    private GraphicalView mChartView2;

    private XYMultipleSeriesDataset mDataset1; //hitrosti -> 60 min
    private XYMultipleSeriesDataset mDataset12; //hitrosti -> 12 h
    private XYMultipleSeriesDataset mDataset2; //temperature

    /**
     * Rebuilt on each refresh; renderer i is applied to dataset series i, so series and renderers
     * must be added in the same order.
     */
    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer12;
    private XYMultipleSeriesRenderer mRenderer2;

    /**
     * Read in onResume: true (the default) keeps the screen on while this screen is in front,
     * false lets it turn off.
     */
    private boolean DispAutoOff; // nastavitev za izklapljanje zaslona

    /**
     * Created in onCreate on the main thread, so izris_grafa runs on the UI thread and may touch
     * views.
     */
    private Handler mHandler;

    /**
     * SP_unit selects the speed unit (0 m/s, 1 km/h, 2 kt, 3 mph), T_unit the temperature unit (0
     * °C, 1 °F); any other value adds no points to the chart.
     */
    private byte SP_unit;
    private byte T_unit;
    /**
     * 0 shows the 60-minute speed chart, 1 the 12-hour one; it is read at start and rewritten on
     * every tap.
     */
    private byte kateri_graf;

    /**
     * Zero-filled arrays used as invisible series spanning x = 0 to length-1; Java initialises
     * float arrays to 0, so all three hold zeros.
     */
    float[] dummy_hitrost = new float[60]; // in m/s!
    float[] dummy_hitrost12 = new float[240]; // in m/s!
    float[] dummy_temp = new float[60]; // v °C!

    /**
     * Series counters: reset to 1 at the start of each refresh, raised by getDataset* once per
     * gap, and read by getRenderer* to create one renderer per series.
     */
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;
    private int stevilo_serij_peak12 = 1;
    private int stevilo_serij_avg12 = 1;
    private int stevilo_serij_temp = 1;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply the font configured in
        // onCreate to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets fonts/regular.ttf as the default font for views; it must run before setContentView
        // inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_graphs);

        //import parametrov zadnjih potez
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Preferences store ints; the cast keeps only the low byte, which is enough for the small
        // codes used here.
        SP_unit = (byte) settings.getInt("SP_unit", 0);
        T_unit = (byte) settings.getInt("T_unit", 0);
        kateri_graf = (byte) settings.getInt("kateri_graf", 0);

        //izris grafa na x-sekund
        mHandler = new Handler();
        // Runs the first refresh at once, synchronously; it needs the layout already set and
        // mHandler created, because it looks up views and posts itself again.
        startRepeatingTask();

        //podamo 0s za dummy docke, v SI
        for(int i=0; i<dummy_hitrost.length; i++)
            dummy_hitrost[i] = 0;
        for(int i=0; i<dummy_temp.length; i++)
            dummy_temp[i] = 0;

        //Graf hitrosti 60 min **
        final LinearLayout graph_speed = (LinearLayout) findViewById(R.id.graph_speed);
        //Graf hitrosti 12 h **
        final LinearLayout graph_speed12 = (LinearLayout) findViewById(R.id.graph_speed12);

        // Label showing which time span the visible speed chart covers.
        final TextView mojTv = (TextView)findViewById(R.id.textView5);

        // A stored value other than 0 or 1 leaves both layouts and the label as the XML defines
        // them.
        switch(kateri_graf) {
            case 0:
                graph_speed.setVisibility(View.VISIBLE);
                graph_speed12.setVisibility(View.GONE);
                mojTv.setText("60 min");
                break;
            case 1:
                graph_speed.setVisibility(View.GONE);
                graph_speed12.setVisibility(View.VISIBLE);
                mojTv.setText("12 h");
                break;
        }

        // Only the visible chart can be tapped, so a tap hides the 60-minute chart, shows the
        // 12-hour one and saves kateri_graf = 1; the else branch also handles being tapped while
        // hidden.
        graph_speed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final TextView mojTv = (TextView)findViewById(R.id.textView5);
                if(graph_speed.getVisibility() == View.VISIBLE) {
                    graph_speed.setVisibility(View.GONE);
                    graph_speed12.setVisibility(View.VISIBLE);
                    mojTv.setText("12 h");
                    kateri_graf = 1;
                }
                else {
                    graph_speed.setVisibility(View.VISIBLE);
                    graph_speed12.setVisibility(View.GONE);
                    mojTv.setText("60 min");
                    kateri_graf = 0;
                }
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("kateri_graf", kateri_graf);
                // commit writes synchronously, so the choice is on disk before the next onCreate
                // reads it.
                editor.commit();
            }
        });

        // Mirror of the listener above: tapping the visible 12-hour chart swaps back to the
        // 60-minute chart and saves kateri_graf = 0.
        graph_speed12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final TextView mojTv = (TextView)findViewById(R.id.textView5);
                if(graph_speed12.getVisibility() == View.VISIBLE) {
                    graph_speed12.setVisibility(View.GONE);
                    graph_speed.setVisibility(View.VISIBLE);
                    mojTv.setText("60 min");
                    kateri_graf = 0;
                }
                else {
                    graph_speed12.setVisibility(View.VISIBLE);
                    graph_speed.setVisibility(View.GONE);
                    mojTv.setText("12 h");
                    kateri_graf = 1;
                }
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("kateri_graf", kateri_graf);
                editor.commit();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // uvoz uporabniških nastavitev
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Reread on every resume, so a change made elsewhere takes effect when this screen returns
        // to the front.
        DispAutoOff = settings.getBoolean("DispAutoOff", true);

        if (!DispAutoOff) {
            // Lets the screen turn off
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Keeps the screen on while the activity is in the foreground
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 30-second post; without it the Runnable would keep reposting itself
        // and touching the views of a destroyed activity.
        stopRepeatingTask();
    }





    //izris grafa na x-sekund
    Runnable izris_grafa = new Runnable() {
        @Override
        public void run() {
            // The application class must be Globalni, or this cast throws ClassCastException on
            // every refresh.
            Globalni globalni = (Globalni) getApplicationContext();
            // Array sizes fix the point counts: 480 temperature points, 60 points for the hour
            // chart and 240 for the 12-hour chart; a point is a time slot and its index is its x
            // value.
            float[] temp3Min = new float[480];
            float[] speed_avg_current_session = new float[60];
            float[] speed_peak_current_session = new float[60];
            float[] speed_avg_current_session12 = new float[240];
            float[] speed_peak_current_session12 = new float[240];

            // The counters must start at 1 before the datasets are built, because each builder
            // only adds to them.
            stevilo_serij_peak = 1;
            stevilo_serij_avg = 1;
            stevilo_serij_peak12 = 1;
            stevilo_serij_avg12 = 1;
            stevilo_serij_temp = 1;

            for(int i=0; i<temp3Min.length; i++)
                temp3Min[i] = globalni.getTEMP3min(i);

            for(int i=0; i<speed_avg_current_session.length; i++) {
                speed_avg_current_session[i] = globalni.getAVG(i);
                speed_peak_current_session[i] = globalni.getMAX(i);
            }

            for(int i=0; i<speed_avg_current_session12.length; i++) {
                speed_avg_current_session12[i] = globalni.getAVG12(i);
                speed_peak_current_session12[i] = globalni.getMAX12(i);
            }

            // Each getDataset call comes before its getRenderer call because the renderer loop
            // sizes itself from the counter the dataset builder just updated.
            mDataset1 = getDataset1(speed_avg_current_session, speed_peak_current_session);
            mRenderer1 = getRenderer1();
            mDataset12 = getDataset12(speed_avg_current_session12, speed_peak_current_session12);
            mRenderer12 = getRenderer12();
            mDataset2 = getDataset2(temp3Min);
            mRenderer2 = getRenderer2();

            // Styling runs after the renderers exist, because setRendererStyling* write into the
            // mRenderer* fields set just above.
            setRendererStyling1();
            setRendererStyling12();
            setRendererStyling2();

            LinearLayout graph_speed = (LinearLayout) findViewById(R.id.graph_speed);
            LinearLayout graph_speed12 = (LinearLayout) findViewById(R.id.graph_speed12);
            graph_speed.removeAllViews();
            graph_speed.refreshDrawableState();

            graph_speed12.removeAllViews();
            graph_speed12.refreshDrawableState();

            // A new chart view is built on every refresh from the fresh dataset and renderer
            // instead of updating the old view.
            mChartView1 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset1, mRenderer1);
            mRenderer1.setSelectableBuffer(100);
            mChartView12 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset12, mRenderer12);
            mRenderer12.setSelectableBuffer(100);

            graph_speed.removeAllViews();
            // Replaces whatever chart the previous refresh added, so each layout holds exactly one
            // chart.
            graph_speed.addView(mChartView1);
            mChartView1 = null;

            graph_speed12.removeAllViews();
            graph_speed12.addView(mChartView12);
            mChartView12 = null;


            LinearLayout graph_Temp = (LinearLayout) findViewById(R.id.graph_temp);
            mChartView2 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset2, mRenderer2);
            mRenderer2.setSelectableBuffer(100);

            graph_Temp.removeAllViews();
            graph_Temp.addView(mChartView2);
            mChartView2 = null;

            // Schedules the next refresh in 30 s; stopRepeatingTask cancels it.
            mHandler.postDelayed(izris_grafa, 30000L);
        }
    };

    void startRepeatingTask() {
        // Runs the refresh directly rather than posting it, so the charts appear during onCreate.
        izris_grafa.run();
    }
    void stopRepeatingTask() {
        // Removes only izris_grafa posts that have not run yet.
        mHandler.removeCallbacks(izris_grafa);
    }


    /*******************************************************************************************
     ********************************************************************************************
     ************************************ VELIKI GRAF 12 H ***************************************
     ********************************************************************************************
     ********************************************************************************************/

    private void setRendererStyling12() {
        // Zero alpha makes the chart background transparent.
        mRenderer12.setBackgroundColor(Color.argb(0, 255, 0, 0));
        mRenderer12.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer12.setMargins(new int[] { getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
                        getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
                        getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
                        getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)

        });

        //Customize the grap

        mRenderer12.setZoomButtonsVisible(false);
        // Panning and zooming are off so the fixed time axis and its text labels stay aligned.
        mRenderer12.setPanEnabled(false,false);
        mRenderer12.setZoomEnabled(false,false);
        mRenderer12.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12.setXLabelsAngle(-45);

        mRenderer12.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
        mRenderer12.setShowGridX(true); //vertical lines
        mRenderer12.setYLabels(10);
        // setXLabels(0) hides numeric x labels, so only the clock-time text labels added at the
        // end of this method appear.
        mRenderer12.setXLabels(0);
        mRenderer12.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

        mRenderer12.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer12.setXLabelsColor(Color.parseColor("#7f7f7f"));

        // Speeds start at 0; the upper bound is left to the data.
        mRenderer12.setYAxisMin(0);

        Calendar calendarV = Calendar.getInstance();
        int trenutna_ura = calendarV.get(Calendar.HOUR_OF_DAY);
        int trenutna_minuta = Calendar.getInstance().get(Calendar.MINUTE);

        String[] gobji_labels_12_h = new String[12];
        String zero_ur1 = "";
        // A 12-hour chart with 240 points gives 3 minutes per point, so minutes past the hour
        // divided by 3 is how many points the whole-hour marks sit before the newest point; for
        // example, 45 minutes gives 15.
        int minute = trenutna_minuta/3;

        if(trenutna_ura<10)
            zero_ur1 = "0";

        // The newest label is the current whole hour, zero-padded to two digits, for example
        // "09:00".
        gobji_labels_12_h[11] = zero_ur1+String.valueOf(trenutna_ura)+":"+"00";

        int j = 10;
        // Steps back one hour at a time, wrapping from -1 to 23, and fills the slots from 10 down
        // to 0; at 14:xx this gives "03:00" in slot 0 and "13:00" in slot 10.
        for(int i=0; i<11; i++) {
            trenutna_ura = trenutna_ura-1;
            if(trenutna_ura<0)
                trenutna_ura = 23;

            zero_ur1 = "";
            if(trenutna_ura<10)
                zero_ur1 = "0";

            gobji_labels_12_h[j] = zero_ur1+String.valueOf(trenutna_ura)+":"+"00";
            j=j-1;
        }

        int increment = 0;
        // Hour marks are 20 points apart (60 / 3 minutes), shifted left by the minute offset; at
        // 14:45 the offset is 15, so "03:00" sits at x = 5 and "14:00" at x = 225, near the newest
        // point at 239.
        for(int i=0; i<12; i++) {
            increment = increment + 20;
            mRenderer12.addXTextLabel(increment-minute, gobji_labels_12_h[i]);
        }

    }

    /**
     * Builds the 12-hour dataset: avg series first, then peak series, then the dummy series,
     * converting m/s to the chosen unit, and splits each curve wherever values above 9999 mark
     * missing slots.
     */
    private XYMultipleSeriesDataset getDataset12(float[] speed_avg_current_session12, float[] speed_peak_current_session12) {
        TextView naslov_avg = (TextView) findViewById(R.id.textView1);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series;
        boolean prazna_vrednost_pred;
        float double_dummy_speed;


        // AVG podatki!
        series = new XYSeries("avg");

        prazna_vrednost_pred = false;
        int steje_dodane_vrednosti = 0;
        for(int i=0; i<speed_avg_current_session12.length; i++) {
            // Values above 9999 mean no data. The x counter still advances for them, so later
            // points keep their time position and the line breaks instead of joining across the
            // gap.
            if (speed_avg_current_session12[i]>9999)
            { //prazna vrednost
                // Only the first missing slot of a run closes the current series and opens a new
                // one. If slot 0 is missing, an empty series is added, but it is still counted, so
                // the renderer count still matches.
                if (!prazna_vrednost_pred)
                {
                    dataset.addSeries(series);
                    series = new XYSeries("avg"); // nova serija - ker je vmes razmak
                    stevilo_serij_avg12 = stevilo_serij_avg12+1;
                }
                // When the last slot is missing, a zero point at x = length-1 goes into the series
                // that is open at that moment; example with avg [1, 2, gap, gap, 3]: series
                // {(0,1),(1,2)}, then {(4,3)}, and the counter ends at 2.
                if((i+1)==speed_avg_current_session12.length) // zadnji iterator, drugače se manjka eno vrednost
                    series.add(steje_dodane_vrednosti, 0);
                prazna_vrednost_pred = true;

                steje_dodane_vrednosti++;
            }
            else { // normalna povprečna/med.hitrost sekune
                // Every unit case sets the title again on each valid point, so if all slots are
                // missing the title keeps its layout text.
                switch (SP_unit) { //podatki so v m/s
                    case 0:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session12[i]); //m/s
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[m/s]");
                        break;
                    case 1:
                        // Example: 10 m/s gives 36 km/h here, 19.4 kt below or 22.4 mph.
                        series.add(steje_dodane_vrednosti, speed_avg_current_session12[i]*3.6); //km/h
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[km/h]");
                        break;
                    case 2:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session12[i]*1.94); //kt
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[kt]");
                        break;
                    case 3:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session12[i]*2.24); //mph
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[mph]");
                        break;
                }
                prazna_vrednost_pred = false;
                steje_dodane_vrednosti++;
            }
        }
        // Adds the last avg series, which is never added inside the loop.
        dataset.addSeries(series);


        // PEAK podatki!
        series = new XYSeries("peak");

        prazna_vrednost_pred = false;
        int steje_dodane_vrednosti1 = 0;
        for(int i=0; i<speed_peak_current_session12.length; i++) {
            if (speed_peak_current_session12[i]>9999)
            { //prazna vrednost
                if (!prazna_vrednost_pred)
                {
                    dataset.addSeries(series);
                    series = new XYSeries("peak"); // nova serija - ker je vmes razmak
                    stevilo_serij_peak12 = stevilo_serij_peak12+1;
                }
                if((i+1)==speed_peak_current_session12.length) // zadnji iterator, drugače se manjka eno vrednost
                    series.add(steje_dodane_vrednosti1, 0);
                prazna_vrednost_pred = true;

                steje_dodane_vrednosti1++;
            }
            else { // normalna povprečna/med.hitrost sekune
                // Same gap splitting and conversion as for avg, but with its own x counter and
                // series counter, and it does not change the title.
                switch (SP_unit) { //podatki so v m/s
                    case 0:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session12[i]); //m/s
                        break;
                    case 1:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session12[i]*3.6); //km/h
                        break;
                    case 2:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session12[i]*1.94); //kt
                        break;
                    case 3:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session12[i]*2.24); //mph
                        break;
                }
                prazna_vrednost_pred = false;
                steje_dodane_vrednosti1++;
            }
        }


        dataset.addSeries(series);
        // The transparent all-zero series spans x = 0 to 239, so the chart's auto range covers the
        // full 12 hours and includes 0 even when the real data is sparse.
        series = new XYSeries("dummy");
        for(int i=0; i<dummy_hitrost12.length; i++) {
            double_dummy_speed = dummy_hitrost12[i];
            series.add(i, double_dummy_speed);
        }
        dataset.addSeries(series);


        return dataset;
    }

    /**
     * Adds renderers in the same order as getDataset12 adds series: stevilo_serij_avg12 blue ones,
     * stevilo_serij_peak12 red ones, then one transparent one for the dummy series.
     */
    private XYMultipleSeriesRenderer getRenderer12() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        XYSeriesRenderer r1 = new XYSeriesRenderer();
        // Every series gets its own renderer object; after the last one the loop skips creating a
        // new object that would go unused.
        for(int i=0; i<stevilo_serij_avg12; i++) {
            r1.setColor(Color.parseColor("#0070c0"));
            r1.setShowLegendItem(false);
            r1.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r1);
            if((stevilo_serij_avg12-1)==i)
                continue;
            r1 = new XYSeriesRenderer();
        }

        XYSeriesRenderer r11 = new XYSeriesRenderer();
        for(int i=0; i<stevilo_serij_peak12; i++) {
            r11.setColor(Color.parseColor("#c00000"));
            r11.setShowLegendItem(false);
            r11.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r11);
            if((stevilo_serij_peak12-1)==i)
                continue;
            r11 = new XYSeriesRenderer();
        }

        //dummy
        XYSeriesRenderer r3 = new XYSeriesRenderer();
        // The transparent colour hides the dummy series while still letting it shape the axis
        // range.
        r3.setColor(Color.TRANSPARENT);
        r3.setShowLegendItem(false);
        r3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r3);

        renderer.setAxesColor(Color.parseColor("#c1c1c1"));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        // Zero alpha makes the margin area transparent, like the chart background.
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        return renderer;
    }


    /*******************************************************************************************
     ********************************************************************************************
     ************************************ VELIKI GRAF 60 MIN ***************************************
     ********************************************************************************************
     ********************************************************************************************/

    private void setRendererStyling1() {
        // Same styling as the 12-hour chart; only the time labels differ.
        mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));
        mRenderer1.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer1.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer1.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer1.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer1.setMargins(new int[] { getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)

        });

        //Customize the grap

        mRenderer1.setZoomButtonsVisible(false);
        mRenderer1.setPanEnabled(false,false);
        mRenderer1.setZoomEnabled(false, false);
        mRenderer1.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer1.setXLabelsAngle(-45);

        mRenderer1.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
        mRenderer1.setShowGridX(true); //vertical lines
        mRenderer1.setYLabels(10);
        mRenderer1.setXLabels(0);
        mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

        mRenderer1.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer1.setXLabelsColor(Color.parseColor("#7f7f7f"));

        mRenderer1.setYAxisMin(0);


        Calendar calendarV = Calendar.getInstance();
        int trenutna_ura = calendarV.get(Calendar.HOUR_OF_DAY);
        int trenutna_minuta = Calendar.getInstance().get(Calendar.MINUTE);

        String[] gobji_labels_60_min = new String[12];
        String zero_ur1 = "";
        String zero_min = "";

        // The 60-minute chart has 60 one-minute points, with labels every 5 minutes; the current
        // minute is rounded down to a multiple of 5 and the remainder is kept as the label offset,
        // for example 14:47 gives 14:45 with an offset of 2.
        int minute = trenutna_minuta%5;
        if(minute!=0)
            trenutna_minuta=trenutna_minuta-minute;

        if(trenutna_minuta<10)
            zero_min = "0";

        if(trenutna_ura<10)
            zero_ur1 = "0";

        // The newest label is the rounded current time, zero-padded to two digits, for example
        // "14:45".
        gobji_labels_60_min[11] = zero_ur1+String.valueOf(trenutna_ura)+":"+zero_min+String.valueOf(trenutna_minuta);
        int j = 10;
        // Steps back 5 minutes per slot; going below 0 wraps the minute to 55 and the hour back by
        // one (past midnight to 23), so from 14:45 slot 0 becomes "13:50".
        for(int i=0; i<11; i++) {
            trenutna_minuta = trenutna_minuta-5;
            zero_min = "";
            if(trenutna_minuta<0) {
                trenutna_minuta = 55;

                trenutna_ura = trenutna_ura - 1;
                if(trenutna_ura<0)
                    trenutna_ura = 23;
            }

            if(trenutna_minuta<10)
                zero_min = "0";

            zero_ur1 = "";
            if(trenutna_ura<10)
                zero_ur1 = "0";

            gobji_labels_60_min[j] = zero_ur1+String.valueOf(trenutna_ura)+":"+zero_min+String.valueOf(trenutna_minuta);
            if(trenutna_minuta==60)
                gobji_labels_60_min[j] = (zero_ur1+String.valueOf(trenutna_ura)+":"+"00");
            j=j-1;
        }
        int increment = 0;
        // Labels sit every 5 points, shifted left by the remainder minutes; at 14:47, "13:50" sits
        // at x = 3 and "14:45" at x = 58, two points before the newest point at 59.
        for(int i=0; i<12; i++) {
            increment = increment + 5;
            mRenderer1.addXTextLabel(increment-minute, gobji_labels_60_min[i]);
        }

    }

    /**
     * Builds the 60-minute dataset the same way as getDataset12: avg series, peak series and a
     * 60-point dummy, split at values above 9999, with counts kept in stevilo_serij_avg and
     * stevilo_serij_peak.
     */
    private XYMultipleSeriesDataset getDataset1(float[] speed_avg_current_session, float[] speed_peak_current_session) {
        TextView naslov_avg = (TextView) findViewById(R.id.textView1);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series;
        boolean prazna_vrednost_pred;
        float double_dummy_speed;

        // AVG podatki!
        series = new XYSeries("avg");

        prazna_vrednost_pred = false;
        int steje_dodane_vrednosti = 0;
        for(int i=0; i<speed_avg_current_session.length; i++) {
            // The gap rule matches the 12-hour builder: the first missing slot of a run closes the
            // series, the x counter keeps advancing, and a missing last slot adds a zero point at
            // x = 59.
            if (speed_avg_current_session[i]>9999)
            { //prazna vrednost
                if (!prazna_vrednost_pred)
                {
                    dataset.addSeries(series);
                    series = new XYSeries("avg"); // nova serija - ker je vmes razmak
                    stevilo_serij_avg = stevilo_serij_avg+1;
                }
                if((i+1)==speed_avg_current_session.length) // zadnji iterator, drugače se manjka eno vrednost
                    series.add(steje_dodane_vrednosti, 0);
                prazna_vrednost_pred = true;

                steje_dodane_vrednosti++;
            }
            else { // normalna povprečna/med.hitrost sekune
                switch (SP_unit) { //podatki so v m/s
                    case 0:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session[i]); //m/s
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[m/s]");
                        break;
                    case 1:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session[i]*3.6); //km/h
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[km/h]");
                        break;
                    case 2:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session[i]*1.94); //kt
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[kt]");
                        break;
                    case 3:
                        series.add(steje_dodane_vrednosti, speed_avg_current_session[i]*2.24); //mph
                        naslov_avg.setText(getResources().getString(R.string.wind_speed)+"[mph]");
                        break;
                }
                prazna_vrednost_pred = false;
                steje_dodane_vrednosti++;
            }
        }
        dataset.addSeries(series);


        // PEAK podatki!
        series = new XYSeries("peak");

        prazna_vrednost_pred = false;
        int steje_dodane_vrednosti1 = 0;
        // The peak pass uses its own x counter, so its points line up with the avg points for the
        // same time slot.
        for(int i=0; i<speed_peak_current_session.length; i++) {
            if (speed_peak_current_session[i]>9999)
            { //prazna vrednost
                if (!prazna_vrednost_pred)
                {
                    dataset.addSeries(series);
                    series = new XYSeries("peak"); // nova serija - ker je vmes razmak
                    stevilo_serij_peak = stevilo_serij_peak+1;
                }
                if((i+1)==speed_peak_current_session.length) // zadnji iterator, drugače se manjka eno vrednost
                    series.add(steje_dodane_vrednosti1, 0);
                prazna_vrednost_pred = true;

                steje_dodane_vrednosti1++;
            }
            else { // normalna povprečna/med.hitrost sekune
                switch (SP_unit) { //podatki so v m/s
                    case 0:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session[i]); //m/s
                        break;
                    case 1:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session[i]*3.6); //km/h
                        break;
                    case 2:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session[i]*1.94); //kt
                        break;
                    case 3:
                        series.add(steje_dodane_vrednosti1, speed_peak_current_session[i]*2.24); //mph
                        break;
                }
                prazna_vrednost_pred = false;
                steje_dodane_vrednosti1++;
            }
        }


        dataset.addSeries(series);
        // The zero series covers x = 0 to 59, matching the 60 real points.
        series = new XYSeries("dummy");
        for(int i=0; i<dummy_hitrost.length; i++) {
            double_dummy_speed = dummy_hitrost[i];
            series.add(i, double_dummy_speed);
        }
        dataset.addSeries(series);


        return dataset;
    }

    /**
     * Renderer order must match getDataset1: one blue renderer per avg series, one red per peak
     * series, and one transparent renderer last.
     */
    private XYMultipleSeriesRenderer getRenderer1() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        XYSeriesRenderer r1 = new XYSeriesRenderer();
        for(int i=0; i<stevilo_serij_avg; i++) {
            r1.setColor(Color.parseColor("#0070c0"));
            r1.setShowLegendItem(false);
            r1.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r1);
            if((stevilo_serij_avg-1)==i)
                continue;
            r1 = new XYSeriesRenderer();
        }

        XYSeriesRenderer r11 = new XYSeriesRenderer();
        for(int i=0; i<stevilo_serij_peak; i++) {
            r11.setColor(Color.parseColor("#c00000"));
            r11.setShowLegendItem(false);
            r11.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r11);
            if((stevilo_serij_peak-1)==i)
                continue;
            r11 = new XYSeriesRenderer();
        }

        //dummy
        XYSeriesRenderer r3 = new XYSeriesRenderer();
        r3.setColor(Color.TRANSPARENT);
        r3.setShowLegendItem(false);
        r3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r3);

        renderer.setAxesColor(Color.parseColor("#c1c1c1"));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        return renderer;
    }

/*******************************************************************************************************************************************************
        GRAF 2
 *******************************************************************************************************************************************************/
private void setRendererStyling2() {
    mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));
    mRenderer2.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
    mRenderer2.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
    mRenderer2.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
    mRenderer2.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
    // Only this chart turns the legend off outright; the speed charts hide it per series instead.
    mRenderer2.setShowLegend(false);
    mRenderer2.setMargins(new int[] { getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
            getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
            getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
            getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)

    });

    //Customize the grap

    mRenderer2.setZoomButtonsVisible(false);
    mRenderer2.setPanEnabled(false,false);
    mRenderer2.setZoomEnabled(false, false);
    mRenderer2.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
    mRenderer2.setXLabelsAngle(-45);

    mRenderer2.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
    mRenderer2.setShowGridX(true); //vertical lines
    mRenderer2.setYLabels(10);
    mRenderer2.setXLabels(0);
    mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

    mRenderer2.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
    mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));

    Calendar calendarV = Calendar.getInstance();
    int trenutna_ura = calendarV.get(Calendar.HOUR_OF_DAY);
    int trenutna_minuta = Calendar.getInstance().get(Calendar.MINUTE);

    // 480 temperature points at 3 minutes each span 24 hours, so labels are 2 hours (40 points)
    // apart.
    String[] gobji_labels_24_h = new String[12];
    String zero_ur1 = "";
    int training_skip = 0;

    // lh is 1 in odd hours, and lm becomes 1 in the second half of the hour (minute 31 to 59).
    int lh = trenutna_ura % 2;
    int lm = 0;
    if((trenutna_minuta>30) && (trenutna_minuta>30) && (trenutna_minuta<60))
        lm = 1;

    // The offset in half-hour steps (10 points each) for where the newest even-hour label lands:
    // even hour in the first half gives 3, even hour in the second half 2, odd hour in the first
    // half 1, and odd hour in the second half keeps 0.
    if((lh==0) && (lm==0))
        training_skip = 3;
    else if((lh==0) && (lm==1))
        training_skip = 2;
    else if((lh==1) && (lm==0))
        training_skip = 1;

    // Labels always show even hours, so an odd hour is moved back to the even hour before it.
    if(lh==1)
        trenutna_ura = trenutna_ura - 1;

    if(trenutna_ura<10)
        zero_ur1 = "0";

    gobji_labels_24_h[0] = zero_ur1+String.valueOf(trenutna_ura)+":"+"00";

    // Fills slots 1 to 11 with earlier even hours; after the odd-hour adjustment the hour is
    // always even, so subtracting 2 only ever wraps through -2 to 22.
    for(int i=1; i<12; i++) {
        trenutna_ura = trenutna_ura-2;
        if(trenutna_ura==-1)
            trenutna_ura = 23;
        if(trenutna_ura==-2)
            trenutna_ura = 22;

        zero_ur1 = "";
        if(trenutna_ura<10)
            zero_ur1 = "0";

        gobji_labels_24_h[i] = zero_ur1+String.valueOf(trenutna_ura)+":"+"00";
    }
    int j = 11;
    // Places the oldest label (slot 11) at the left. Example at 14:20 (offset 3): "16:00" sits at
    // x = 30 and "14:00" at x = 470, near the newest point at 479.
    for(int i=0; i<12; i++) {
        mRenderer2.addXTextLabel(i*40 + training_skip*10, gobji_labels_24_h[j]);
        j=j-1;
    }

}

    /**
     * Builds the temperature dataset: the 480 points split into series at values above 9999, with
     * the count kept in stevilo_serij_temp, plus a transparent dummy series.
     */
    private XYMultipleSeriesDataset getDataset2(float[] temp3Min) {
        TextView naslov_temp = (TextView) findViewById(R.id.textView2);


        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series;

        boolean prazna_vrednost_pred;

        series = new XYSeries("temperature");

        prazna_vrednost_pred = false;
        int steje_dodane_vrednosti = 0;
        for(int i=0; i<temp3Min.length; i++) {
            // Gap handling matches the speed builders: the first missing slot of a run closes the
            // series, and a missing last slot adds a zero point at x = 479.
            if (temp3Min[i]>9999)
            { //prazna vrednost
                if (!prazna_vrednost_pred)
                {
                    dataset.addSeries(series);
                    series = new XYSeries("temperature"); // nova serija - ker je vmes razmak
                    stevilo_serij_temp = stevilo_serij_temp+1;
                }
                if((i+1)==temp3Min.length) // zadnji iterator, drugače se manjka eno vrednost
                    series.add(steje_dodane_vrednosti, 0);
                prazna_vrednost_pred = true;

                steje_dodane_vrednosti++;
            }
            else { // normalna vrednost temperature

                if(T_unit==0) {
                    // x uses i here; the counter rises on every slot, so it always equals i and
                    // points stay aligned with the gap handling.
                    series.add(i, temp3Min[i]);
                    naslov_temp.setText(getResources().getString(R.string.temperature) + "[°C]");
                }
                else if(T_unit==1) {
                    // Converts Celsius to Fahrenheit, for example 20 °C becomes 68 °F; a T_unit
                    // other than 0 or 1 adds no point and leaves the title unchanged.
                    series.add(i, temp3Min[i] * 1.8 + 32); //v Fahrenheite
                    naslov_temp.setText(getResources().getString(R.string.temperature) + "[°F]");
                }
                prazna_vrednost_pred = false;
                steje_dodane_vrednosti++;
            }
        }

        dataset.addSeries(series);

        // This dummy covers only x = 0 to 59, so it adds y = 0 to the range and the real 480-point
        // series sets the x span.
        series = new XYSeries("dummy");
        for(int i=0; i<dummy_temp.length; i++) {
            double double_dummy_temp = dummy_temp[i];
            series.add(i, double_dummy_temp);
        }
        dataset.addSeries(series);


        return dataset;
    }

    /**
     * One light-blue renderer per temperature series, then a transparent one, matching the order
     * in which getDataset2 adds series.
     */
    private XYMultipleSeriesRenderer getRenderer2() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                                    getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});

        XYSeriesRenderer r = new XYSeriesRenderer();
        // A new renderer per series except after the last, the same pattern as the speed
        // renderers.
        for(int i=0; i<stevilo_serij_temp; i++) {
            r.setColor(Color.parseColor("#00b0f0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer.addSeriesRenderer(r);
            if((stevilo_serij_temp-1)==i)
                continue;
            r = new XYSeriesRenderer();
        }

        //dummy
        XYSeriesRenderer r3 = new XYSeriesRenderer();
        r3.setColor(Color.TRANSPARENT);
        r3.setShowLegendItem(false);
        r3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r3);

        renderer.setAxesColor(Color.parseColor("#c1c1c1"));
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        return renderer;
    }
}
