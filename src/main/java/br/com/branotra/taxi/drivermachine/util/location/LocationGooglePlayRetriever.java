package br.com.branotra.taxi.drivermachine.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import br.com.branotra.taxi.drivermachine.gps.GPSDataObj;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;
import br.com.branotra.taxi.drivermachine.util.CrashUtil;

/**
 * Posições do GPS do aparelho. Usa o provedor GPS do LocationManager da plataforma, pois o provedor
 * 'fused' do Google Play services não está disponível.
 */
public class LocationGooglePlayRetriever implements LocationListener {
    /** intervalo mínimo entre as atualizações de posição */
    private static final long INTERVALO_ATUALIZACAO_MS = 1000;
    private static LocationGooglePlayRetriever instance;
    private final Context context;
    private final LocationManager locationManager;
    private ICallback callback;

    private LocationGooglePlayRetriever(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** uma instância por aplicação */
    public static synchronized LocationGooglePlayRetriever getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocationGooglePlayRetriever(app);
        }
        return instance;
    }

    /** última posição conhecida, ou null */
    public GPSDataObj getCurrentGPSData() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return (location == null) ? null : new GPSDataObj(location);
        } catch (SecurityException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    /** com callback inicia as atualizações e entrega cada posição a ele; com null as cancela */
    public void setOnReceiveNewLocationCallback(ICallback callback) {
        locationManager.removeUpdates(this);
        this.callback = callback;
        if (callback == null) return;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVALO_ATUALIZACAO_MS, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            CrashUtil.logException(e);
        }
    }

    public boolean isGPSEnabled(Context context) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) callback.callback(null, new GPSDataObj(location));
    }
}
