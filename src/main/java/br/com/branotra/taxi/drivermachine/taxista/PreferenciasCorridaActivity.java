package br.com.branotra.taxi.drivermachine.taxista;

import androidx.fragment.app.FragmentActivity;

/** Tela de Preferências de solicitação de corrida, aberta pelo mapa de áreas dinâmicas */
public class PreferenciasCorridaActivity extends FragmentActivity {
}
