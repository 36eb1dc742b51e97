/*
 * Checks how GPS fixes and the rotation sensor move the driver's car marker and the camera on the
 * main screen. It also covers how dragging and recentring switch camera following, that pause and
 * resume release and take back the sensor and GPS listeners, and which fixes are ignored. A last
 * case tests the LatLngInterpolator path across the 180° meridian.
 */
package br.com.branotra.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import br.com.branotra.taxi.drivermachine.R;
import br.com.branotra.taxi.drivermachine.mapa.LatLngInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class PosicaoTaxistaTest extends TelaTest {

    @Test
    public void marcadorSegueOGpsECameraAcompanhaAteOArraste() {
        iniciarTela();
        posicao(-23.55, -46.63, false);
        Marker carro = mapa.getMarcadores().get(0);
        // The first fix places the car marker and moves the camera straight to it at zoom 15.
        assertEquals(-23.55, carro.getPosition().latitude, 1e-9);
        assertEquals(-23.55, mapa.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, mapa.getCameraPosition().zoom, 0f);

        posicao(-23.56, -46.64, false);
        // The marker slides to the new fix over 1 s, hence 1.1 s of clock and a loose tolerance,
        // while the camera target matches exactly.
        avancar(1100); // animação de 1 s do marcador
        assertEquals(-46.64, carro.getPosition().longitude, 1e-5);
        assertEquals(-23.56, mapa.getCameraPosition().target.latitude, 1e-9);

        // arrastar o mapa: a câmera deixa de acompanhar e aparece o botão de centralizar
        View layCentralizarGPS = activity.findViewById(R.id.layCentralizarGPS);
        // A move on the map view reports a gesture camera move, which stops the camera following
        // and shows the recentre button.
        activity.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertEquals(View.VISIBLE, layCentralizarGPS.getVisibility());
        posicao(-23.57, -46.65, false);
        avancar(1100);
        assertEquals(-23.57, carro.getPosition().latitude, 1e-5);
        // The camera stays on the previous fix while the marker goes on to the new one.
        assertEquals(-23.56, mapa.getCameraPosition().target.latitude, 1e-9);

        // centralizar: mostra que está localizando até a próxima posição, e volta a acompanhar
        layCentralizarGPS.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgGps).getVisibility());
        posicao(-23.58, -46.66, false);
        avancar(1600);
        assertEquals(-23.58, mapa.getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.GONE, activity.findViewById(R.id.imgGps).getVisibility());
        assertEquals(View.GONE, layCentralizarGPS.getVisibility());
    }

    @Test
    public void sensorGiraOMarcadorEPausaDesligaGpsESensor() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(sensor);
        iniciarTela();
        posicao(-23.55, -46.63, false);
        Marker carro = mapa.getMarcadores().get(0);

        // rotação de 90° em torno do eixo z (quaternion x, y, z, w)
        float meio = (float) Math.sin(Math.toRadians(45));
        ShadowSensorManager sombra = shadowOf(sensorManager);
        // Quaternion (0, 0, sin 45°, cos 45°) is a 90° turn about z; the marker must show it as
        // -90°, the opposite sign.
        sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{0, 0, meio, meio}).build());
        ShadowLooper.idleMainLooper();
        assertEquals(-90f, carro.getRotation(), 0f);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        controller.pause();
        // Pausing must unregister both the sensor listener and the GPS listener; resuming
        // registers them again.
        assertTrue(sombra.getListeners().isEmpty());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertFalse(sombra.getListeners().isEmpty());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void posicaoSimuladaSoComPermissao() {
        iniciarTela();
        posicao(-23.55, -46.63, true);
        // A mock fix is dropped entirely, not even placing the marker, until the permiteFakeGPS
        // preference is true.
        assertTrue(mapa.getMarcadores().isEmpty());
        app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().putBoolean("permiteFakeGPS", true).commit();
        posicao(-23.55, -46.63, true);
        assertEquals(1, mapa.getMarcadores().size());
    }

    @Test
    public void posicaoInvalidaNaoBuscaAreas() throws InterruptedException {
        iniciarTela();
        // (0, 0) counts as no position; the real 300 ms sleep lets any request the app might send
        // reach the backend thread before counting.
        posicao(0, 0, false);
        Thread.sleep(300);
        assertEquals(0, pedidos("areasDinamicas"));
        posicao(-23.55, -46.63, false);
        esperar(() -> pedidos("areasDinamicas") == 1);
    }

    @Test
    public void interpolacaoCruzaOMeridianoDe180PeloCaminhoCurto() {
        LatLngInterpolator interpolator = new LatLngInterpolator.LinearFixed();
        LatLng a = new LatLng(10, 179), b = new LatLng(20, -179);
        // From 179° to -179° the short way is 2° across 180°. At 0.25, longitude is 179 + 0.5 =
        // 179.5 and latitude 10 + 2.5 = 12.5. At 0.75, 179 + 1.5 = 180.5 wraps to -179.5.
        LatLng p = interpolator.interpolate(0.25f, a, b);
        assertEquals(12.5, p.latitude, 1e-9);
        assertEquals(179.5, p.longitude, 1e-9);
        assertEquals(-179.5, interpolator.interpolate(0.75f, a, b).longitude, 1e-9);
    }
}
