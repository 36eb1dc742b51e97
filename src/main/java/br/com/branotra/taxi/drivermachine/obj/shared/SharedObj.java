package br.com.branotra.taxi.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/** Objeto guardado em JSON nas SharedPreferences "SHARED_PREFS", com o nome da classe como chave */
public abstract class SharedObj implements Serializable {
    private static final String PREFS = "SHARED_PREFS";

    /** o objeto salvo, ou um vazio se não houver */
    protected static <T extends SharedObj> T carregar(Context context, Class<T> classe) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(classe.getSimpleName(), "{}");
        return new Gson().fromJson(json, classe);
    }

    public void salvar(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(getClass().getSimpleName(), new Gson().toJson(this))
                .apply();
    }
}
