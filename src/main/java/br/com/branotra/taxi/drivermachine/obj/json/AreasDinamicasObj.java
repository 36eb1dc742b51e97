/*
 * Sent to the backend with the driver's ids and position, and returned with a polling interval and
 * the active dynamic areas, each with its tag and multiplier. The same class is both the request
 * body and the parsed reply.
 */
package br.com.branotra.taxi.drivermachine.obj.json;

import java.io.Serializable;

/** Requisição e resposta das áreas dinâmicas ativas próximas à posição do taxista */
public class AreasDinamicasObj extends RespostaObj<AreasDinamicasObj.AreasDinamicasJson> {
    private String taxista_id;
    private String user_id;
    /**
     * Boxed so that, when the setters are not called, the fields stay null and Gson leaves them
     * out of the request JSON.
     */
    private Double latitude;
    private Double longitude;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public static class AreasDinamicasJson implements Serializable {
        /** em segundos */
        private int tempo_polling;
        /**
         * Null if the reply lacks the key, since Gson leaves missing fields unset.
         */
        private AreaAtivaJson[] areas_ativas;

        public int getTempoPolling() {
            return tempo_polling;
        }

        public AreaAtivaJson[] getAreasAtivas() {
            return areas_ativas;
        }
    }

    public static class AreaAtivaJson implements Serializable {
        private String tag;
        private double fator_dinamica;

        public String getTag() {
            return tag;
        }

        public double getFatorDinamica() {
            return fator_dinamica;
        }
    }
}
