// Stand-in for the Android support library's FragmentActivity, built on the platform Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Activity that hands out a support FragmentManager wrapping the platform one.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
