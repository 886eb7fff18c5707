// Stand-in for the Android support library's PagerAdapter (android.support.v4.view.PagerAdapter):
// gives a ViewPager its pages. A page is any object; isViewFromObject tells which child view of
// the pager shows it.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    // Makes the page at a position and adds its view to the container.
    public abstract Object instantiateItem(ViewGroup container, int position);

    // Takes the page at a position out of the container.
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    // Called after a run of instantiateItem/destroyItem calls.
    public void finishUpdate(ViewGroup container) {
    }
}
