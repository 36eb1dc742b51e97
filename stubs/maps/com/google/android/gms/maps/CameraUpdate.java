/*
 * Substituto (stand-in) do Google Maps SDK: o SDK real desenha pelo Google Play services, que estas
 * máquinas não têm. Apenas os membros que o app chama; não desenha o mapa.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Novo alvo da câmera; zoom nulo mantém o atual */
public final class CameraUpdate {
    final LatLng alvo;
    final Float zoom;

    CameraUpdate(LatLng alvo, Float zoom) {
        this.alvo = alvo;
        this.zoom = zoom;
    }
}
