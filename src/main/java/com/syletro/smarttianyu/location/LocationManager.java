/*
 * Tracks the device position and a current city, shared through one lazily created instance. After
 * start, startLocating registers with each enabled platform provider and replays its last known
 * fix. Every fix goes through onLocationChanged, which stores the coordinates, reverse-geocodes a
 * city only while no picked city is saved, and notifies each callback. setCity saves a pick that
 * the constructor reloads, while a geocoded city lives in memory only.
 */
package com.syletro.smarttianyu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device's last position and the current city. Fixes come from the platform's
 * location service; the city is the fix's locality until the user picks one (setCity), which
 * is kept in preferences.
 */
public class LocationManager implements LocationListener {

    /**
     * Runs after every fix and every setCity; the callback reads city, latitude and longitude from
     * the instance.
     */
    public interface LocationCallback {
        void onLocationUpdated();
    }

    private static LocationManager instance;

    public String city = "";
    /**
     * Both stay 0.0 until the first fix arrives.
     */
    public double latitude;
    public double longitude;

    private final List<LocationCallback> listeners = new ArrayList<LocationCallback>();
    /**
     * Set by start and never cleared, so stopLocating followed by startLocating resumes updates.
     */
    private boolean started;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        city = prefs().getString("city", "");
    }

    private SharedPreferences prefs() {
        return SmartTYApplication.getInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    /** Starts taking fixes; called once the location permission is held. */
    public void start() {
        started = true;
        startLocating();
    }

    @SuppressWarnings("MissingPermission")
    public void startLocating() {
        // Until start has run this does nothing, so no provider is asked for updates.
        if (!started) {
            return;
        }
        android.location.LocationManager lm = platform();
        // Only providers enabled at this moment are registered, and the provider callbacks below
        // are empty, so one enabled later is used only on the next call here.
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                // Replaying the cached fix gives callbacks a position at once rather than after
                // the first update.
                onLocationChanged(last);
            }
            // Updates come at most once per 60000 ms and only after 100 m of movement, on the main
            // looper, so onLocationChanged and the callbacks run on the main thread.
            lm.requestLocationUpdates(provider, 60000L, 100f, this, Looper.getMainLooper());
        }
    }

    public void stopLocating() {
        platform().removeUpdates(this);
    }

    private android.location.LocationManager platform() {
        return (android.location.LocationManager) SmartTYApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The city the user picked; it stays until the user picks another. */
    public void setCity(String city) {
        this.city = city;
        // The field changes first so readers see the new city at once; apply writes the preference
        // asynchronously.
        prefs().edit().putString("city", city).apply();
        notifyListeners();
    }

    public void addListener(LocationCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(LocationCallback callback) {
        listeners.remove(callback);
    }

    private void notifyListeners() {
        // A copy is iterated so a callback may add or remove listeners during notification.
        for (LocationCallback callback : new ArrayList<LocationCallback>(listeners)) {
            callback.onLocationUpdated();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The saved preference is checked, not the field, so a picked city blocks geocoding.
        // setCity("") saves an empty value, and the next fix geocodes again.
        if (prefs().getString("city", "").length() == 0) {
            try {
                List<Address> addresses = new Geocoder(SmartTYApplication.getInstance())
                        .getFromLocation(latitude, longitude, 1);
                // On no result or a null locality, city keeps its previous value.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                // Even on this failure the coordinates are kept and listeners are notified below.
                LogUtils.logMessage("geocoder: " + e.getMessage());
            }
        }
        notifyListeners();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
