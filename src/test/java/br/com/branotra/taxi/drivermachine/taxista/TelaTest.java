package br.com.branotra.taxi.drivermachine.taxista;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;

import backend.ServidorBackend;
import br.com.branotra.taxi.drivermachine.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base dos testes da tela: backend substituto no processo, taxista salvo e a tela aberta como o app a abre */
@RunWith(RobolectricTestRunner.class)
public abstract class TelaTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServidorBackend servidor;
    protected ActivityController<MainTaxistaActivity> controller;
    protected MainTaxistaActivity activity;
    protected GoogleMap mapa;

    @Before
    public void iniciarServidor() throws IOException {
        int porta = Uri.parse(app.getString(R.string.url_servidor)).getPort();
        servidor = new ServidorBackend(porta, Paths.get("stubs/servidor/backend/dados.json"));
        salvar("TaxiSetupObj", "{\"taxistaID\":\"1\"}");
        salvar("FcmConfigObj", "{\"token\":\"tok1\"}");
        salvar("ConfiguracaoTaxistaSetupObj", "{\"siglaMoeda\":\"R$\",\"permiteSelecionarDescontos\":true}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** grava um objeto (JSON) nas SharedPreferences do app, como o salvaria o restante do app */
    protected void salvar(String chave, String json) {
        app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().putString(chave, json).commit();
    }

    protected void iniciarTela() {
        controller = Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(m -> mapa = m);
        ShadowLooper.idleMainLooper();
    }

    /** entrega uma posição do GPS, como o LocationManager da plataforma, 1 s após a anterior (o intervalo pedido) */
    protected void posicao(double latitude, double longitude, boolean mock) {
        avancar(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** quantas vezes o serviço foi pedido ao backend */
    protected long pedidos(String servico) {
        return servidor.pedidos.stream().filter(servico::equals).count();
    }

    /** avança o relógio da thread principal, executando o que estiver agendado até lá */
    protected void avancar(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** avança o relógio da thread principal aos poucos, enquanto o backend responde, até a condição valer */
    protected void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            avancar(1000);
            Thread.sleep(10);
        }
        assertTrue(condicao.getAsBoolean());
    }
}
