package br.com.branotra.taxi.drivermachine.obj.shared;

import android.content.Context;

/** Configuração do Firebase Cloud Messaging: o token do aparelho */
public class FcmConfigObj extends SharedObj {
    private String token;

    public static FcmConfigObj carregar(Context context) {
        return carregar(context, FcmConfigObj.class);
    }

    public String getToken() {
        return token;
    }
}
