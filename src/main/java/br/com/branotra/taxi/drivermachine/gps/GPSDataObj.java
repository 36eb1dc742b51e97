package br.com.branotra.taxi.drivermachine.gps;

import android.location.Location;

import java.io.Serializable;

/** Uma posição recebida do GPS */
public class GPSDataObj implements Serializable {
    private final double latitude;
    private final double longitude;
    /** se a posição veio de um provedor simulado (mock) */
    private final boolean mock;

    @SuppressWarnings("deprecation")
    public GPSDataObj(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        mock = location.isFromMockProvider();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMock() {
        return mock;
    }
}
