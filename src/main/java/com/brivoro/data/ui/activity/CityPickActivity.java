/*
 * Opens the CityPicker library's picker and posts the chosen city name as a plain, non-sticky
 * String event on EventBus, then finishes. The hot-city row comes from the shared
 * CityPickData.cityList, or from five fixed entries when that list is empty. A pick whose code is
 * not yet in that list is inserted at its front, so recent picks lead the hot row next time.
 * Cancel posts an empty String and finishes. A locate request is answered after three seconds from
 * the location UserManager already holds, with a fixed fallback when there is none.
 */
package com.brivoro.data.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brivoro.data.R;
import com.brivoro.data.context.UserManager;
import com.brivoro.data.data.CityPickData;
import com.tencent.map.geolocation.TencentLocation;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityPickActivity extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the theme and onCreate reads it back.
     */
    private static final String KEY = "current_theme";

    private List<HotCity> hotCities;

    private int theme;
    private int anim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied only on recreation; theme is never assigned elsewhere, so a first
        // save stores 0 and a restore of 0 falls back to DefaultCityPickerTheme.
        if (savedInstanceState != null) {
            //restore theme
            theme = savedInstanceState.getInt(KEY);
            setTheme(theme > 0 ? theme : R.style.DefaultCityPickerTheme);
        }

        hotCities = new ArrayList<>();

        // With 9 saved cities the first 6 are shown; with exactly 6 or fewer, the else branch
        // copies all of them.
        if (CityPickData.cityList.isEmpty()){
            hotCities.add(new HotCity("北京", "北京", "101010100"));
            hotCities.add(new HotCity("上海", "上海", "101020100"));
            hotCities.add(new HotCity("广州", "广东", "101280101"));
            hotCities.add(new HotCity("深圳", "广东", "101280601"));
            hotCities.add(new HotCity("杭州", "浙江", "101210101"));
        }else if(CityPickData.cityList.size() > 6){
            for (int i=0;i<6; i++){
                hotCities.add(CityPickData.cityList.get(i));
            }
        }else {
            for (int i=0;i<CityPickData.cityList.size(); i++){
                hotCities.add(CityPickData.cityList.get(i));
            }
        }

        CityPicker.from(CityPickActivity.this)
                .enableAnimation(true)
                .setAnimationStyle(R.style.CustomAnim)
                .setLocatedCity(null)
                .setHotCities(hotCities)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        String city = new String(data.getName());
                        // Subscribers must listen for String events, and only those registered at
                        // this moment receive it because post is not sticky.
                        EventBus.getDefault().post(city);
                        boolean flag = false;
                        // Duplicates are found by city code, not by name.
                        for (HotCity city1 : CityPickData.cityList) {
                            if (data.getCode().equals(city1.getCode())) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            // Inserting at index 0 keeps the list ordered newest first, which is
                            // the order the hot row reads from.
                            CityPickData.cityList.add(0, new HotCity(data.getName(), data.getProvince(), data.getCode()));
                        }
                        CityPickActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), "取消选择", Toast.LENGTH_SHORT).show();
                        String cancel = new String("");
                        // The empty String lets String subscribers receive a cancel as well as a
                        // pick.
                        EventBus.getDefault().post(cancel);
                        CityPickActivity.this.finish();
                    }

                    @Override
                    public void onLocate() {
                        //延迟后使用已获取的定位信息，无定位时默认北京
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TencentLocation location = UserManager.Companion.getLocation();
                                // Each field falls back separately only when the whole location is
                                // null.
                                String province = location == null ? "北京" : location.getProvince();
                                String city = location != null ? location.getCity() : "北京";
                                String code = location == null ? "101010100" : location.getCityCode();
                                // A new CityPicker.from call reaches the picker for this activity
                                // to deliver the located city.
                                CityPicker.from(CityPickActivity.this).locateComplete(new LocatedCity(city, province, code), 132);
                            }
                        }, 3000);
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY, theme);
    }


}
