/*
 * Robolectric tests of the chart panels and graph screens. Each test seeds the preferences, starts
 * the main screen through the Phone helper and feeds simulated sensor frames for a set number of
 * seconds with phone.run. It then inspects the achartengine GraphicalView that each panel layout
 * holds as its first child. The helpers read series, their last points and the x-axis labels, and
 * SharedPrefs reads kateri_graf, which records which GraphsActivity view was chosen. Navigation is
 * checked through the class of the next started activity, and the day-axis checks compare against
 * the current minute of the wall clock.
 */
package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GraphsTest {
    private Phone phone;

    /**
     * A fresh Phone is built per test and the settings are seeded before the main activity starts,
     * so its first lifecycle pass already sees them; settings are comma-separated key=value pairs.
     */
    private MainActivity start(String settings) {
        phone = new Phone();
        StartApp.seedSettings(phone, settings);
        return phone.startMain();
    }

    /**
     * Returns null when the layout has no child yet.
     */
    private static GraphicalView chart(Activity activity, int layout) {
        return (GraphicalView) ((LinearLayout) activity.findViewById(layout)).getChildAt(0);
    }

    /**
     * Each call consumes the next intent from the shadow's queue, so consecutive calls see
     * successive launches in order.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<XYSeries> pointSeries(GraphicalView chart) {
        List<XYSeries> series = new ArrayList<>();
        for (int i = 0; i < chart.getDataset().getSeriesCount(); i++) {
            series.add(chart.getDataset().getSeriesAt(i));
        }
        return series;
    }

    /**
     * Gaps split one line into several series with the same title, so every matching series is
     * scanned and the last point of the last non-empty one wins; the result is NaN when no such
     * series has points.
     */
    private static double lastY(GraphicalView chart, String title) {
        double y = Double.NaN;
        for (XYSeries s : pointSeries(chart)) {
            if (s.getTitle().equals(title) && s.getItemCount() > 0) y = s.getY(s.getItemCount() - 1);
        }
        return y;
    }

    @Test
    public void panelsDrawTheAggregatedReadingsAndSwipesRingThroughThem() {
        // The speed sensor at address 12 reports 6.2 for 12 seconds, and both the ten-minute peak
        // line and the last slot of the hour peaks must show it.
        MainActivity main = start("WS_add=12");
        phone.run(12, WindSensors.speed(WindSensors.SPEED, 12, false, 6.2, 20));
        assertEquals(6.2, lastY(chart(main, R.id.graph10min), "peak"), 0.001);
        assertEquals(6.2f, ((Globalni) phone.app).getSpeed1hPeak(359), 0.001);

        // Swipes form a ring: true moves from panel 1 to panel 2, false moves back, and false from
        // panel 1 wraps to panel 4. The filled dot (polna) marks the visible panel.
        Phone.swipe(main.findViewById(R.id.graf1), true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.graf2).getVisibility());
        assertEquals(R.drawable.polna, MainActivityTest.image(main, R.id.pika2));
        Phone.swipe(main.findViewById(R.id.graf2), false);
        Phone.swipe(main.findViewById(R.id.graf1), false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.graf4).getVisibility());
        assertEquals(R.drawable.polna, MainActivityTest.image(main, R.id.pika4));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.graf1).getVisibility());
    }

    @Test
    public void theChosenPanelComesBackAfterAFullScreenGraph() throws Exception {
        MainActivity main = start("");
        main.pokaziGraf4(null);
        Phone.tap(main.findViewById(R.id.graf4));
        // Robolectric doesn't move activities to the foreground by itself, so controllers are
        // paused and resumed by hand to mimic leaving and returning.
        phone.mainController.pause();
        ActivityController<? extends Activity> day = Phone.openStarted(main);
        day.pause();
        phone.mainController.resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.graf4).getVisibility());

        phone.mainController.pause();
        day.resume();
        // Swiping the day screen with true opens the ten-minute screen, and returning from there
        // must select panel 1 rather than the panel 4 chosen before.
        Phone.swipe(day.get().findViewById(R.id.baseLayout), true);
        day.pause();
        Phone.openStarted(day.get()).pause();
        phone.mainController.resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.graf1).getVisibility());
        assertEquals(R.drawable.polna, MainActivityTest.image(main, R.id.pika1));
    }

    @Test
    public void eachPanelTapOpensItsGraphScreen() {
        MainActivity main = start("");
        Phone.tap(main.findViewById(R.id.graf1));
        assertEquals(Graph10minActivity.class.getName(), started(main));
        SharedPrefs prefs = new SharedPrefs(phone);
        // Panels 2 and 3 open the same GraphsActivity and pass the view through kateri_graf: 0 for
        // the 60-minute panel and 1 for the 12-hour panel.
        main.pokaziGraf2(null);
        Phone.tap(main.findViewById(R.id.graf2));
        assertEquals(GraphsActivity.class.getName(), started(main));
        assertEquals(0, prefs.kateriGraf());
        main.pokaziGraf3(null);
        Phone.tap(main.findViewById(R.id.graf3));
        assertEquals(GraphsActivity.class.getName(), started(main));
        assertEquals(1, prefs.kateriGraf());
        main.pokaziGraf4(null);
        Phone.tap(main.findViewById(R.id.graf4));
        assertEquals(Graph24hActivity.class.getName(), started(main));
    }

    @Test
    public void tenMinuteScreenShowsChartsAndReadingsAndNavigates() throws Exception {
        // With SP_unit=1, the 5.0 m/s readings appear as 18.0 km/h (5.0 × 3.6), both current and
        // peak.
        MainActivity main = start("WS_add=12,SP_unit=1");
        phone.run(4, WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 20));
        Phone.tap(main.findViewById(R.id.graf1));
        Activity tenMin = Phone.openStarted(main).get();
        phone.run(2);

        assertTrue(chart(tenMin, R.id.graph10min) != null && chart(tenMin, R.id.smer10min) != null);
        assertEquals("18.0", StartApp.text(tenMin, R.id.currHitr));
        assertEquals("km/h", StartApp.text(tenMin, R.id.currEnota));
        assertEquals("18.0", StartApp.text(tenMin, R.id.peakHitr));

        // From the ten-minute screen, false opens the day screen and finishes this one, while true
        // opens GraphsActivity with kateri_graf 0; back starts the main screen.
        Phone.swipe(tenMin.findViewById(R.id.baseLayout), false);
        assertEquals(Graph24hActivity.class.getName(), started(tenMin));
        assertTrue(tenMin.isFinishing());
        Phone.swipe(tenMin.findViewById(R.id.baseLayout), true);
        assertEquals(GraphsActivity.class.getName(), started(tenMin));
        assertEquals(0, new SharedPrefs(phone).kateriGraf());
        tenMin.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(tenMin));

        ((Graph10minActivity) tenMin).prikaziInfo(null);
        assertEquals(tenMin.getString(R.string.graphInfo10min),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dayScreenShowsTemperatureStatisticsAndNavigates() throws Exception {
        MainActivity main = start("WS_add=12");
        // 150 seconds at 18.0 °C and then 151 at 22.0. The assertions fix current 22.0, minimum
        // 18.0, peak 22.0 and average 20.0, and expect the newest x label at the place
        // currentHourX gives.
        phone.run(150, WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 18.0));
        phone.run(151, WindSensors.speed(WindSensors.SPEED, 12, false, 5.0, 22.0));
        main.pokaziGraf4(null);
        Phone.tap(main.findViewById(R.id.graf4));
        Activity day = Phone.openStarted(main).get();
        phone.run(2);

        assertTrue(chart(day, R.id.temp24h) != null);
        assertEquals("22.0", StartApp.text(day, R.id.currTemp));
        assertEquals("18.0", StartApp.text(day, R.id.minTemp));
        assertEquals("22.0", StartApp.text(day, R.id.peakTemp));
        assertEquals("20.0", StartApp.text(day, R.id.averTemp));
        assertEquals(currentHourX(), lastLabelX(chart(day, R.id.temp24h)), 0);

        // From the day screen, false opens GraphsActivity in the 12-hour view (kateri_graf 1) and
        // true opens the ten-minute screen.
        Phone.swipe(day.findViewById(R.id.baseLayout), false);
        assertEquals(GraphsActivity.class.getName(), started(day));
        assertTrue(day.isFinishing());
        assertEquals(1, new SharedPrefs(phone).kateriGraf());
        Phone.swipe(day.findViewById(R.id.baseLayout), true);
        assertEquals(Graph10minActivity.class.getName(), started(day));
        day.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(day));
        ((Graph24hActivity) day).prikaziInfo(null);
        assertEquals(day.getString(R.string.graphInfo24h),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTenMinuteScreenRestoredBeforeTheMainScreenDrawsItsDirections() {
        // Builds the ten-minute screen directly, with no main screen ever started, and it must
        // still draw a direction chart.
        Activity tenMin = org.robolectric.Robolectric.buildActivity(Graph10minActivity.class).setup().get();
        assertTrue(chart(tenMin, R.id.smer10min) != null);
    }

    @Test
    public void twelveHourDirectionFoldsOnlyTheValidDirections() {
        // 60 seconds at 90° and then 61 silent seconds; the last 12-hour slot must still read 90,
        // so the gap slots are not folded into it.
        start("WD_add=7");
        phone.run(60, WindSensors.direction(7, false, 90));
        phone.run(61);
        assertEquals(90, ((Globalni) phone.app).getDirection12hAvg(359));
    }

    @Test
    public void graphsScreenTogglesSixtyMinutesAndTwelveHoursAndKeepsTheChoice() {
        start("");
        // With no stored kateri_graf, GraphsActivity opens in the 60-minute view.
        GraphsActivity graphs = org.robolectric.Robolectric.buildActivity(GraphsActivity.class).setup().get();
        assertEquals(View.VISIBLE, graphs.findViewById(R.id.graph_speed).getVisibility());
        assertEquals("60 min", StartApp.text(graphs, R.id.textView5));
        GraphicalView temperature = chart(graphs, R.id.graph_temp);

        // A click switches to the 12-hour view and stores 1. After 30 more seconds the temperature
        // chart has been replaced by a new view object.
        graphs.findViewById(R.id.graph_speed).performClick();
        assertEquals(View.VISIBLE, graphs.findViewById(R.id.graph_speed12).getVisibility());
        assertEquals("12 h", StartApp.text(graphs, R.id.textView5));
        assertEquals(1, new SharedPrefs(phone).kateriGraf());
        phone.run(30);
        assertNotSame(temperature, chart(graphs, R.id.graph_temp));

        // A second instance reads the stored choice and opens straight in the 12-hour view.
        GraphsActivity again = org.robolectric.Robolectric.buildActivity(GraphsActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.graph_speed).getVisibility());
        assertEquals("12 h", StartApp.text(again, R.id.textView5));
    }

    @Test
    public void beforeAnyReadingTheHourAndTemperatureChartsDrawNoZeroPast() {
        start("");
        GraphsActivity graphs = org.robolectric.Robolectric.buildActivity(GraphsActivity.class).setup().get();
        for (int layout : new int[] {R.id.graph_speed, R.id.graph_temp}) {
            for (XYSeries s : pointSeries(chart(graphs, layout))) {
                if (s.getTitle().equals("dummy")) continue;
                // Only the point that closes the last empty run lies at 0, at the end of the axis.
                assertTrue(s.getItemCount() <= 1);
            }
        }
    }

    @Test
    public void gapsSplitTheSpeedLineIntoSeriesEachWithItsRenderer() {
        MainActivity main = start("");
        Globalni globals = (Globalni) phone.app;
        // 10000 is the gap value the buffers hold after silence. Peaks 5, 5, gap, gap, 6 must
        // yield peak series of 0, 2 and 1 points, with one renderer per series.
        for (float v : new float[] {5, 5, 10000, 10000, 6}) {
            globals.addSpeed10minPeak(v);
        }
        main.hitrost10min();
        GraphicalView chart = chart(main, R.id.graph10min);
        int[] peakPoints = pointSeries(chart).stream().filter(s -> s.getTitle().equals("peak"))
                .mapToInt(XYSeries::getItemCount).toArray();
        assertTrue(java.util.Arrays.equals(new int[] {0, 2, 1}, peakPoints));
        assertEquals(chart.getDataset().getSeriesCount(), chart.getRenderer().getSeriesRendererCount());
    }

    @Test
    public void tenMinuteDirectionsAreFoldedInBlocksOfFour() {
        MainActivity main = start("");
        Globalni globals = (Globalni) phone.app;
        // Four valid directions and then four gaps, folded in blocks of four; the valid block must
        // appear as a point at x 296 with y 31.
        for (int d : new int[] {10, 20, 30, 40, 10000, 10000, 10000, 10000}) {
            globals.addDirection10minAvg(d);
        }
        main.smer10min();
        XYMultipleSeriesDataset dataset = chart(main, R.id.smer10min).getDataset();
        boolean found = false;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) {
                found |= dataset.getSeriesAt(s).getX(i) == 296 && dataset.getSeriesAt(s).getY(i) == 31;
            }
        }
        assertTrue(found);
    }

    @Test
    public void speedAxisCeilingsAndLabelsFollowTheUnit() {
        // PrikaziOs steps the axis top up: a top of 4 at unit 0 stays 4, while 4.1 goes to 8 with
        // nine labels from 0 to 8. At unit 1 a top of 5 gives 32, and a top of 1 gets half-step
        // labels. Labels are padded strings whose exact spacing the assertions fix.
        XYMultipleSeriesRenderer metres = new XYMultipleSeriesRenderer();
        PrikazYosi.PrikaziOs((byte) 0, 4f, metres);
        assertEquals(4, metres.getYAxisMax(), 0);
        XYMultipleSeriesRenderer metresMore = new XYMultipleSeriesRenderer();
        PrikazYosi.PrikaziOs((byte) 0, 4.1f, metresMore);
        assertEquals(8, metresMore.getYAxisMax(), 0);
        assertEquals("  6   ", metresMore.getYTextLabels().get(6.0));
        assertEquals(9, metresMore.getYTextLabels().size());

        XYMultipleSeriesRenderer kmh = new XYMultipleSeriesRenderer();
        PrikazYosi.PrikaziOs((byte) 1, 5f, kmh);
        assertEquals(32, kmh.getYAxisMax(), 0);
        assertEquals(" 24  ", kmh.getYTextLabels().get(24.0));

        XYMultipleSeriesRenderer halves = new XYMultipleSeriesRenderer();
        PrikazYosi.PrikaziOs((byte) 0, 1f, halves);
        assertEquals(" 0.5 ", halves.getYTextLabels().get(0.5));
    }

    @Test
    public void dayAxisLabelsStepBackTwoHoursAndWrapAtMidnight() {
        // The day panel has twelve labels two hours apart, each beginning with a two-digit hour
        // that wraps from 22 to 00.
        MainActivity main = start("");
        List<String> labels = new ArrayList<>(chart(main, R.id.graph24h).getRenderer().getXTextLabels().values());
        assertEquals(12, labels.size());
        for (int i = 1; i < labels.size(); i++) {
            int earlier = Integer.parseInt(labels.get(i - 1).substring(0, 2));
            int later = Integer.parseInt(labels.get(i).substring(0, 2));
            assertEquals((earlier + 2) % 24, later);
        }
        assertEquals(currentHourX(), lastLabelX(chart(main, R.id.graph24h)), 0);
    }

    /** Where the current hour's label belongs on the 288-slot day axis, at 12 slots an hour. */
    private static long currentHourX() {
        // Example: at minute 30 the term rounds to 6, so the newest label sits at 282, six slots
        // before the end of the axis.
        return 288 - Math.round(Calendar.getInstance().get(Calendar.MINUTE) * 0.2);
    }

    private static double lastLabelX(GraphicalView chart) {
        // Label keys are x positions, and the largest key is the newest hour.
        return java.util.Collections.max(chart.getRenderer().getXTextLabels().keySet());
    }

    /** The "UporabniskeNastavitve" preferences as the graph screens read them. */
    private static final class SharedPrefs {
        private final Phone phone;

        SharedPrefs(Phone phone) {
            this.phone = phone;
        }

        /**
         * -1 means the preference was never written.
         */
        int kateriGraf() {
            return phone.app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getInt("kateri_graf", -1);
        }
    }
}
