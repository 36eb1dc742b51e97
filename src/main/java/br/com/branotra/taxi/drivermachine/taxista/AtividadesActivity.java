package br.com.branotra.taxi.drivermachine.taxista;

import androidx.fragment.app.FragmentActivity;

/** Tela de Atividades do taxista (corridas e ganhos), aberta pelo mapa de áreas dinâmicas */
public class AtividadesActivity extends FragmentActivity {
}
