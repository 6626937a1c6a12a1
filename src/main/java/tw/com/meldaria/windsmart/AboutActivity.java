package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the application name and its version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
