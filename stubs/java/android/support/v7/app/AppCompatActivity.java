// Stand-in for the Android support library's AppCompatActivity (appcompat-v7).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity; the real class adds the support action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
