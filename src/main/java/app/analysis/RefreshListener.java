/*
 * Pull-to-refresh handler for HotCoolFragment that calls refresh(true) and then hides the swipe
 * spinner right away.
 */
package app.analysis;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HotCoolFragment fragment;

    @Override
    public final void onRefresh() {
        fragment.refresh(true);
        fragment.swipeRefresh.setRefreshing(false);
    }

    public RefreshListener(HotCoolFragment fragment) {
        this.fragment = fragment;
    }
}
