package br.com.branotra.taxi.drivermachine.servico.core;

import java.io.Serializable;

/** Retorno de uma operação: mensagem (de erro ou do backend) e a resposta, nula em caso de falha */
public interface ICallback {
    void callback(String mensagem, Serializable resposta);
}
