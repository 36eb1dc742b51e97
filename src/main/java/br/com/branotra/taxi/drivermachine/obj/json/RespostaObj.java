package br.com.branotra.taxi.drivermachine.obj.json;

import java.io.Serializable;

/** Campos de toda resposta do backend: success, message e o objeto 'response' de cada serviço */
public class RespostaObj<T extends Serializable> implements Serializable {
    /** objeto (não boolean) para não ir nas requisições, que usam a mesma classe */
    private Boolean success;
    private String message;
    private T response;

    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }
}
