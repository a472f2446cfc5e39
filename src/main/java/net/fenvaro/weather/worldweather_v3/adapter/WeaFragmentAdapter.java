/*
 * Pages one WeatherFragment for each city in SystemUtil.citys and keeps its own list of the
 * fragments it has created, indexed by page position, so it can pass events to them through the
 * IFragment interface. Update and settings notices reach only the fragments that are visible,
 * while selection notices reach every created fragment. getItemPosition always returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page, for example after the city list
 * changes.
 */
package net.fenvaro.weather.worldweather_v3.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.WeatherFragment;
import net.fenvaro.weather.worldweather_v3.adapter.callback.IFragment;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class WeaFragmentAdapter extends FragmentStatePagerAdapter {

    public WeaFragmentAdapter(FragmentManager fm) {
        super(fm);
        fs = new ArrayList<>();
    }

    /**
     * Indexed by page position; a slot stays null until that page's fragment is created, and no
     * code here removes entries.
     */
    private List<Fragment> fs = null;

    /**
     * Visible fragments are cast to IFragment, so every stored fragment must implement it.
     */
    public void notifyStartUpdate() {
        if (fs == null) return;
        for (int i = 0; i < fs.size(); i++) {
            if (fs.get(i) == null)
                continue;
            if (fs.get(i).isVisible()) {
                IFragment fragment = (IFragment) fs.get(i);
                fragment.startUpdate();
            }
        }
    }

    public void notifyUpdateAfterRefresh() {
        if (fs == null) return;
        for (int i = 0; i < fs.size(); i++) {
            if (fs.get(i) == null)
                continue;
            if (fs.get(i).isVisible()) {
                IFragment fragment = (IFragment) fs.get(i);
                fragment.endUpdate();
            }
        }
    }

    public void notifyAfterSetting() {
        if (fs == null) return;
        for (int i = 0; i < fs.size(); i++) {
            if (fs.get(i) == null)
                continue;
            if (fs.get(i).isVisible()) {
                IFragment fragment = (IFragment) fs.get(i);
                fragment.notifyAfterSetting();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Tells only the fragment on page 0 that it is selected, and does nothing if that fragment has
     * not been created yet.
     */
    public void notifyFirstSelected() {
        if (fs == null) return;
        if (fs.size() < 1)
            return;
        IFragment fragment = (IFragment) fs.get(0);
        if (fragment != null)
            fragment.onFragmentSelected();
    }

    /**
     * The fragment at position gets onFragmentSelected and every other created fragment gets
     * onFragmentUnSelected; null slots are skipped in both cases.
     */
    public void notifyFragmentSelected(int position) {
        if (fs == null) return;
        for (int i = 0; i < fs.size(); i++) {
            IFragment fragment = (IFragment) fs.get(i);
            if (i == position) {
                if (fragment == null)
                    continue;
                fragment.onFragmentSelected();
            } else {
                if (fragment == null)
                    continue;
                fragment.onFragmentUnSelected();
            }
        }
    }

    /**
     * Example: with two fragments stored and position 4, null slots are added at 2 and 3 and the
     * new fragment goes to index 4. An existing fragment is returned as it is, so a page keeps
     * reusing its earlier fragment even after a POSITION_NONE rebuild.
     */
    @Override
    public Fragment getItem(int position) {
        if (position >= fs.size()) {
            // A position that skips ahead leaves empty slots before it, filled when asked for.
            while (fs.size() < position)
                fs.add(null);
            fs.add(WeatherFragment.get(position));
        } else {
            if (fs.get(position) == null)
                fs.set(position, WeatherFragment.get(position));
        }
        return fs.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the shared city list at the time of the call, so the adapter must
        // be notified after that list changes.
        return SystemUtil.citys == null ? 0 : SystemUtil.citys.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
