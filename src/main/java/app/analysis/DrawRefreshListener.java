/*
 * Swipe to refresh calls resetBalls on the draw fragment and then ends the swipe spinner as soon
 * as that call returns.
 */
package app.analysis;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DrawRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final DrawFragment fragment;

    @Override
    public final void onRefresh() {
        fragment.resetBalls();
        fragment.refreshLayout.setRefreshing(false);
    }

    public DrawRefreshListener(DrawFragment fragment) {
        this.fragment = fragment;
    }
}
