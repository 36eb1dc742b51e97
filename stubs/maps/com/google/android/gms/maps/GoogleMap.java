/*
 * Substituto (stand-in) do Google Maps SDK: o SDK real desenha pelo Google Play services, que estas
 * máquinas não têm. Apenas os membros que o app chama; não desenha o mapa.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Guarda marcadores, polígonos, câmera e padding do mapa */
public class GoogleMap {
    private final List<Marker> marcadores = new ArrayList<>();
    private final List<Polygon> poligonos = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private int paddingTopo;
    OnCameraMoveStartedListener cameraMoveStartedListener;

    GoogleMap() {}

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** falso quando o estilo não é um array JSON */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Ignores the listener, so marker taps never reach the app here, unlike the SDK, which calls
     * it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {}

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Posts the callback at once, while the SDK calls it only after the map has finished
        // rendering.
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingTopo = top;
    }

    public int getPaddingTopo() {
        return paddingTopo;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(marcadores, options);
        marcadores.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon poligono = new Polygon(poligonos, options);
        poligonos.add(poligono);
        return poligono;
    }

    public List<Marker> getMarcadores() {
        return marcadores;
    }

    public List<Polygon> getPoligonos() {
        return poligonos;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.alvo, update.zoom != null ? update.zoom : camera.zoom, camera.bearing);
    }

    /** sem animação: o substituto não desenha */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
