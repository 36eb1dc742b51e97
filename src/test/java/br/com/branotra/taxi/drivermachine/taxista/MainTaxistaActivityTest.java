/*
 * Checks that the driver's main screen opens with the dynamic-area fragment first, the GPS,
 * preference, earnings, menu, photo and badge views present, and a ready map.
 */
package br.com.branotra.taxi.drivermachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.branotra.taxi.drivermachine.R;

import org.junit.Test;

public class MainTaxistaActivityTest extends TelaTest {

    @Test
    public void abreATelaDeAreasDinamicasComOMapa() {
        iniciarTela();
        // TelaTest.iniciarTela also takes fragment 0 as the one holding the map.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DinamicaAreaFragment);
        int[] views = {R.id.imgGps, R.id.imgPositionGps, R.id.layCentralizarGPS, R.id.layPreferenciasCorrida,
                R.id.btnEstatisticas, R.id.layMenu, R.id.imgFotoCentral, R.id.viewBadge};
        for (int id : views) assertNotNull(activity.findViewById(id));
        assertNotNull(mapa);
        // o mapa começa abaixo do menu
        assertEquals(activity.findViewById(R.id.layMenu).getHeight(), mapa.getPaddingTopo());
    }
}
