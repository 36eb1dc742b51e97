package br.com.branotra.taxi.drivermachine.taxista;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * Tela principal do taxista: exibe o mapa de áreas dinâmicas (DinamicaAreaFragment) em tela cheia
 */
public class MainTaxistaActivity extends FragmentActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** true de onPause até o próximo onResume */
    private boolean appPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DinamicaAreaFragment())
                    .commit();
        }
        // sem a permissão de localização o GPS não entrega posições (a partir do Android 12 a precisa só é
        // concedida se pedida junto com a aproximada)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    @Override
    protected void onResume() {
        appPaused = false; // antes de retomar o fragment, que consulta isAppPaused
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appPaused = true;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isAppPaused() {
        return appPaused;
    }
}
