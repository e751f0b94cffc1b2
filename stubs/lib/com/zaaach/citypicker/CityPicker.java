// Stand-in for CityPicker 2.0's CityPicker: the library is not served by any registry.
// Builds and shows the city list dialog (CityPickerDialogFragment); locateComplete() updates a shown one.
package com.zaaach.citypicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.List;

public class CityPicker {
    static final String TAG = "CityPicker";
    private final FragmentManager fragmentManager;
    private boolean enableAnim;
    private int animStyle;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities;
    private OnPickListener onPickListener;

    private CityPicker(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        enableAnim = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        animStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity location) {
        locatedCity = location;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> data) {
        hotCities = data;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        onPickListener = listener;
        return this;
    }

    public void show() {
        Fragment old = fragmentManager.findFragmentByTag(TAG);
        if (old != null) fragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss();
        CityPickerDialogFragment dialog = new CityPickerDialogFragment();
        dialog.setUp(locatedCity, hotCities, enableAnim ? animStyle : 0, onPickListener);
        dialog.show(fragmentManager, TAG);
    }

    /** Hands the location (state: LocateState.SUCCESS or FAILURE) to the picker on screen. */
    public void locateComplete(LocatedCity location, int state) {
        Fragment shown = fragmentManager.findFragmentByTag(TAG);
        if (shown instanceof CityPickerDialogFragment) ((CityPickerDialogFragment) shown).locationChanged(location, state);
    }
}
