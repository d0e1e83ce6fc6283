// Stand-in for the Android support library's PagerAdapter: supplies the pages of a ViewPager.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page for the position to the container and returns the object standing for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Removes the page from the container; by default the object is taken to be the page view.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        // FlycoDialog's Android support library throws UnsupportedOperationException here unless
        // overridden; this stub removes the view instead.
        container.removeView((View) object);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
