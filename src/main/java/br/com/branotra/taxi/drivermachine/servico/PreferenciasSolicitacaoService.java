/*
 * Posts to the preferenciasSolicitacao path and parses the reply as PreferenciasSolicitacaoObj;
 * the caller sets the driver id on the request and calls enviar.
 */
package br.com.branotra.taxi.drivermachine.servico;

import android.content.Context;

import br.com.branotra.taxi.drivermachine.obj.json.PreferenciasSolicitacaoObj;
import br.com.branotra.taxi.drivermachine.servico.core.CoreService;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;

/** Busca no backend as preferências de solicitação de corrida do taxista */
public class PreferenciasSolicitacaoService extends CoreService {
    public PreferenciasSolicitacaoService(Context context, ICallback callback) {
        super(context, callback, "preferenciasSolicitacao", PreferenciasSolicitacaoObj.class);
    }
}
