package br.com.branotra.taxi.drivermachine.util;

import android.content.Context;

import br.com.branotra.taxi.drivermachine.servico.core.ICallback;

import java.util.Locale;

public class Util {
    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    public static boolean ehVazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    /** valor com duas casas no formato brasileiro, sem o símbolo da moeda (ex.: 1.234,50) */
    public static String formatarValorMoeda(double valor) {
        return String.format(LOCALE_BR, "%,.2f", valor);
    }

    /** aviso com OK, que chama o callback ao ser confirmado */
    public static void showMessageAviso(Context context, String mensagem, ICallback callback) {
        Dialog.message(context, mensagem)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.callback(null, null))
                .setCancelable(false)
                .show();
    }

    /** se o taxista pode usar localização falsa (mock); falso quando não configurado */
    public static boolean getPermiteFakeGPS(Context context) {
        return context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getBoolean("permiteFakeGPS", false);
    }

    /** posição fora dos limites do globo, ou a posição nula (0, 0) de um GPS sem sinal */
    public static boolean invalidPosition(double longitude, double latitude) {
        return Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || (latitude == 0 && longitude == 0);
    }
}
