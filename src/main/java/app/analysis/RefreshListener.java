package app.analysis;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HotCoolFragment fragment;

    @Override
    public final void onRefresh() {
        HotCoolFragment fragment = this.fragment;
        fragment.refresh(true);
        fragment.swipeRefresh.setRefreshing(false);
    }

    public RefreshListener(HotCoolFragment tapFragment) {
        this.fragment = tapFragment;
    }
}
