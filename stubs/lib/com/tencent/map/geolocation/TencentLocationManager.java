// Stand-in for the Tencent location SDK's manager: the served versions lack
// TencentLocationRequest.setAllowCache, which the app calls. This one reports the framework
// LocationManager's fix: every interval it takes the newest last-known location of the enabled
// providers (when the request forbids the cache, only a fix younger than the interval counts) and,
// for a request level above 0, the framework Geocoder's address for it. Callbacks run on the
// requesting thread's looper (the main looper when it has none).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    private static final int ERROR_UNKNOWN = 404;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, Handler> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager(context);
        return instance;
    }

    /** Starts periodic reports to the listener; 0 when started, 1 when the device has no location service. */
    public synchronized int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        if (locationManager == null) return 1;
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        updates.put(listener, handler);
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(request, listener);
                if (request.getInterval() > 0) handler.postDelayed(this, request.getInterval());
            }
        });
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Handler handler = updates.remove(listener);
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void report(TencentLocationRequest request, TencentLocationListener listener) {
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
            }
        } catch (SecurityException e) {
            listener.onLocationChanged(null, ERROR_UNKNOWN, "no location permission");
            return;
        }
        if (newest != null && !request.isAllowCache()
                && System.currentTimeMillis() - newest.getTime() > Math.max(request.getInterval(), 1000)) {
            newest = null;
        }
        if (newest == null) {
            listener.onLocationChanged(null, ERROR_UNKNOWN, "no location fix");
            return;
        }
        Address address = request.getRequestLevel() > 0 ? lookUp(newest) : null;
        listener.onLocationChanged(new Fix(newest, address), TencentLocation.ERROR_OK, "OK");
    }

    private Address lookUp(Location fix) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A fix with the administrative names of its address (null where the Geocoder gave none). */
    private static class Fix implements TencentLocation {
        private final Location fix;
        private final Address address;

        Fix(Location fix, Address address) {
            this.fix = fix;
            this.address = address;
        }

        @Override
        public String getAddress() {
            return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
        }

        @Override
        public String getProvince() {
            return address == null ? null : address.getAdminArea();
        }

        @Override
        public String getCity() {
            if (address == null) return null;
            return address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        }

        /** The framework's Geocoder knows no city codes. */
        @Override
        public String getCityCode() {
            return null;
        }

        @Override
        public String getDistrict() {
            return address == null ? null : address.getSubLocality();
        }

        @Override
        public double getLatitude() {
            return fix.getLatitude();
        }

        @Override
        public double getLongitude() {
            return fix.getLongitude();
        }
    }
}
