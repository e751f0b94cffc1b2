// Stand-in for the AMap search SDK's input tips: the served jar (com.amap.api:search) asks AMap's
// search server, which can't be had. This one searches the small list of places in Places.java: a
// place matches when its name or address holds the keyword (case ignored); with cityLimit only the
// query city's places count, else that city's come first. The city matches by name, with or without
// its 市 suffix. The result reaches the listener on the main thread with code 1000 (success), or
// 1901 (invalid parameter) for an empty keyword.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {
    private static final int CODE_SUCCESS = 1000, CODE_INVALID_PARAMETER = 1901;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener target = listener;
        if (target == null) return;
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        final List<Tip> tips = new ArrayList<>();
        final int code = keyword.isEmpty() ? CODE_INVALID_PARAMETER : CODE_SUCCESS;
        if (code == CODE_SUCCESS) search(keyword.toLowerCase(Locale.ROOT), tips);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetInputtips(tips, code);
            }
        });
    }

    private void search(String keyword, List<Tip> tips) {
        String city = cityName(query.getCity());
        List<Tip> elsewhere = new ArrayList<>();
        for (String row : Places.ROWS) {
            String[] f = row.split("\\|");
            if (!f[1].toLowerCase(Locale.ROOT).contains(keyword) && !f[3].toLowerCase(Locale.ROOT).contains(keyword)) continue;
            Tip tip = new Tip(f[1], f[2], f[3], new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            if (city.isEmpty() || city.equals(f[0])) tips.add(tip);
            else if (!query.getCityLimit()) elsewhere.add(tip);
        }
        tips.addAll(elsewhere);
    }

    private static String cityName(String city) {
        String name = city == null ? "" : city.trim();
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
