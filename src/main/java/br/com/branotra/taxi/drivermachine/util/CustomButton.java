package br.com.branotra.taxi.drivermachine.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Botão com um prefixo (símbolo da moeda) antes do texto, que pode ser ocultado */
public class CustomButton extends Button {
    private static final String TEXTO_OCULTO = "••••";
    private String preText = "";
    private String texto = "";
    private boolean textoOculto = false;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        texto = String.valueOf(getText());
    }

    public void setPreText(String preText) {
        this.preText = preText;
        exibir();
    }

    public void setText(String texto) {
        this.texto = texto;
        exibir();
    }

    /** oculta o texto (mantendo o prefixo) ou o mostra novamente */
    public void esconderText(boolean esconder) {
        textoOculto = esconder;
        exibir();
    }

    private void exibir() {
        super.setText((Util.ehVazio(preText) ? "" : preText + " ") + (textoOculto ? TEXTO_OCULTO : texto));
    }
}
