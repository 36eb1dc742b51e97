/*
 * Each subclass fixes a path and a reply class; the caller sets the display flags, then calls
 * enviar, which serializes the request, runs postar on a new thread and hands the outcome to the
 * main thread through a Handler. There the progress dialog closes, an error dialog may appear, and
 * the callback runs last. A non-200 status, an I/O error and an unparsable body all end the same
 * way, with a null reply.
 */
package br.com.branotra.taxi.drivermachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import br.com.branotra.taxi.drivermachine.R;
import br.com.branotra.taxi.drivermachine.obj.json.RespostaObj;
import br.com.branotra.taxi.drivermachine.util.CrashUtil;
import br.com.branotra.taxi.drivermachine.util.Dialog;
import br.com.branotra.taxi.drivermachine.util.Util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base dos serviços do backend: envia o objeto em JSON (POST) fora da thread principal e entrega a resposta
 * ao callback na thread principal: (mensagem, resposta), ou (texto do erro, null) se a comunicação falhar
 */
@SuppressWarnings("deprecation")
public abstract class CoreService {
    /**
     * Shared across requests and threads; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();
    /**
     * Applied to both connect and read, so each can wait up to 15000 ms before failing as an
     * IOException.
     */
    private static final int TIMEOUT_MS = 15000;
    protected final Context context;
    private final ICallback callback;
    /** caminho do serviço, relativo ao endereço do backend */
    private final String caminho;
    private final Class<? extends RespostaObj<?>> classeResposta;
    /**
     * Bound to the main looper, so dialogs and callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showProgress = false;
    /**
     * Read on the main thread when the reply arrives, not captured in enviar, so changing it while
     * a request is pending takes effect.
     */
    private boolean showErrorMessage = false;
    private boolean progressCancelable = false;

    protected CoreService(Context context, ICallback callback, String caminho, Class<? extends RespostaObj<?>> classeResposta) {
        this.context = context;
        this.callback = callback;
        this.caminho = caminho;
        this.classeResposta = classeResposta;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    public void setProgressCancelable(boolean progressCancelable) {
        this.progressCancelable = progressCancelable;
    }

    /** false se não há conexão (a solicitação não sai); senão envia em segundo plano e retorna true */
    public boolean enviar(Object obj) {
        NetworkInfo rede = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (rede == null || !rede.isConnected()) return false;

        // The dialog is created on the calling thread, so with showProgress set enviar must be
        // called from a thread with a looper, normally the main one.
        final ProgressDialog progress = showProgress
                ? ProgressDialog.show(context, null, context.getString(R.string.aguarde), true, progressCancelable) : null;
        final String url = context.getString(R.string.url_servidor) + caminho;
        // Serialized here, before the thread starts, so later changes to obj don't reach this
        // request.
        final String json = GSON.toJson(obj);
        new Thread(() -> {
            RespostaObj<?> resposta = null;
            try {
                resposta = postar(url, json);
            } catch (IOException | JsonParseException e) {
                CrashUtil.logException(e);
            }
            final RespostaObj<?> r = resposta;
            // Example: a failed post gives the erroComunicacaoServidor text; a reply with success
            // false gives the backend's message, which may be null.
            final String mensagem = (r != null) ? r.getMessage() : context.getString(R.string.erroComunicacaoServidor);
            handler.post(() -> {
                if (progress != null && progress.isShowing()) progress.dismiss();
                // Shown only on failure and only when there is text, so a successful reply's
                // message never pops up.
                if (showErrorMessage && (r == null || !r.isSuccess()) && !Util.ehVazio(mensagem)) {
                    Dialog.message(context, mensagem).create().show();
                }
                // Runs after the dialogs on every outcome, so callers must handle a null reply.
                callback.callback(mensagem, r);
            });
        }).start();
        return true;
    }

    private RespostaObj<?> postar(String url, String json) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, becomes an IOException and is treated
            // as a communication failure.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " em " + url);
            }
            try (Reader in = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(in, classeResposta);
            }
        } finally {
            con.disconnect();
        }
    }
}
