package br.com.branotra.taxi.drivermachine.util;

import android.app.AlertDialog;
import android.content.Context;

public class Dialog {
    /** diálogo com a mensagem e o botão OK */
    public static AlertDialog.Builder message(Context context, String mensagem) {
        return new AlertDialog.Builder(context)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null);
    }
}
