package tw.com.meldaria.windsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithNoDataReadoutsAndAChartInEachPanel() {
        Phone phone = new Phone();
        MainActivity main = phone.startMain();

        assertEquals("-/-", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        for (int panel : new int[] {R.id.graph10min, R.id.graph1h, R.id.graph12h, R.id.graph24h}) {
            LinearLayout layout = main.findViewById(panel);
            assertTrue(layout.getChildAt(0) instanceof GraphicalView);
        }
    }
}
