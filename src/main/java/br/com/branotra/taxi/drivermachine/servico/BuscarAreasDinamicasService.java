/*
 * Posts to the areasDinamicas path and parses the reply as AreasDinamicasObj; callers fill in ids
 * and position before calling enviar.
 */
package br.com.branotra.taxi.drivermachine.servico;

import android.content.Context;

import br.com.branotra.taxi.drivermachine.obj.json.AreasDinamicasObj;
import br.com.branotra.taxi.drivermachine.servico.core.CoreService;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;

/** Busca no backend as áreas dinâmicas ativas próximas ao taxista */
public class BuscarAreasDinamicasService extends CoreService {
    public BuscarAreasDinamicasService(Context context, ICallback callback) {
        super(context, callback, "areasDinamicas", AreasDinamicasObj.class);
    }
}
