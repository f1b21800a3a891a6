/*
 * Supplies the five tabs of a view pager: titles from TAB_TITLES and a new fragment per position.
 * Positions 2 and 3 receive a "currentTag" argument. instantiateItem records each fragment the
 * pager holds in fragmentCache by position, and destroyItem removes it again, so the cache mirrors
 * the live pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package app.analysis;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.wingchan.sadailylotto.R;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final int[] TAB_TITLES = {R.string.tab_latest, R.string.tab_history, R.string.tab_analysis, R.string.tab_stat, R.string.tab_draw};

    /**
     * Tied to the title array length, so getPageTitle indexes stay within 0 to 4 for every
     * position the pager asks for.
     */
    public static final int TAB_COUNT = TAB_TITLES.length;

    public final Context context;

    public final SparseArray<Fragment> fragmentCache;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass destroys the fragment, so the cache never
        // keeps a fragment that is being torn down.
        this.fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LatestFragment();
        }
        if (position == 1) {
            return new HistoryFragment();
        }
        if (position == 2) {
            Fragment hotcoolFragment = new HotCoolFragment();
            Bundle bundle = new Bundle();
            bundle.putString("currentTag", "hotcool");
            hotcoolFragment.setArguments(bundle);
            return hotcoolFragment;
        } else if (position == 3) {
            Fragment fragment = new NumberAnalysisFragment();
            Bundle bundle = new Bundle();
            bundle.putString("currentTag", "10");
            fragment.setArguments(bundle);
            return fragment;
        } else if (position != 4) {
            return new LatestFragment();
        } else {
            return new DrawFragment();
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass can return a restored fragment without calling getItem, so caching here
        // also covers fragments recreated from saved state.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragmentCache.put(position, fragment);
        return fragment;
    }

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.fragmentCache = new SparseArray<>();
    }
}
