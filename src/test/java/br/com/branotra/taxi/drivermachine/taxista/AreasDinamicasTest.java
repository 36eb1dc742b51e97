/*
 * Checks the dynamic-area layer of the driver's main screen against the in-process backend from
 * TelaTest. A GPS fix starts the area fetch, and each active area becomes a filled polygon plus a
 * marker titled with its factor. Backend edits must show after the next poll or a resume, reusing
 * saved vertices. Other cases cover failed fetches, a concave polygon's centre and purging stale
 * saved areas.
 */
package br.com.branotra.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import backend.ServidorBackend;
import br.com.branotra.taxi.drivermachine.R;
import br.com.branotra.taxi.drivermachine.util.AreasDinamicasUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class AreasDinamicasTest extends TelaTest {
    /**
     * Plain RGB; the assertions OR an alpha byte on top, 0x7F (127 of 255) for fills and 0xCF for
     * strokes.
     */
    private static final int AMARELO = 0xFBC02D, LARANJA = 0xF57C00, VERMELHO = 0xD32F2F;

    /**
     * Only titled markers count, so the set holds labels such as "1.8x"; two areas with the same
     * label would count once.
     */
    private Set<String> fatoresNoMapa() {
        return mapa.getMarcadores().stream().map(Marker::getTitle).filter(t -> t != null).collect(Collectors.toSet());
    }

    private Set<Integer> coresNoMapa() {
        return mapa.getPoligonos().stream().map(Polygon::getFillColor).collect(Collectors.toSet());
    }

    @Test
    public void desenhaAtualizaERemoveAsAreasAtivas() throws InterruptedException {
        iniciarTela();
        posicao(-23.55, -46.64, false);
        esperar(() -> mapa.getPoligonos().size() == 2 && fatoresNoMapa().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("1.8x", "1.3x")), fatoresNoMapa());
        assertEquals(new HashSet<>(Arrays.asList(0x7F000000 | LARANJA, 0x7F000000 | AMARELO)), coresNoMapa());
        // Vertices are requested once per area: two areas, two requests.
        assertEquals(2, pedidos("areaDinamicaVertices"));

        // o fator do centro sobe e a Paulista deixa de estar ativa
        ServidorBackend.Area paulista;
        // The backend serves requests on its own thread, so its data are edited while holding
        // their lock.
        synchronized (servidor.dados) {
            servidor.dados.areas.get(0).fator_dinamica = 2.5;
            paulista = servidor.dados.areas.remove(1);
        }
        avancar(TimeUnit.SECONDS.toMillis(60));
        esperar(() -> mapa.getPoligonos().size() == 1 && fatoresNoMapa().equals(Collections.singleton("2.5x")));
        assertEquals(0xCF000000 | VERMELHO, mapa.getPoligonos().get(0).getStrokeColor());
        assertEquals(Collections.singleton(0x7F000000 | VERMELHO), coresNoMapa());

        // de volta, a Paulista é desenhada com os vértices salvos no aparelho, sem pedi-los de novo; a
        // tela estava pausada na hora da busca, que acontece ao retomar
        synchronized (servidor.dados) {
            servidor.dados.areas.add(paulista);
        }
        controller.pause();
        // The poll comes due while the activity is paused and only runs on resume; the count stays
        // 2 because the re-added area uses saved vertices.
        avancar(TimeUnit.SECONDS.toMillis(servidor.dados.tempo_polling));
        controller.resume();
        esperar(() -> mapa.getPoligonos().size() == 2);
        assertEquals(2, pedidos("areaDinamicaVertices"));
    }

    /**
     * Exactly one dialog may have been shown in the whole test; its positive button, once the
     * posted work runs, finishes the activity.
     */
    private void assertAvisoUnicoFechaATela() {
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.erroObterAreasDinamicas), shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        avancar(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tresRespostasDeErroAvisamUmaVezEFechamATela() throws InterruptedException {
        // The test relies on the backend answering area requests for this token with an error,
        // unlike TelaTest's tok1.
        salvar("FcmConfigObj", "{\"token\":\"vencido\"}");
        iniciarTela();
        posicao(-23.55, -46.64, false);
        esperar(() -> !ShadowDialog.getShownDialogs().isEmpty()); // 3 respostas de erro, a cada 60 s
        // Five more minutes would allow five more polls at 60 s, so a count still at 3 means
        // polling stopped.
        avancar(TimeUnit.MINUTES.toMillis(5));
        assertEquals(3, pedidos("areasDinamicas")); // o polling parou
        assertAvisoUnicoFechaATela();
    }

    @Test
    public void tresEnviosSemConexaoAvisamUmaVezEFechamATela() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        iniciarTela();
        posicao(-23.55, -46.64, false);
        // 30 s covers the first send plus retries at 15 s and 30 s.
        avancar(TimeUnit.SECONDS.toMillis(30)); // 3 tentativas, a cada 15 s
        assertAvisoUnicoFechaATela();
    }

    @Test
    public void centroVisualDeUmPoligonoConcavoFicaDentroDele() {
        // um L: o centro da caixa, (5, 5), fica fora; o ponto mais distante das bordas fica no canto do L
        LatLng centro = AreasDinamicasUtil.getCentroVisualPoligono(AreasDinamicasUtil.converterArrayVertices(
                new double[][]{{0, 0}, {0, 10}, {2, 10}, {2, 2}, {10, 2}, {10, 0}}), 0.001);
        // At (r, r) the distance to the outer edges is r and to the inner corner (2, 2) it is √2(2
        // − r); they match at r ≈ 1.172.
        double esperado = 2 * Math.sqrt(2) / (1 + Math.sqrt(2)); // equidistante das bordas externas e do canto interno
        assertEquals(esperado, centro.latitude, 0.002);
        assertEquals(esperado, centro.longitude, 0.002);
    }

    @Test
    public void abrirATelaApagaAsAreasSalvasInativasHaDias() {
        double[][] vertices = {{-23.54, -46.64}, {-23.54, -46.62}, {-23.55, -46.62}};
        AreasDinamicasUtil.salvarVerticesAreaDinamica(app, "antiga", vertices);
        AreasDinamicasUtil.salvarVerticesAreaDinamica(app, "recente", vertices);
        // Only the first file is backdated 8 days, so opening the screen deletes it and keeps the
        // other.
        new File(app.getFilesDir(), "areas_dinamicas/antiga.json")
                .setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        iniciarTela();
        assertNull(AreasDinamicasUtil.carregarVerticesAreaDinamica(app, "antiga"));
        assertNotNull(AreasDinamicasUtil.carregarVerticesAreaDinamica(app, "recente"));
    }
}
