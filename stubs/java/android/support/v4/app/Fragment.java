// Stand-in for the Android support library's Fragment: the platform Fragment does the work.
package android.support.v4.app;

/**
 * Support fragment; everything the app uses (getActivity, getContext, isAdded, getArguments,
 * startActivityForResult, onActivityResult...) comes from the platform class.
 */
public class Fragment extends android.app.Fragment {
}
