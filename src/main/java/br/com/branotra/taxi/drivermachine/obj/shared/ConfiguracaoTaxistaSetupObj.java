/*
 * Driver settings read from SharedPreferences: the currency symbol, whether discounts can be
 * chosen and whether registration is complete.
 */
package br.com.branotra.taxi.drivermachine.obj.shared;

import android.content.Context;

/** Configurações do taxista */
public class ConfiguracaoTaxistaSetupObj extends SharedObj {
    private String siglaMoeda;
    private boolean permiteSelecionarDescontos;
    private boolean possuiCadastroCompleto;

    /**
     * Loads the copy saved under this class's simple name; with nothing saved, the symbol is null
     * and both flags false.
     */
    public static ConfiguracaoTaxistaSetupObj carregar(Context context) {
        return carregar(context, ConfiguracaoTaxistaSetupObj.class);
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public boolean isPermiteSelecionarDescontos() {
        return permiteSelecionarDescontos;
    }

    public boolean isPossuiCadastroCompleto() {
        return possuiCadastroCompleto;
    }
}
