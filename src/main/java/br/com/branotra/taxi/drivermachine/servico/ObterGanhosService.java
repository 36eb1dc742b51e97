/*
 * Asks the backend for the earnings balance, building the request from the driver id and messaging
 * token saved on the device.
 */
package br.com.branotra.taxi.drivermachine.servico;

import android.content.Context;

import br.com.branotra.taxi.drivermachine.obj.json.ObterGanhosObj;
import br.com.branotra.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.branotra.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.branotra.taxi.drivermachine.servico.core.CoreService;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;

/** Busca no backend o saldo de ganhos do taxista salvo no aparelho */
public class ObterGanhosService extends CoreService {
    public ObterGanhosService(Context context, ICallback callback) {
        super(context, callback, "obterGanhos", ObterGanhosObj.class);
    }

    /**
     * Returns false without sending when there is no connection; if nothing was saved, both ids
     * are null and Gson leaves them out of the body.
     */
    public boolean enviar() {
        ObterGanhosObj obj = new ObterGanhosObj();
        obj.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
        obj.setUser_id(FcmConfigObj.carregar(context).getToken());
        return enviar(obj);
    }
}
