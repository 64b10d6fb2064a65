// Stand-in for the appcompat LinearLayoutManager (not served): the vertical list's position query.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return view == null ? RecyclerView.NO_POSITION : view.firstVisiblePosition();
    }
}
