package br.com.branotra.taxi.drivermachine.mapa;

import com.google.android.gms.maps.model.LatLng;

/** Posição intermediária entre a e b para a fração dada (0 = a, 1 = b) */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** linear, pelo caminho mais curto ao cruzar o meridiano de 180° */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            return new LatLng(lat, lngDelta * fraction + a.longitude);
        }
    }
}
