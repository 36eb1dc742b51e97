/*
 * Request carrying only the driver id, and the reply with the payment filters, request filters and
 * maximum discount.
 */
package br.com.branotra.taxi.drivermachine.obj.json;

import java.io.Serializable;

/** Requisição e resposta das preferências de solicitação de corrida do taxista */
public class PreferenciasSolicitacaoObj extends RespostaObj<PreferenciasSolicitacaoObj.PreferenciasSolicitacaoJson> {
    private String taxista_id;

    /**
     * The setter name differs from the field, but Gson serializes the field, so the JSON key stays
     * taxista_id.
     */
    public void setTaxistaId(String taxistaId) {
        this.taxista_id = taxistaId;
    }

    public static class PreferenciasSolicitacaoJson implements Serializable {
        private String[] filtros_pagamento;
        private String[] filtros_solicitacao;
        /**
         * Boxed, so an absent discount reads as null rather than 0.
         */
        private Double desconto_maximo;

        public String[] getFiltrosPagamento() {
            return filtros_pagamento;
        }

        public String[] getFiltrosSolicitacao() {
            return filtros_solicitacao;
        }

        public Double getDescontoMaximo() {
            return desconto_maximo;
        }
    }
}
