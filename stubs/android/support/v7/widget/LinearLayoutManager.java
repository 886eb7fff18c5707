// Stand-in for the Android support library's LinearLayoutManager
// (android.support.v7.widget.LinearLayoutManager): a RecyclerView given one lays its rows out in a
// vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
