/*
 * Shows a 24-hour temperature chart with current, minimum, peak and average readings, all read
 * from the Globalni application object, which holds 288 slots each of averaged, maximum and
 * minimum temperature. onCreate reads unit settings from shared preferences and starts two
 * self-reposting loops on the one mHandler: izpisMeritev refreshes the text readouts every second,
 * and izris24h rebuilds the whole chart every half second. Each rebuild creates a dataset, then a
 * renderer sized to the number of series that dataset produced, then applies styling, in that
 * order. Very large sample values mark missing data and split the plotted line into separate
 * series. Both loops run until onDestroy removes them; swipes and the back key open other screens.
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

public class Graph24hActivity  extends Activity {
    /**
     * Shared preferences file holding the unit settings, the display option and the graph choice
     * written on a right swipe.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Number of temperature series built by getDataset24h; getRenderer24h adds one renderer per
     * series, so temp24h resets it to 1 before each dataset build and reads it only afterwards.
     */
    private int stevilo_serij_temp=1;

    /**
     * Holds 288 zeros (the Java default), plotted as a transparent series at x 0 to 287 so the
     * chart covers every slot even when temperature series are split or short.
     */
    float[] dummy24h=new float[288];

    /**
     * Shared by both loops; it is created in onCreate before either loop first posts to it.
     */
    Handler mHandler;
    private XYMultipleSeriesDataset mDataset24hs,mDataset24h;
    private XYMultipleSeriesRenderer mRenderer24hs,mRenderer24h;
    private GraphicalView mChartView24hs;
    private GraphicalView mChartView24h;
    /**
     * T_unit 0 means Celsius; the readouts label any other value °F, while numeric conversion is
     * done only for value 1.
     */
    private byte kajPrikazem, SP_unit, T_unit;
    private short WS_add, WD_add;
    private boolean vrsta_senzorja;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy has to wrap the context here, before any layout is inflated, so that it can
        // apply the configured fonts to the views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)    {
        super.onCreate(savedInstanceState);
        // The default font is set before setContentView so that the inflated text views pick it
        // up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_graph24h);
        LinearLayout layout = (LinearLayout) findViewById(R.id.baseLayout);
        // Swiping right opens the 12h graph and swiping left opens the 10min graph, each with a
        // matching slide animation; this screen finishes so that its timers stop.
        layout.setOnTouchListener(new OnSwipeTouchListener(Graph24hActivity.this) {
            public void onSwipeRight() {
                // commit writes synchronously, so the value is stored before the next screen is
                // started.
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putInt("kateri_graf", 1).commit();
                Intent myIntent = new Intent(Graph24hActivity.this, GraphsActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.animr_in, R.anim.animr_out);
                finish();
            }
            public void onSwipeLeft() {
                Intent myIntent = new Intent(Graph24hActivity.this, Graph10minActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.animl_in, R.anim.animl_out);
                finish();
            }
        });

        // These settings are read once; only T_unit is read again in onResume.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SP_unit = (byte) sharedPreferences.getInt("SP_unit", 0);
        T_unit = (byte) sharedPreferences.getInt("T_unit", 0);
        WS_add = (short) sharedPreferences.getInt("WS_add", 0);
        WD_add = (short) sharedPreferences.getInt("WD_add", 0);
        vrsta_senzorja = sharedPreferences.getBoolean("vrsta_senzorja", false);
        kajPrikazem=(byte)sharedPreferences.getInt("kajPrikazem",0);

        mHandler = new Handler();
        // Runs the readout update once right away, then every second; this must come after
        // setContentView because it looks up views, and after mHandler is created because it posts
        // to it.
        startRepeatingTask();

        // Draws the chart at once, then rebuilds it every 500 ms.
        izrisujgrafe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With the default of true the screen is kept on while this screen is visible; false
        // clears the flag.
        boolean DispAutoOff=sharedPreferences.getBoolean("DispAutoOff", true);
        if (!DispAutoOff)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Reread so that a unit change made elsewhere shows on return; the readouts are refreshed
        // at once, and the chart follows on its next 500 ms rebuild.
        T_unit = (byte) sharedPreferences.getInt("T_unit", 0);
        prikazCurr();
        prikazPeakAver();
    }


    @Override
    protected void onPause()
    {
        Globalni GV = ((Globalni)getApplicationContext());
        GV.setKateriFullScreen((byte)3);
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {
        // Both loops keep running while the screen is paused and stop only here; without these
        // calls the handler would keep calling into a destroyed activity.
        super.onDestroy();
        stopRepeatingTask();
        nehajrisati();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so this screen is not finished here;
        // MainActivity is started on top of it.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Reposts itself after each run, giving a one-second loop that only removeCallbacks ends.
     */
    Runnable izpisMeritev = new Runnable()
    {
        @Override
        public void run() {
            prikazCurr();
            prikazPeakAver();
            mHandler.postDelayed(izpisMeritev, 1000);
        }
    };

    void startRepeatingTask()
    {
        // The first run happens synchronously on the caller's thread; later runs come from the
        // handler.
        izpisMeritev.run();
    }

    void stopRepeatingTask()
    {
        mHandler.removeCallbacks(izpisMeritev);
    }

    /**
     * Scans all 288 slots, using only those whose average is below 10000. It sums the averages (in
     * °F when T_unit is 1) and counts them, and tracks the lowest minimum and highest maximum in
     * Celsius, converting those two after the loop. If T_unit is neither 0 nor 1 the count stays 0
     * and dashes are shown. The minimum and maximum are filtered by the average slot, not by their
     * own values.
     */
    void prikazPeakAver()
    {
        Globalni GV = ((Globalni)getApplicationContext());

        TextView minEnota = (TextView) findViewById(R.id.minEnota);
        TextView peakEnota = (TextView) findViewById(R.id.peakEnota);
        TextView averEnota = (TextView) findViewById(R.id.averEnota);

        if (T_unit==0)
        {
            minEnota.setText("°C");
            peakEnota.setText("°C");
            averEnota.setText("°C");
        }
        else
        {
            minEnota.setText("°F");
            peakEnota.setText("°F");
            averEnota.setText("°F");
        }

        TextView minTemp = (TextView) findViewById(R.id.minTemp);
        TextView peakTemp = (TextView) findViewById(R.id.peakTemp);
        TextView averTemp = (TextView) findViewById(R.id.averTemp);

        float minT = 100;
        float maxT = -100;
        float avgT = 0;
        int stevec=0;

        for (int i = 0; i<288; i++)
        {
            if (GV.getTemperature24hAvg(i)<10000)
            {
                switch (T_unit) {
                    case 0:
                        avgT=avgT+GV.getTemperature24hAvg(i);
                        stevec++;
                        break;
                    case 1:
                        avgT=(float)(avgT+(GV.getTemperature24hAvg(i)*1.8+32));
                        stevec++;
                        break;
                }

                if (GV.getTemperature24hMax(i) > maxT)
                {
                    maxT = GV.getTemperature24hMax(i);
                }

                if (GV.getTemperature24hMin(i) < minT)
                {
                    minT = GV.getTemperature24hMin(i);
                }
            }
        }
        if (T_unit==1)
        {
            minT=(float)(minT*1.8+32);
            maxT=(float)(maxT*1.8+32);
        }


        if (stevec>0)
        {
            // Rounds to the nearest half degree, e.g. 20.3 gives round(40.6) = 41, then 41 / 2 =
            // 20.5; the average is the sum over the count, e.g. 41.0 over 2 slots gives 20.5.
            minT = Math.round(minT * 2.0f) / 2.0f;
            // String.format follows the default locale, so a comma decimal such as "20,5" is
            // turned into "20.5".
            String minTS = String.format("%.1f", minT).replace(',', '.');
            maxT = Math.round(maxT * 2.0f) / 2.0f;
            String maxTS = String.format("%.1f", maxT).replace(',', '.');
            avgT = Math.round((avgT/stevec) * 2.0f) / 2.0f;
            String avgTS = String.format("%.1f", avgT).replace(',', '.');
            minTemp.setText(minTS);
            peakTemp.setText(maxTS);
            averTemp.setText(avgTS);
        }
        else
        {
            minTemp.setText("-/- ");
            peakTemp.setText("-/- ");
            averTemp.setText("-/- ");
        }
    }

    /**
     * Parses the current reading; any parse failure, including a null string, leaves the 10000
     * marker, and the view then shows dashes. The parsed value is shown as is; only the unit label
     * follows T_unit.
     */
    void prikazCurr()
    {
        Globalni GV = ((Globalni)getApplicationContext());

        String vrednostsens = GV.getCurrTemp();

        float currTfloat=10000;

        try {
            currTfloat = Float.parseFloat(vrednostsens);
        } catch (Exception P) {}
        // Half-degree rounding, e.g. 21.26 gives round(42.52) = 43, then 43 / 2 = 21.5.
        currTfloat = Math.round(currTfloat * 2.0f) / 2.0f;
        String currT = String.valueOf(currTfloat).replace(',', '.');

        TextView trenT = (TextView) findViewById(R.id.currTemp);
        TextView trenE = (TextView) findViewById(R.id.currEnota);

        if (currT.length()>1 && !(currTfloat==10000))
        {
            trenT.setText(String.valueOf(currT));
        }
        else
        {
            trenT.setText("-/- ");
        }

        if (T_unit==0)
        {
            trenE.setText("°C");
        }
        else
        {
            trenE.setText("°F");
        }
    }

    /**
     * Builds 12 hour labels two hours apart, counting back from the current hour, and places them
     * from oldest on the left to newest on the right. For example, at 14:30 the labels run 14, 12,
     * … 0, 22, 20, 18, 16; "16:00" goes at x 18 and "14:00" at x 282.
     */
    void labele24h()
    {
        Calendar c = Calendar.getInstance();
        int uura = c.get(Calendar.HOUR_OF_DAY);

        c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);

        String[] labeluure = new String[12];

        // Converts minutes into x units at 12 units per 60 minutes, rounded. For example, at
        // minute 30 the offset is 6, so the first label sits at x 18.
        int odmik= (int)(Math.round(minute*0.2));


        // Zero-pads single-digit hours, e.g. 9 becomes "09:00".
        if (uura<10)
        {
            labeluure[0] = "0"+String.valueOf(uura);
            labeluure[0] = labeluure[0] + ":00";
        }
        else
        {
            labeluure[0] = String.valueOf(uura);
            labeluure[0] = labeluure[0] + ":00";
        }


        //Dodaj labelo za x os
        for (int j=1;j<12;j++)
        {
            // Stepping back 2 from hour 1 gives -1 and from hour 0 gives -2; these wrap to 23 and
            // 22, the only two values a two-hour step below zero can reach.
            uura=uura-2;
            if (uura==(-1))
            {
                uura=23;
            }
            if (uura==(-2))
            {
                uura=22;
            }
            if (uura<10)
            {
                labeluure[j] = "0"+String.valueOf(uura);
                labeluure[j] = labeluure[j] + ":00";
            }
            else
            {
                labeluure[j] = String.valueOf(uura);
                labeluure[j] = labeluure[j] + ":00";
            }
        }

        int k=11;
        for (int i=0;i<12;i++)
        {
            // Labels sit 24 x units apart, which is two hours at 12 units per hour, shifted left
            // by the minutes past the hour so that each one lands on its full hour.
            mRenderer24h.addXTextLabel(24+i*24-odmik, labeluure[k]);
            k--;
        }
    }

    /**
     * Must run after getRenderer24h, since it changes the renderer that call created. The y-axis
     * maximum is the largest valid average times 1.1, e.g. 25 gives 27.5, or 27.5 × 1.8 + 32 =
     * 81.5 in °F. If no valid average reaches 1, including all missing or all negative, 10 is
     * used, giving 11.
     */
    private void setRendererStyling24h() {
        mRenderer24h.setBackgroundColor(Color.argb(0, 255, 0, 0));
        mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer24h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer24h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer24h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));

        mRenderer24h.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graphH_margin_right)});


        mRenderer24h.setShowGridX(true);
        mRenderer24h.setGridColor(Color.argb(100, 123, 123, 123));
        mRenderer24h.setZoomButtonsVisible(false);
        mRenderer24h.setPanEnabled(false,false);
        mRenderer24h.setZoomEnabled(false,false);
        mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
        // Zero automatic x labels, so only the custom text labels from labele24h appear.
        mRenderer24h.setXLabels(0);
        mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

        mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer24h.setXLabelsAlign(Paint.Align.LEFT);

        mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer24h.setXLabelsAngle(-45);

        Globalni GV = ((Globalni)getApplicationContext());


        float maxT = 0;
        for (int i = 0; i<288; i++)
        {
            if (GV.getTemperature24hAvg(i)<10000)
            {
                if (GV.getTemperature24hAvg(i)>maxT)
                {
                    maxT=GV.getTemperature24hAvg(i);
                }
            }
        }
        if (maxT<1){maxT=10;}
        switch (T_unit) {
            case 0:
                mRenderer24h.setYAxisMax(maxT * 1.1);
                break;
            case 1:
                mRenderer24h.setYAxisMax((maxT * 1.1)*1.8+32);
                break;
        }

        labele24h();


        mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer24h.setShowCustomTextGrid(true);
        mRenderer24h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));

        mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));

        mRenderer24h.setYLabels(10);

        mRenderer24h.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }

    /**
     * Plots each valid average at x = i, so gaps keep their position. The first missing slot after
     * data closes the current series and opens a new one, and the counter goes up by one. For
     * example, valid, valid, missing, missing, valid gives series {0, 1} and {4} with a count of
     * 2. A missing slot at index 0 closes the still-empty first series.
     */
    private XYMultipleSeriesDataset getDataset24h(float[] avg)
    {
        XYMultipleSeriesDataset dataset24h = new XYMultipleSeriesDataset();


        XYSeries series24 = new XYSeries("temperature");

        boolean vmes_napake=false;
        int j=0;
        for (int i=0; i<avg.length;i++)
        {
            if (avg[i]>9999)
            {
                if (!vmes_napake)
                {
                    dataset24h.addSeries(series24);
                    series24 = new XYSeries("temperature");
                    stevilo_serij_temp=stevilo_serij_temp+1;
                }
                if (i+1==avg.length)
                {
                    // j is incremented once per slot, so here it equals i, and the point falls at
                    // x 287.
                    series24.add(j, 0); //Če je napaka v zadnjih meritvah onda se mora dodati še en point pri 0, drugače series ne bo imela nobenega point-a (index out of range)
                }

                vmes_napake=true;
                j++;
            }
            else
            {
                switch (T_unit) {
                    case 0:
                        series24.add(i, avg[i]);
                        break;
                    case 1:
                        series24.add(i, (avg[i] * 1.8) + 32);
                        break;
                }

                j++;
                vmes_napake=false;
            }
        }
        // The series still open after the loop is added last, so the number of temperature series
        // equals stevilo_serij_temp.
        dataset24h.addSeries(series24);


        /*Dataset za FS 24h ima še dummy serijo z ničlami*/
        XYSeries seriesDUMMY = new XYSeries("dummy");

        for (int i=0; i<dummy24h.length;i++)
        {
            seriesDUMMY.add(i, dummy24h[i]);
        }
        dataset24h.addSeries(seriesDUMMY);


        return dataset24h;
    }

    /**
     * achartengine pairs renderer n with series n, so this adds one blue renderer per temperature
     * series, in the same order, and then the transparent one. That last renderer matches the
     * dummy series, which getDataset24h adds last.
     */
    private XYMultipleSeriesRenderer getRenderer24h()
    {
        XYMultipleSeriesRenderer renderer1 = new XYMultipleSeriesRenderer();
        renderer1.setMargins(new int[]{getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)});


        XYSeriesRenderer renderer = new XYSeriesRenderer();

        for (int q=0;q<stevilo_serij_temp;q++)
        {
            renderer.setColor(Color.parseColor("#00b0f0"));
            renderer.setShowLegendItem(false);
            renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            renderer1.addSeriesRenderer(renderer);
            // A new renderer is created after every addition except the last, so each series gets
            // its own renderer object.
            if (stevilo_serij_temp-1!=q) {
                renderer = new XYSeriesRenderer();
            }
        }

        XYSeriesRenderer rendererDUMMY = new XYSeriesRenderer();
        rendererDUMMY.setColor(Color.TRANSPARENT); //Da se ne vidi crta od dummy seriesa
        rendererDUMMY.setShowLegendItem(false);
        rendererDUMMY.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer1.addSeriesRenderer(rendererDUMMY);


        renderer1.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer1.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer1.setMarginsColor(Color.argb(0, 255, 0, 0));
        renderer1.setYAxisAlign(Paint.Align.LEFT, 0);

        return renderer1;
    }



    /**
     * The steps must run in this order: the dataset sets the series count, the renderer reads it,
     * and styling changes that renderer. Each run replaces the chart view in the layout with a
     * newly built one.
     */
    void temp24h() {
        Globalni GV = ((Globalni)getApplicationContext());

        float[] temp24h = new float[288];
        for (int i = 0; i < temp24h.length; i++) {
            temp24h[i] = GV.getTemperature24hAvg(i);
        }

        stevilo_serij_temp = 1;

        mDataset24h = getDataset24h(temp24h);
        mRenderer24h = getRenderer24h();

        setRendererStyling24h();

        LinearLayout layout = (LinearLayout) findViewById(R.id.temp24h);
        layout.removeAllViews();
        layout.refreshDrawableState();

        // Cubic line chart with smoothness 0.5.
        mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, .5f);

        mRenderer24h.setSelectableBuffer(100);

        layout.removeAllViews();
        layout.addView(mChartView24h);
        // The layout now holds the view, so the field reference is dropped.
        mChartView24h = null;
    }

    /**
     * Rebuilds the chart from Globalni every 500 ms until nehajrisati removes it.
     */
    Runnable izris24h = new Runnable() {
        @Override
        public void run() {
            temp24h();
            mHandler.postDelayed(izris24h, 500);
        }
    };


    void izrisujgrafe()
    {
        izris24h.run();
    }

    void nehajrisati()
    {
        mHandler.removeCallbacks(izris24h);
    }

    /**
     * Public with a single View parameter, which is the signature Android requires for a handler
     * named in a layout's onClick attribute.
     */
    public void prikaziInfo(View view)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(this.getResources().getString(R.string.graphInfoTemp));
        alertDialog.setMessage(this.getResources().getString(R.string.graphInfo24h));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
