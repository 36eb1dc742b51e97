package br.com.branotra.taxi.drivermachine.taxista;

import androidx.fragment.app.FragmentActivity;

/** Tela de Configurações do taxista, aberta pelo mapa de áreas dinâmicas */
public class ConfiguracaoTaxistaActivity extends FragmentActivity {
}
