package helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device position: listens to the GPS and network providers while the location
 * permission is granted and answers with the newest fix known, or null. Everything touching the
 * location service is guarded, since the helper is made before the permission may be granted.
 */
public class LocationHelper {
    /**
     * Updates come no more often than every 5000 ms, and only after the device moves at least 10
     * m.
     */
    private static final long MIN_TIME_MS = 5000L;
    private static final float MIN_DISTANCE_M = 10f;

    private final LocationManager locationManager;
    private Location lastLocation;
    /**
     * True once at least one provider has accepted requestLocationUpdates. While it is false,
     * getLocation tries to register again.
     */
    private boolean listening = false;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes from both providers arrive here, and an older fix never replaces a newer one.
            if (isNewer(location, lastLocation)) {
                lastLocation = location;
            }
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
    };

    public LocationHelper(Context context) {
        // The application context is used so the helper does not keep an activity alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Without the permission this registers nothing and stays silent; getLocation retries
        // later.
        startUpdates();
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public boolean isEnabled() {
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The newest of the fixes received and the providers' last known fixes; null if none.
     */
    public Location getLocation() {
        if (locationManager == null) {
            return null;
        }
        if (!listening) {
            // The permission may have been granted since the helper was made.
            startUpdates();
        }
        Location best = lastLocation;
        // A provider's last known fix can be newer than any fix the listener has received, so both
        // are compared.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (isNewer(known, best)) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or the provider does not exist
            }
        }
        return best;
    }

    /**
     * Stops listening for position updates.
     */
    public void release() {
        if (locationManager == null || !listening) {
            return;
        }
        try {
            // listening is cleared even if removeUpdates throws, so a later getLocation registers
            // again.
            locationManager.removeUpdates(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listening = false;
    }

    private void startUpdates() {
        if (locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A provider that is switched off now is skipped. It is only picked up on a later
                // startUpdates call.
                if (locationManager.isProviderEnabled(provider)) {
                    // Callbacks arrive on the main looper, so lastLocation is only written on the
                    // main thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
                    listening = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission yet, or the provider does not exist
            }
        }
    }

    private static boolean isNewer(Location candidate, Location current) {
        if (candidate == null) {
            return false;
        }
        // Fix times are in milliseconds. When the times are equal the current fix is kept.
        return current == null || candidate.getTime() > current.getTime();
    }
}
