package app.analysis;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListenerFactory implements SwipeRefreshLayout.OnRefreshListener {
    public final LatestFragment fragment;

    @Override
    public final void onRefresh() {
        LatestFragment fragment = this.fragment;
        fragment.fetchLatestDraw(true);
        fragment.refreshLayout.setRefreshing(false);
    }

    public RefreshListenerFactory(LatestFragment latestFragment) {
        this.fragment = latestFragment;
    }
}
