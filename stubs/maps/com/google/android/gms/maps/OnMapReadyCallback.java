/*
 * Substituto (stand-in) do Google Maps SDK: o SDK real desenha pelo Google Play services, que estas
 * máquinas não têm. Apenas os membros que o app chama; não desenha o mapa.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
