/*
 * Carries a request for one dynamic area's vertices, identified by taxista_id, user_id and tag,
 * and, through RespostaObj, the reply holding that area's tag and vertex array.
 */
package br.com.branotra.taxi.drivermachine.obj.json;

import java.io.Serializable;

/** Requisição e resposta dos vértices de uma área dinâmica */
public class AreaDinamicaVerticesObj extends RespostaObj<AreaDinamicaVerticesObj.AreaDinamicaVerticesJson> {
    private String taxista_id;
    private String user_id;
    private String tag;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reply payload; Gson fills its fields by name from the JSON 'response' object, so the field
     * names must match the backend keys.
     */
    public static class AreaDinamicaVerticesJson implements Serializable {
        private String tag;
        /** cada vértice: [latitude, longitude] */
        private double[][] vertices;

        public String getTag() {
            return tag;
        }

        public double[][] getVertices() {
            return vertices;
        }
    }
}
