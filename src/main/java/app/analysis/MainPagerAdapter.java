package app.analysis;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import net.wingchan.sadailylotto.R;

/**
 * Five tabs, titled from TAB_TITLES. fragmentCache holds the fragment currently created for each
 * position.
 */
public class MainPagerAdapter extends b.m.b.j0 {

    public static final int[] TAB_TITLES = {R.string.tab_latest, R.string.tab_history, R.string.tab_analysis, R.string.tab_stat, R.string.tab_draw};

    public static final int TAB_COUNT = TAB_TITLES.length;

    public final Context context;

    public final SparseArray<b.m.b.m> fragmentCache;

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The entry is removed first so the cache only holds fragments that are still live.
        this.fragmentCache.remove(position);
        super.a(container, position, object);
    }

    @Override
    public b.m.b.m h(int position) {
        if (position == 0) {
            return new LatestFragment();
        }
        if (position == 1) {
            return new HistoryFragment();
        }
        if (position == 2) {
            b.m.b.m hotcoolFragment = new AnalysisFragment();
            Bundle bundle = new Bundle();
            bundle.putString("currentTag", "hotcool");
            hotcoolFragment.E0(bundle);
            return hotcoolFragment;
        } else if (position == 3) {
            b.m.b.m fragment = new StatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("currentTag", "10");
            fragment.E0(bundle);
            return fragment;
        } else if (position != 4) {
            return new LatestFragment();
        } else {
            return new DrawFragment();
        }
    }

    @Override
    public int c() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence d(int position) {
        return this.context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public Object e(ViewGroup container, int position) {
        b.m.b.m fragment = (b.m.b.m) super.e(container, position);
        this.fragmentCache.put(position, fragment);
        return fragment;
    }

    public MainPagerAdapter(Context context, b.m.b.c0 fm) {
        super(fm, 1);
        this.context = context;
        this.fragmentCache = new SparseArray<>();
    }
}
