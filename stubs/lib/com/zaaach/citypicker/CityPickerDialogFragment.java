// Stand-in for CityPicker 2.0's CityPickerDialogFragment: the library is not served by any registry.
// A full-screen list of cities built in code: a search box, the located city, the hot cities and every city
// of a small built-in list (the municipalities and provincial capitals, with their weather-service codes).
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    /**
     * The library's picker lists several hundred cities from its bundled database, grouped under a
     * letter index bar; this stub offers only these 32.
     */
    private static final String[] CITIES = {
            "北京,北京,101010100", "上海,上海,101020100", "天津,天津,101030100", "重庆,重庆,101040100",
            "哈尔滨,黑龙江,101050101", "长春,吉林,101060101", "沈阳,辽宁,101070101", "呼和浩特,内蒙古,101080101",
            "石家庄,河北,101090101", "太原,山西,101100101", "西安,陕西,101110101", "济南,山东,101120101",
            "乌鲁木齐,新疆,101130101", "拉萨,西藏,101140101", "西宁,青海,101150101", "兰州,甘肃,101160101",
            "银川,宁夏,101170101", "郑州,河南,101180101", "南京,江苏,101190101", "武汉,湖北,101200101",
            "杭州,浙江,101210101", "合肥,安徽,101220101", "福州,福建,101230101", "南昌,江西,101240101",
            "长沙,湖南,101250101", "贵阳,贵州,101260101", "成都,四川,101270101", "广州,广东,101280101",
            "深圳,广东,101280601", "昆明,云南,101290101", "南宁,广西,101300101", "海口,海南,101310101"};

    private LocatedCity locatedCity;
    private int locateState = LocateState.LOCATING;
    private List<HotCity> hotCities;
    private int animStyle;
    private OnPickListener listener;
    private final List<City> allCities = new ArrayList<>();
    private final List<City> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView locationView;

    void setUp(LocatedCity located, List<HotCity> hot, int anim, OnPickListener onPickListener) {
        locatedCity = located;
        locateState = located == null ? LocateState.LOCATING : LocateState.SUCCESS;
        hotCities = hot;
        animStyle = anim;
        listener = onPickListener;
        for (String row : CITIES) {
            String[] f = row.split(",");
            allCities.add(new City(f[0], f[1], f[2]));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        EditText search = new EditText(getContext());
        search.setHint("输入城市名");
        search.setSingleLine();
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        bar.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView cancel = row("取消", pad);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
        bar.addView(cancel);
        root.addView(bar);

        locationView = row("", pad);
        locationView.setOnClickListener(v -> {
            if (locateState == LocateState.SUCCESS && locatedCity != null) pick(0, locatedCity);
            else if (locateState == LocateState.FAILURE) startLocating();
        });
        root.addView(locationView);
        if (hotCities != null && !hotCities.isEmpty()) {
            LinearLayout hot = new LinearLayout(getContext());
            for (int i = 0; i < hotCities.size(); i++) {
                final int position = i;
                TextView cityView = row(hotCities.get(i).getName(), pad);
                cityView.setOnClickListener(v -> pick(position, hotCities.get(position)));
                hot.addView(cityView);
            }
            root.addView(hot);
        }

        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(position, shown.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        filter("");
        showLocation();
        if (locateState == LocateState.LOCATING) startLocating();
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (animStyle != 0) window.setWindowAnimations(animStyle);
    }

    private TextView row(String text, int pad) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private void filter(String query) {
        shown.clear();
        List<String> names = new ArrayList<>();
        for (City city : allCities) {
            // This matches the query against the city or province name, while the library's search
            // matches the city name or its pinyin, so a pinyin query finds nothing here.
            if (query.isEmpty() || city.getName().contains(query) || city.getProvince().contains(query)) {
                shown.add(city);
                names.add(city.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }

    private void startLocating() {
        locateState = LocateState.LOCATING;
        showLocation();
        if (listener != null) listener.onLocate();
    }

    void locationChanged(LocatedCity location, int state) {
        locatedCity = location;
        locateState = state;
        showLocation();
    }

    private void showLocation() {
        if (locationView == null) return;
        locationView.setText(locateState == LocateState.LOCATING ? "当前定位：正在定位…"
                : locateState == LocateState.SUCCESS && locatedCity != null ? "当前定位：" + locatedCity.getName()
                : "当前定位：定位失败，点击重试");
    }

    private void pick(int position, City city) {
        dismiss();
        if (listener != null) listener.onPick(position, city);
    }
}
