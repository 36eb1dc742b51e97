/*
 * Posts to the areaDinamicaVertices path and parses the reply as AreaDinamicaVerticesObj; the
 * caller builds the request object and passes it to enviar.
 */
package br.com.branotra.taxi.drivermachine.servico;

import android.content.Context;

import br.com.branotra.taxi.drivermachine.obj.json.AreaDinamicaVerticesObj;
import br.com.branotra.taxi.drivermachine.servico.core.CoreService;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;

/** Busca no backend os vértices de uma área dinâmica */
public class BuscarAreaDinamicaVerticesService extends CoreService {
    public BuscarAreaDinamicaVerticesService(Context context, ICallback callback) {
        super(context, callback, "areaDinamicaVertices", AreaDinamicaVerticesObj.class);
    }
}
