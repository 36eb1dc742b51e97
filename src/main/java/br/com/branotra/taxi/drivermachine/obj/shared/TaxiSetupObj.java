/*
 * Driver data kept in SharedPreferences: the driver id plus the payment filters, request filters
 * and maximum discount. Setters change only this instance; salvar must be called to persist them.
 */
package br.com.branotra.taxi.drivermachine.obj.shared;

import android.content.Context;

/** Dados do taxista: identificação e preferências de solicitação de corrida */
public class TaxiSetupObj extends SharedObj {
    private String taxistaID;
    private String[] filtros_pagamento;
    private String[] filtros_solicitacao;
    /**
     * Boxed so a missing discount stays null.
     */
    private Double desconto_maximo;

    /**
     * With nothing saved, every field is null, so getTaxistaID returns null.
     */
    public static TaxiSetupObj carregar(Context context) {
        return carregar(context, TaxiSetupObj.class);
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public String[] getFiltros_pagamento() {
        return filtros_pagamento;
    }

    public void setFiltros_pagamento(String[] filtros_pagamento) {
        this.filtros_pagamento = filtros_pagamento;
    }

    public String[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(String[] filtros_solicitacao) {
        this.filtros_solicitacao = filtros_solicitacao;
    }

    public void setDesconto_maximo(Double desconto_maximo) {
        this.desconto_maximo = desconto_maximo;
    }
}
