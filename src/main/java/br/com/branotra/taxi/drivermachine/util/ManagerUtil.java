package br.com.branotra.taxi.drivermachine.util;

import android.content.Context;
import android.provider.Settings;

public class ManagerUtil {
    /** configuração de localização simulada do aparelho (até o Android 5, API 22) */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationOn(Context context) {
        String valor = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return valor != null && !"0".equals(valor);
    }
}
