/*
 * Substituto (stand-in) do Google Maps SDK: o SDK real desenha pelo Google Play services, que estas
 * máquinas não têm. Apenas os membros que o app chama; não desenha o mapa.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
