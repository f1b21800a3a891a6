/*
 * Swipe to refresh calls fetchLatestDraw(true) on the latest fragment, then ends the swipe spinner
 * as soon as that call returns.
 */
package app.analysis;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class LatestRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final LatestFragment fragment;

    @Override
    public final void onRefresh() {
        fragment.fetchLatestDraw(true);
        fragment.refreshLayout.setRefreshing(false);
    }

    public LatestRefreshListener(LatestFragment fragment) {
        this.fragment = fragment;
    }
}
