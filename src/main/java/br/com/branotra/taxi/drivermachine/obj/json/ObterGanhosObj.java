/*
 * Request with the driver's ids for the earnings balance, and the reply carrying that balance as
 * saldo_ganhos.
 */
package br.com.branotra.taxi.drivermachine.obj.json;

import java.io.Serializable;

/** Requisição e resposta do saldo de ganhos do taxista */
public class ObterGanhosObj extends RespostaObj<ObterGanhosObj.ObterGanhosJson> {
    private String taxista_id;
    private String user_id;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public static class ObterGanhosJson implements Serializable {
        /**
         * Stays 0 when the reply omits the key.
         */
        private double saldo_ganhos;

        public double getSaldoGanhos() {
            return saldo_ganhos;
        }
    }
}
