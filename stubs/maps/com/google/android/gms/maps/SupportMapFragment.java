/*
 * Substituto (stand-in) do Google Maps SDK: o SDK real desenha pelo Google Play services, que estas
 * máquinas não têm. Apenas os membros que o app chama; não desenha o mapa.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** O mapa é um painel simples; arrastá-lo informa REASON_GESTURE, como o mapa real */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout painel = new FrameLayout(inflater.getContext());
        painel.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mapa.cameraMoveStartedListener != null) {
                mapa.cameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            }
            return true;
        });
        return painel;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapa));
    }
}
