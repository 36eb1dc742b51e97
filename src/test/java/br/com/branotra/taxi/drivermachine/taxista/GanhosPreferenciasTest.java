/*
 * Checks the earnings button and the ride-preference controls of the driver's main screen. The
 * balance shown depends on a saved visibility flag and on the backend knowing the driver id. The
 * preference button calls the backend, then either saves the returned filters in TaxiSetupObj and
 * opens its screen or shows the backend's error. Saved configuration flags decide whether the
 * preference row and the badge show.
 */
package br.com.branotra.taxi.drivermachine.taxista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import br.com.branotra.taxi.drivermachine.R;
import br.com.branotra.taxi.drivermachine.obj.shared.TaxiSetupObj;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GanhosPreferenciasTest extends TelaTest {

    private String textoBotaoGanhos() {
        return ((Button) activity.findViewById(R.id.btnEstatisticas)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports the next screen
     * opened since the last call, or null if none.
     */
    private String telaAberta() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return (intent == null) ? null : intent.getComponent().getClassName();
    }

    @Test
    public void saldoDoTaxistaMascaradoOuVisivelConformePreferencia() throws InterruptedException {
        iniciarTela();
        // Masked by default, as the visibility preference is not set yet.
        esperar(() -> textoBotaoGanhos().equals("R$ ••••"));
        app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("EstatisticasActivity_visibilidadeValores", true).commit();
        // Pausing and resuming makes the screen read the preference and the balance again; the
        // value carries the R$ sign saved by TelaTest.
        controller.pause().resume();
        esperar(() -> textoBotaoGanhos().equals("R$ 1.234,50"));

        // taxista que o backend não conhece: o botão volta ao rótulo
        salvar("TaxiSetupObj", "{\"taxistaID\":\"99\"}");
        controller.pause().resume();
        esperar(() -> textoBotaoGanhos().equals(app.getString(R.string.mainbuttonAtividades)));
    }

    @Test
    public void ganhosEMenuAbremSuasTelas() {
        iniciarTela();
        activity.findViewById(R.id.btnEstatisticas).performClick();
        assertEquals(AtividadesActivity.class.getName(), telaAberta());
        activity.findViewById(R.id.layMenu).performClick();
        assertEquals(ConfiguracaoTaxistaActivity.class.getName(), telaAberta());
    }

    @Test
    public void preferenciasSalvasAbremATelaDePreferencias() throws InterruptedException {
        iniciarTela();
        View botao = activity.findViewById(R.id.layPreferenciasCorrida);
        botao.performClick();
        // Disabled as soon as it is tapped and enabled again only once the backend has answered,
        // which the next line awaits.
        assertFalse(botao.isEnabled());
        esperar(botao::isEnabled);
        assertEquals(PreferenciasCorridaActivity.class.getName(), telaAberta());
        TaxiSetupObj salvo = TaxiSetupObj.carregar(app);
        // The filters come from the backend's answer for driver 1 and are stored in the saved
        // setup.
        assertArrayEquals(new String[]{"dinheiro", "cartao"}, salvo.getFiltros_pagamento());
        assertArrayEquals(new String[]{"executivo"}, salvo.getFiltros_solicitacao());
    }

    @Test
    public void erroNasPreferenciasMostraAMensagem() throws InterruptedException {
        salvar("TaxiSetupObj", "{\"taxistaID\":\"99\"}");
        iniciarTela();
        View botao = activity.findViewById(R.id.layPreferenciasCorrida);
        botao.performClick();
        esperar(botao::isEnabled);
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The backend's error text for an unknown driver is shown as is, and no screen opens.
        assertEquals("Taxista não encontrado", shadowOf(aviso).getMessage().toString());
        assertNull(telaAberta());
    }

    @Test
    public void preferenciasOcultasSemDescontosNemFiltrosEBadgeComCadastroIncompleto() {
        // Replaces TelaTest's configuration: with discounts disallowed and no payment filters
        // saved the row hides, and an incomplete registration shows the badge.
        salvar("ConfiguracaoTaxistaSetupObj", "{\"permiteSelecionarDescontos\":false,\"possuiCadastroCompleto\":false}");
        iniciarTela();
        assertEquals(View.GONE, activity.findViewById(R.id.layPreferenciasCorrida).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewBadge).getVisibility());

        salvar("ConfiguracaoTaxistaSetupObj", "{\"permiteSelecionarDescontos\":false,\"possuiCadastroCompleto\":true}");
        // A single saved payment filter is enough to show the row even with discounts disallowed;
        // iniciarTela then builds a new activity that reads these values.
        salvar("TaxiSetupObj", "{\"taxistaID\":\"1\",\"filtros_pagamento\":[\"dinheiro\"]}");
        iniciarTela();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layPreferenciasCorrida).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewBadge).getVisibility());
    }
}
