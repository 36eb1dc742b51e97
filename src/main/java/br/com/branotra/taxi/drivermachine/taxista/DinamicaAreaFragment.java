package br.com.branotra.taxi.drivermachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.branotra.taxi.drivermachine.R;
import br.com.branotra.taxi.drivermachine.gps.GPSDataObj;
import br.com.branotra.taxi.drivermachine.mapa.LatLngInterpolator;
import br.com.branotra.taxi.drivermachine.obj.json.AreaDinamicaVerticesObj;
import br.com.branotra.taxi.drivermachine.obj.json.AreasDinamicasObj;
import br.com.branotra.taxi.drivermachine.obj.json.ObterGanhosObj;
import br.com.branotra.taxi.drivermachine.obj.json.PreferenciasSolicitacaoObj;
import br.com.branotra.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.branotra.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.branotra.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.branotra.taxi.drivermachine.servico.BuscarAreaDinamicaVerticesService;
import br.com.branotra.taxi.drivermachine.servico.BuscarAreasDinamicasService;
import br.com.branotra.taxi.drivermachine.servico.ObterGanhosService;
import br.com.branotra.taxi.drivermachine.servico.PreferenciasSolicitacaoService;
import br.com.branotra.taxi.drivermachine.servico.core.ICallback;
import br.com.branotra.taxi.drivermachine.util.AreasDinamicasUtil;
import br.com.branotra.taxi.drivermachine.util.CrashUtil;
import br.com.branotra.taxi.drivermachine.util.CustomButton;
import br.com.branotra.taxi.drivermachine.util.Dialog;
import br.com.branotra.taxi.drivermachine.util.ManagerUtil;
import br.com.branotra.taxi.drivermachine.util.Util;
import br.com.branotra.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.branotra.taxi.drivermachine.util.sound.SoundManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tela que exibe no mapa as áreas dinâmicas ativas, a posição do taxista/veículo e algumas informações do
 * taxista/veículo
 */
public class DinamicaAreaFragment extends Fragment implements OnMapReadyCallback, SensorEventListener {

    /** tempo de polling para recarregar as áreas ativas */
    private static final int TEMPO_POLLING_DEFAULT = 60000;
    /** tempo de polling em caso de resposta de erro do backend */
    private static final int TEMPO_POLLING_ERRO_BACKEND = 60000;
    /** tempo de polling em caso de falha ao enviar a solicitação pelo dispositivo */
    private static final int TEMPO_POLLING_ERRO_DISPOSITIVO = 15000;
    /** limite de erros consecutivos, podem ser de envio (conexão) ou respostas de erro no backend */
    private static final int QNT_MAXIMA_ERROS_CONSECUTIVOS = 3;
    private FcmConfigObj confObj;
    private TaxiSetupObj taxiSetupObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private CustomButton btnEstatisticas;
    private ImageView imgGps;
    private ImageView imgPositionGps;
    private GoogleMap mMap;
    private RelativeLayout layCentralizarGPS;
    private RelativeLayout layPreferenciasCorrida;
    private ConstraintLayout layMenu;
    private GPSDataObj gpsDataObj;
    private LocationGooglePlayRetriever locRet;
    private boolean geoLocOK = false;
    private boolean gpsOK = true;
    private boolean mapaPronto = false;
    private ObterGanhosService obterGanhosService;
    private BuscarAreasDinamicasService serviceConsultarAreas;
    private BuscarAreaDinamicaVerticesService serviceBuscarVertices;
    private SensorManager sensorManager;
    private Sensor sensor;
    /** tempo de atualização dos dados do sensor em microsegundos */
    private static final int SENSOR_TEMPO_ATUALIZACAO_US = 60000;
    private View viewBadge;

    /** token a ser usado na próxima solicitação, no lugar do token do FCM */
    private static String nextToken = null;
    /** indica qntas vezes teve uma tentativa de envio ao backend que ocorreu algum erro */
    private int qntTentativasEnvioErro = 0;
    /** indica quantas vezes teve uma resposta, porém com erro (resposta 'success' nula) */
    private int qntRespostasBackendErro = 0;
    /** true se já atingiu o máximo de erros consecutivos, neste caso para de solicitar ao servidor */
    private boolean limiteErroAtingido = false;
    /**
     * True from the moment a delayed refresh is scheduled until it runs. buscarInformacoesAreas
     * returns early while it is set.
     */
    private boolean aguardandoTempoPolling = false;
    /** se está na etapa de obter vertices e desenhar os poligonos */
    private boolean buscandoVertices = false;
    /** tags das áreas dinâmicas 'tuc-tuc' que estão desenhadas no mapa */
    private final List < String > tagsAreasDesenhadas = new ArrayList<>();
    /** tags das áreas dinâmicas 'tuc-tuc' que foram retornadas como 'ativas' na última atualização de áreas ativas */
    private List < String > tagsAreasAtivas = new ArrayList<>();
    /** fila com as tags das áreas dinâmicas ativas a qual seus dados ainda não foram atualizados no mapa (desenho) */
    private List < String > filaAreasParaBuscar = new ArrayList<>();
    /** chave: tag da área a ser buscada para desenhar; valor: fator dinâmico */
    private final HashMap< String, Double > fatoresAreasParaBuscar = new HashMap<>();
    /** chave: tag da área dinâmica; valor: poligono desenhado */
    private final HashMap< String, Polygon > poligonosAreas = new HashMap<>();
    /** chave: tag da área dinâmica; valor: marcadores desenhados */
    private final HashMap< String, Marker > marcadoresAreas = new HashMap<>();
    /** marcador que simboliza o taxista/veículo */
    private Marker taxistaMarker;
    /** se a câmera deve acompanhar a posição do carro */
    private boolean cameraCentralizada = true;
    /**
     * Tracks the requested state of the searching animation. The view changes are posted, and
     * hiding is delayed, so visibility alone lags behind.
     */
    private boolean mostrandoLocalizando = false;
    /**
     * Yaw, pitch and roll of the last sensor event. The array is reused for every event.
     */
    private final float[] angulosDoSensor = new float[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dinamica_area, container, false);

        imgGps =  view.findViewById(R.id.imgGps);
        imgPositionGps = view.findViewById(R.id.imgPositionGps);
        ShapeableImageView imgFoto = view.findViewById(R.id.imgFotoCentral);
        imgFoto.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher));
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so mMap is null until then.
        mapFragment.getMapAsync(this);
        viewBadge = view.findViewById(R.id.viewBadge);

        layCentralizarGPS = view.findViewById(R.id.layCentralizarGPS);
        layCentralizarGPS.setVisibility(View.GONE); // ocultar
        layCentralizarGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Following turns back on. The next location update hides the searching animation
                // and this button.
                cameraCentralizada = true;
                mostrarLocalizando(true);
            }
        });

        layPreferenciasCorrida = view.findViewById(R.id.layPreferenciasCorrida);
        layPreferenciasCorrida.setOnTouchListener(SoundManager.touchListenerSoundButton);
        layPreferenciasCorrida.setOnClickListener(v -> carregarPreferenciasSolicitacao());

        btnEstatisticas = view.findViewById(R.id.btnEstatisticas);
        btnEstatisticas.setOnTouchListener(SoundManager.touchListenerSoundButton);
        btnEstatisticas.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AtividadesActivity.class);
            startActivity(intent);
        });

        layMenu = view.findViewById(R.id.layMenu);
        layMenu.setOnTouchListener(SoundManager.touchListenerSoundButton);
        layMenu.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ConfiguracaoTaxistaActivity.class);
            startActivity(intent);
        });

        locRet = LocationGooglePlayRetriever.getInstance(getContext());

        confObj             = FcmConfigObj.carregar(getContext());
        configTaxistaObj    = ConfiguracaoTaxistaSetupObj.carregar(getContext());
        taxiSetupObj        = TaxiSetupObj.carregar(getContext());

        if (obterMainActivity() != null) {
            sensorManager = (SensorManager)obterMainActivity().getSystemService(Context.SENSOR_SERVICE);
            // Falls back to the geomagnetic rotation vector. If neither sensor exists, sensor
            // stays null and the marker is never rotated.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            }
        }

        if (getContext() != null) {
            // Clears stored areas that count as inactive before anything is drawn on this screen.
            AreasDinamicasUtil.apagarAreasInativas(getContext());
        }
        return view;
    }

    // Recebe o JSON das preferências de solicitação e o carrega no objeto TaxiSetupObj
    private void carregarPreferenciasSolicitacao() {
        // Disabled until the answer arrives, so repeated taps cannot send duplicate requests. It
        // is re-enabled whatever the result.
        layPreferenciasCorrida.setEnabled(false);
        PreferenciasSolicitacaoService service = new PreferenciasSolicitacaoService(getContext(), (mensagem, resposta) -> {
            layPreferenciasCorrida.setEnabled(true);
            boolean erro = true;
            if (resposta != null) {
                PreferenciasSolicitacaoObj result = (PreferenciasSolicitacaoObj) resposta;
                if (result.isSuccess()) {
                    // Atualiza os filtros de pagamento no objeto TaxiSetupObj
                    taxiSetupObj.setFiltros_pagamento(result.getResponse().getFiltrosPagamento());

                    // Atualiza os filtros de solicitação no objeto TaxiSetupObj
                    taxiSetupObj.setFiltros_solicitacao(result.getResponse().getFiltrosSolicitacao());

                    // Atualiza o desconto máximo no objeto TaxiSetupObj
                    taxiSetupObj.setDesconto_maximo(result.getResponse().getDescontoMaximo());

                    // Se a requisição foi bem sucedida muda o valor da variavel para false e salva o objeto TaxiSetupObj
                    erro = false;
                    taxiSetupObj.salvar(getContext());

                    // Cria uma nova intent para a tela de preferências de corrida
                    Intent intent = new Intent(getActivity(), PreferenciasCorridaActivity.class);

                    // Abre a a tela de preferências de solicitação de corrida
                    startActivity(intent);
                }
            }

            // Caso ocorra algum erro mostra um popup com a mensagem
            if (erro && !Util.ehVazio(mensagem)) {
                Dialog.message(getContext(), mensagem).create().show();
            }
        });

        // Preenche o objeto de requisição com o próprio ID e envia a solicitação ao backend
        PreferenciasSolicitacaoObj obj = new PreferenciasSolicitacaoObj();
        obj.setTaxistaId(taxiSetupObj.getTaxistaID());
        service.setShowProgress(true);
        service.enviar(obj);
    }

    private void esconderValores(){
        // When the preference was never saved, visible is false and the values are hidden.
        boolean visivel = getActivity().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                .getBoolean("EstatisticasActivity_visibilidadeValores", false   );
        btnEstatisticas.esconderText(!visivel);
    }

    private void atualizarDadosGanhos() {
        if (!isVisible()) return; // se já mudou de tela, cancela

        // Created once and reused for every refresh.
        if (obterGanhosService == null) {
            obterGanhosService = new ObterGanhosService(getContext(),(mensagem, resposta) -> {
                if (!isVisible()) return; // se já mudou de tela, cancela
                btnEstatisticas.esconderText(false);
                if (resposta != null) {
                    ObterGanhosObj res = (ObterGanhosObj) resposta;
                    if (res.isSuccess()) {
                        btnEstatisticas.setPreText(configTaxistaObj.getSiglaMoeda());
                        btnEstatisticas.setText(Util.formatarValorMoeda(res.getResponse().getSaldoGanhos()));
                        esconderValores();
                        return;
                    }
                }
                // Without a successful answer the button shows the plain label instead of a
                // balance.
                btnEstatisticas.setPreText("");
                btnEstatisticas.setText(getString(R.string.mainbuttonAtividades));
            });
        }
        obterGanhosService.setShowErrorMessage(false);
        obterGanhosService.setProgressCancelable(true);
        obterGanhosService.setShowProgress(false);
        obterGanhosService.enviar();
    }

    /** quando o mapa foi carregado; ele já pode receber configurações, ou seja, já pode atualizar as configurações */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getContext() == null) return; // apenas precaução

        mMap = googleMap;

        try {
            // setMapStyle returns false when the style cannot be parsed, and a missing raw file
            // throws NotFoundException. Both are only logged, and the map keeps its default style.
            boolean sucess = googleMap.setMapStyle( MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.dinamica_mapa_style) );
            if (!sucess) CrashUtil.logException( new Exception("Erro ao fazer o parsing da estilização do mapa") );
        } catch (Resources.NotFoundException e) {
            CrashUtil.logException( new Exception("Não foi encontrado o arquivo de estilização do mapa: "+e) );
        }

        // testa se o gps já está ativo e permite as configurações e depois solicita sua atualização
        gpsDataObj = locRet.getCurrentGPSData();
        atualizarPosicao();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the default marker behaviour does not run.
                return true; // não mostra a interface padrão do google maps
            }
        });

        mMap.setOnCameraMoveStartedListener(reason -> {
            // verifica se foi pelo usuário
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                layCentralizarGPS.setVisibility(View.VISIBLE); // aparecer
                cameraCentralizada = false;
                mostrarLocalizando(false);
            }
        });

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Every drawing method returns early until this flag is set. For that reason the
                // location callback, the sensor and the first area query all start here.
                mapaPronto = true; // o mapa atualiza apenas quando este evento for disparado

                // solicita a troca de status
                locRet.setOnReceiveNewLocationCallback(new ICallback() {
                    @Override
                    public void callback(String mensagem, Serializable resposta) {
                        gpsDataObj = (GPSDataObj) resposta;
                        atualizarPosicao();
                    }
                });

                // solicita a atualização dos dados do sensor (rotação)
                if (sensor != null) {
                    sensorManager.registerListener(DinamicaAreaFragment.this, sensor, SENSOR_TEMPO_ATUALIZACAO_US);
                }

                // inicia a busca pelas áreas dinâmicas
                buscarInformacoesAreas();
            }
        });

        // Posted so the menu's height is known after layout. The top padding keeps the map's
        // centre and controls clear of the menu.
        layMenu.post(() -> mMap.setPadding(0, layMenu.getHeight(), 0, 0));
    }

    /**
     * Desenha a área dinâmica no mapa (polígono e marcador com o fator), e já a adiciona na listagem de áreas
     * desenhadas
     */
    private void desenharAreaDinamica(String tag_area, double [][] vertices, final double fatorDinamica) {
        if (!mapaPronto) return;
        // Guards against drawing the same area twice. The tag is recorded before the polygon is
        // added.
        if (tagsAreasDesenhadas.contains(tag_area)) return;
        // An area with no vertices is neither drawn nor recorded as drawn.
        if (vertices == null || vertices.length == 0) return;
        tagsAreasDesenhadas.add(tag_area);

        List < LatLng > listVertices = AreasDinamicasUtil.converterArrayVertices(vertices);
        Polygon poligono = mMap.addPolygon(AreasDinamicasUtil.getConfiguracoesPoligono(getContext(), listVertices, fatorDinamica));
        poligonosAreas.put(tag_area, poligono);

        LatLng latLnMarker = AreasDinamicasUtil.getCentroVisualPoligono(listVertices, 0.001);
        Marker markerArea = mMap.addMarker(AreasDinamicasUtil.getConfiguracoesMarcadorDinamica(getContext(), latLnMarker, fatorDinamica));
        marcadoresAreas.put(tag_area, markerArea);
    }

    private void removerAreaDinamica(String tag_area_dinamica) {
        if (!mapaPronto) return;
        if (!tagsAreasDesenhadas.contains(tag_area_dinamica)) return;
        Polygon poligono = poligonosAreas.remove(tag_area_dinamica);
        if (poligono != null) poligono.remove(); // remover poligono
        Marker marker = marcadoresAreas.remove(tag_area_dinamica);
        if (marker != null) marker.remove(); // remover marcador
        tagsAreasDesenhadas.remove(tag_area_dinamica);
    }

    /** Atualiza o poligono (cores) e o marcador (recriado com o novo fator) */
    private void atualizarAreaDinamica(String tag_area_dinamica, double fatorDinamica) {
        if (!mapaPronto) return;

        Polygon poligono = poligonosAreas.get(tag_area_dinamica);
        if (poligono != null) {
            // Keeps only the RGB bits of the default colour so a fixed alpha can be set. For
            // example, 0xFF3366CC becomes 0x003366CC.
            int cor = AreasDinamicasUtil.getCorPadrao(getContext(), fatorDinamica) & 0x00FFFFFF; // pegar apenas o RGB, sem alfa
            // Alpha 0xCF (207 of 255, about 81% opaque) for the border. With the example above,
            // the stroke becomes 0xCF3366CC.
            poligono.setStrokeColor(0xCF000000 | cor); // ponto inicial do alfa (CF) e adicionar a cor
            // Alpha 0x7F (127 of 255, about 50% opaque) for the fill. With the example above, the
            // fill becomes 0x7F3366CC.
            poligono.setFillColor(0x7F000000 | cor); // ponto inicial do alfa (7F) e adicionar a cor
        }

        Marker marker = marcadoresAreas.get(tag_area_dinamica);
        if (marker != null) {
            LatLng latLng = marker.getPosition();
            // The old marker is removed from the map before the new one is added at the same
            // position.
            marker.remove(); // removendo o antigo
            // recria o marcador na mesma posição com o novo fator
            Marker novoMarker = mMap.addMarker(AreasDinamicasUtil.getConfiguracoesMarcadorDinamica(getContext(), latLng, fatorDinamica));
            // HashMap.replace exists only from API 24. Both branches store the new marker under
            // the same key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                marcadoresAreas.replace(tag_area_dinamica, novoMarker);
            } else {
                marcadoresAreas.remove(tag_area_dinamica);
                marcadoresAreas.put(tag_area_dinamica, novoMarker);
            }
        }
    }

    /** Remove do mapa as áreas desenhadas que não estão mais na listagem de áreas ativas */
    private void checarAreasInativas() {
        if (!mapaPronto) return;
        // Iterates over a copy because removerAreaDinamica removes tags from tagsAreasDesenhadas
        // during the loop.
        List < String > areasCheckadas = new ArrayList<>(tagsAreasDesenhadas);

        for (int i = 0; i < areasCheckadas.size(); i++) {
            String tag_area_dinamica = areasCheckadas.get(i);

            // só remove se não encontrou na listagem de ativas, ou seja, está inativa
            if (!tagsAreasAtivas.contains(tag_area_dinamica)) {
                removerAreaDinamica(tag_area_dinamica); // removendo
            }
        }
    }

    private void atualizarPosicao() {
        if (getContext() == null) return; // cancela a operação

        // testa se já veio a informação do gps
        if (gpsDataObj == null) {
            gpsOK = false;
            return;
        }

        boolean isMock;
        // Before API 23 the mock check is a device setting. From API 23 the flag comes with each
        // location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // verifica se a localização mockada está ativa (versões anteriores à 23)
            isMock = ManagerUtil.isMockLocationOn(getContext());
        } else {
            isMock = gpsDataObj.isMock(); // verifica se a localização é mockada
        }

        // cancela a operação se não tiver gps ou se tiver GPS mockado e não for permitido o fake GPS
        if (!locRet.isGPSEnabled(getContext()) || (!Util.getPermiteFakeGPS(getContext()) && isMock) ) {
            gpsOK = false;
            return;
        }

        LatLng latLn;
        // testa se o valor da localização é valido
        geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());

        // se a localização não era ok e agora está ok, então deve iniciar o polling
        // como não sabemos se estava ja em polling ou não, vamos testar primeiro se está buscando vertices
        // ou aguardando tempo de polling
        if (!gpsOK && geoLocOK) {
            gpsOK = true;
            if (!(buscandoVertices || aguardandoTempoPolling)) {
                buscarInformacoesAreas(); // atualizar as informações de áreas ativas
            }
        }

        // From here on gpsOK follows only whether the coordinates are valid.
        gpsOK = geoLocOK;

        // The first fix creates the marker and jumps the camera to zoom 15 without animation.
        // Later fixes animate the marker over 1000 ms.
        if (taxistaMarker == null) {
            // iniciando o marcador, apenas uma vez
            latLn = new LatLng(gpsDataObj.getLatitude(), gpsDataObj.getLongitude());
            if (getHandler() == null) return;
            getHandler().post(() -> {
                if (!isVisible()) return;
                taxistaMarker = mMap.addMarker( AreasDinamicasUtil.getConfiguracoesMarcadorTaxista(getContext(), latLn) );
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLn, 15f));
            });
        } else {
            latLn = new LatLng(gpsDataObj.getLatitude(), gpsDataObj.getLongitude());
            if (getHandler() == null) return;
            getHandler().post(() -> {
                if (!isVisible()) return;
                animateMarkerToGB(taxistaMarker, latLn, new LatLngInterpolator.LinearFixed(), 1000);
                if (cameraCentralizada) {
                    // mantém o zoom entre 11.5 e 15
                    if (mMap.getCameraPosition().zoom < 11.5f) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLn, 11.5f));
                    } else if (mMap.getCameraPosition().zoom > 15f) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLn, 15f));
                    } else {
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLn));
                    }
                    mostrarLocalizando(false);
                }
            });
        }
    }

    /**
     * Returns null when the fragment is not attached to MainTaxistaActivity. Callers then skip
     * posting their work.
     */
    private Handler getHandler() {
        try {
            return obterMainActivity().getHandler();
        } catch (NullPointerException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    private void buscarInformacoesAreas() {
        // testar se pode continuar sua operação, pois se já tiver excedido ocorrerá loop (o que não é bom)
        if (getContext() == null || deveDesativarPolling() || aguardandoTempoPolling) return; // cancela a operação

        if (serviceConsultarAreas == null) {
            serviceConsultarAreas = new BuscarAreasDinamicasService(getContext(), new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resposta) {
                    if (!isVisible()) return;
                    if (getContext() == null) return;
                    boolean erro = true;

                    int tempoPolling = 0;
                    if (resposta != null) {
                        AreasDinamicasObj result = (AreasDinamicasObj) resposta;
                        if (result.isSuccess()) {
                            AreasDinamicasObj.AreasDinamicasJson objSucesso = result.getResponse();
                            erro = false;
                            // The backend sends the interval in seconds. For example, 30 becomes
                            // 30000 ms. It stays 0 when the answer was an error.
                            tempoPolling = objSucesso.getTempoPolling() * 1000; // passando para milisegundos
                            tagsAreasAtivas = new ArrayList<>();
                            if (objSucesso.getAreasAtivas() != null && objSucesso.getAreasAtivas().length != 0) {
                                // processa estas áreas dinâmicas ativas: desenha ou enfileira e adiciona a listagem
                                for (int i = 0; i < objSucesso.getAreasAtivas().length; i++) {
                                    String tag_area_dinamica = objSucesso.getAreasAtivas()[i].getTag();
                                    tagsAreasAtivas.add(tag_area_dinamica);
                                    // se já estiver desenhado, atualiza e salva a data dela
                                    if (tagsAreasDesenhadas.contains(tag_area_dinamica)) {
                                        atualizarAreaDinamica(tag_area_dinamica, objSucesso.getAreasAtivas()[i].getFatorDinamica());
                                        AreasDinamicasUtil.salvarDataAreaAtiva(getContext(), tag_area_dinamica); // data da última atualização
                                        // Areas already on the map get new colours and a new
                                        // marker, but their vertices are not downloaded again.
                                        continue;
                                    }
                                    double[][] vertices = AreasDinamicasUtil.carregarVerticesAreaDinamica(getContext(), tag_area_dinamica);
                                    // A polygon needs at least 3 vertices. With fewer, or with
                                    // nothing saved, the area is queued to have its vertices
                                    // downloaded again.
                                    if (vertices == null || vertices.length < 3) {
                                    // sem vertices salvos (ou com menos de 3), os vertices serão obtidos novamente:
                                    // salva na fila, e chama o método para solicitar os vértices da área
                                        if (!filaAreasParaBuscar.contains(tag_area_dinamica)) {
                                            filaAreasParaBuscar.add(tag_area_dinamica);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                fatoresAreasParaBuscar.putIfAbsent(tag_area_dinamica, objSucesso.getAreasAtivas()[i].getFatorDinamica());
                                            } else {
                                                if (!fatoresAreasParaBuscar.containsKey(tag_area_dinamica)) {
                                                    fatoresAreasParaBuscar.put(tag_area_dinamica, objSucesso.getAreasAtivas()[i].getFatorDinamica());
                                                }
                                            }
                                        }
                                    } else {
                                        // os vertices da área já estão salvos, então só desenha
                                        desenharAreaDinamica(tag_area_dinamica, vertices, objSucesso.getAreasAtivas()[i].getFatorDinamica());
                                        AreasDinamicasUtil.salvarDataAreaAtiva(getContext(), tag_area_dinamica); // data da última atualização
                                    }
                                }
                                // Removing inactive areas waits until the vertex queue is empty,
                                // and is done in iniciarBuscaPorVertices.
                                if (filaAreasParaBuscar.size() > 0) {
                                    // iniciar a busca pelos vertices se existe áreas
                                    iniciarBuscaPorVertices();
                                } else {
                                    // nada a buscar, remove as áreas que ficaram inativas
                                    checarAreasInativas();
                                }
                            } else {
                                // não tem áreas ativas, remove as desenhadas
                                checarAreasInativas();
                            }
                        }
                    }

                    if (erro) {
                        if (!Util.ehVazio(mensagem)) {
                            CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: "+mensagem));
                        } else {
                            CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: resposta nula"));
                        }
                        contarRespostasBackendErro();
                    } else {
                        qntRespostasBackendErro = 0;
                    }

                    // tem que ser !buscandoVertices, pois não pode disparar outra atualização, pois se não vai iniciar
                    // outra busca por áreas no meio da busca por vertices (o que não é bom pois pode causar loop infinito)
                    // ou seja, só vai atualizar após finalizado os vertices
                    if (!buscandoVertices) {
                        // atualiza após o tempo de polling (padrão de 1 minuto)
                        aguardandoTempoPolling = true;
                        if (getHandler() == null) return;
                        getHandler().postDelayed(() -> {
                            aguardandoTempoPolling = false;
                            if (!isVisible()) return;
                            if (deveDesativarPolling()) return;
                            buscarInformacoesAreas(); // atualizar as informações de áreas ativas
                        }, (tempoPolling <= 1000) ? TEMPO_POLLING_DEFAULT : tempoPolling);
                    }
                }
            });
        }

        // testa se já veio a informação do gps pois é esta informação é muito importate
        if (gpsDataObj == null) return;
        // testar se pode continuar sua operação, pois se já tiver excedido ocorrerá loop (o que não é bom)
        if (!gpsOK) return;

        serviceConsultarAreas.setShowProgress(false);

        AreasDinamicasObj obj = new AreasDinamicasObj();
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());
        // nextToken is static, so it is shared by every instance of this screen. It replaces the
        // FCM token for exactly one request and is then cleared.
        if (!Util.ehVazio(nextToken)) {
            obj.setUser_id(nextToken);
            nextToken = null; // limpando para evitar problemas
        } else {
            obj.setUser_id(confObj.getToken());
        }
        obj.setLatitude( gpsDataObj.getLatitude() );
        obj.setLongitude( gpsDataObj.getLongitude() );
        // se deu algum erro, tenta novamente a conexão em um tempo menor, pois isso pode ser por causa da conexão
        if (!serviceConsultarAreas.enviar(obj)) {
            contarTentativaEnvioErro();
            // após 15 segundos atualiza
            aguardandoTempoPolling = true;
            if (getHandler() == null) return;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aguardandoTempoPolling = false;
                    if (!isVisible()) return;
                    if (deveDesativarPolling()) return;
                    buscarInformacoesAreas(); // atualizar as informações de áreas ativas
                }
            }, TEMPO_POLLING_ERRO_DISPOSITIVO);
        } else {
            // A send that went out resets the consecutive send-failure count.
            qntTentativasEnvioErro = 0;
        }
    }

    private void buscarVerticesArea(final String tag_area_dinamica) {
        if (serviceBuscarVertices == null) {
            // iniciando (apenas uma vez)
            serviceBuscarVertices = new BuscarAreaDinamicaVerticesService(getContext(), new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resposta) {
                    if (!isVisible()) return;
                    boolean erro = true;

                    if (resposta != null) {
                        AreaDinamicaVerticesObj result = (AreaDinamicaVerticesObj) resposta;
                        if (result.isSuccess()) {
                            AreaDinamicaVerticesObj.AreaDinamicaVerticesJson objSucesso = result.getResponse();
                            // processar o objeto
                            erro = false;

                            // salvar o arquivo em um diretorio para não precisar baixar sempre
                            AreasDinamicasUtil.salvarVerticesAreaDinamica(getContext(), objSucesso.getTag(), objSucesso.getVertices());

                            String tag = objSucesso.getTag();
                            // The factor is taken out of the map together with the tag. If none
                            // was stored, the area is drawn with factor 1.0.
                            Double fatorDinamicaObj = fatoresAreasParaBuscar.remove( tag );
                            double fatorDinamica = (fatorDinamicaObj != null) ? fatorDinamicaObj : 1.0;
                            // desenhar o poligono
                            desenharAreaDinamica(tag, objSucesso.getVertices(), fatorDinamica);

                            // The tag leaves the queue only after it has been drawn. Because of
                            // this, the head of the queue is always the area still pending, which
                            // is why index 0 is requested next.
                            filaAreasParaBuscar.remove( tag ); // removendo
                            iniciarBuscaPorVertices(); // ou finaliza esta busca, ou sucesso e vai para a proxima
                        }
                    }

                    if (erro) {
                        if (!Util.ehVazio(mensagem)) {
                            CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: "+mensagem));
                        } else {
                            CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: resposta nula"));
                        }
                        contarRespostasBackendErro();
                        if (getHandler() == null) return;
                        // After a backend error the whole cycle restarts after 60 s. The queue is
                        // emptied and buscandoVertices is cleared before the area query, so the
                        // new answer is allowed to schedule polling again.
                        getHandler().postDelayed(() -> {
                            if (!isVisible()) return; // se já mudou de tela, cancela
                            // reiniciar o estado ao original após 1 minuto, recomeçando todo este processo
                            filaAreasParaBuscar = new ArrayList<>();
                            buscandoVertices = false;
                            buscarInformacoesAreas();
                        }, TEMPO_POLLING_ERRO_BACKEND);
                    } else {
                        qntRespostasBackendErro = 0;
                    }
                }
            });
        }

        // testa se já veio a informação do gps pois é esta informação é muito importate
        if (gpsDataObj == null) return;
        // testar se pode continuar sua operação, pois se já tiver excedido ocorrerá loop (o que não é bom)
        if (!gpsOK) return;

        serviceBuscarVertices.setShowProgress(false);

        AreaDinamicaVerticesObj obj = new AreaDinamicaVerticesObj();
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());
        // Same one-shot rule as in the area query. Whichever request comes first uses nextToken
        // and empties it.
        if (!Util.ehVazio(nextToken)) {
            obj.setUser_id(nextToken);
            nextToken = null; // limpando para evitar problemas
        } else {
            obj.setUser_id(confObj.getToken());
        }
        obj.setTag(tag_area_dinamica); // tag da área a qual receberá o JSON com os vertices
        if ( !serviceBuscarVertices.enviar(obj) ) {
            contarTentativaEnvioErro();
            if (getHandler() == null) return;
            // After a failed send the same restart happens after only 15 s.
            getHandler().postDelayed(() -> {
                if (!isVisible()) return; // se já mudou de tela, cancela
                // reiniciar o estado ao original após 15 segundos, recomeçando todo este processo
                filaAreasParaBuscar = new ArrayList<>();
                buscandoVertices = false;
                buscarInformacoesAreas();
            }, TEMPO_POLLING_ERRO_DISPOSITIVO);
        } else {
            qntTentativasEnvioErro = 0;
        }
    }

    /**
     * Logs and returns null when the activity is missing or of another type. Everything that uses
     * it checks for null.
     */
    public MainTaxistaActivity obterMainActivity() {
        FragmentActivity a = getActivity();
        if (!(a instanceof MainTaxistaActivity)) {
            CrashUtil.logException(new Exception("Não é MainTaxistaActivity."));
            return null;
        } else {
            return (MainTaxistaActivity)a;
        }
    }

    private void iniciarBuscaPorVertices() {
        // An empty queue ends the vertex stage. Clearing buscandoVertices lets the area answer
        // schedule the next refresh again.
        if (filaAreasParaBuscar.size() == 0) { // terminou a fila de áreas para baixar os vertices
            buscandoVertices = false; // para que possa ter a atualização de áreas
            // inicia o processo de buscar as áreas ativas a cada 60 segundos (limita o processamento)
            if (getHandler() != null) {
                // The next area query runs in 60 s, unless polling was disabled in the meantime.
                getHandler().postDelayed(() -> {
                    if (deveDesativarPolling()) return;
                    buscarInformacoesAreas(); // atualizar as informações de áreas ativas
                }, TEMPO_POLLING_DEFAULT);
            }
            // neste método tem que checar as áreas inativas, ou seja, se dentro da fila tem uma tag que não está na listagem de ativas
            checarAreasInativas(); // chama uma vez só
        } else {
            // neste caso deve continuar obtendo os vertices
            buscandoVertices = true;

            if (getHandler() == null) return;
            // The 100 ms gap spaces out the vertex requests. The queue is checked again because an
            // error path may have replaced it with an empty list.
            getHandler().postDelayed(() -> {
                // Polling disabled here means the screen was paused, destroyed or hit the error
                // limit. The vertex stage is closed so onResume can restart it.
                if (deveDesativarPolling()) { // se já mudou de tela, cancela
                    buscandoVertices = false;
                    return;
                }
                if (filaAreasParaBuscar.size() > 0) {
                    buscarVerticesArea( filaAreasParaBuscar.get(0) ); // obtendo os vertices para desenhar
                }
            }, 100); // pequeno delay para aliviar o processamento
        }
    }

    /**
     * Send failures and backend error responses are counted separately. Each counter returns to 0
     * on the next success of its kind.
     */
    private void contarTentativaEnvioErro() {
        if (limiteErroAtingido) return;
        qntTentativasEnvioErro++;
        // Three consecutive failures set the limit flag once. From then on deveDesativarPolling
        // stops all requests, and confirming the warning closes the activity.
        if (qntTentativasEnvioErro >= QNT_MAXIMA_ERROS_CONSECUTIVOS) {
            limiteErroAtingido = true;
            // avisa o usuário e fecha a activity ao confirmar
            Util.showMessageAviso(getContext(), getResources().getString(R.string.erroObterAreasDinamicas), new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resposta) {
                    if (obterMainActivity() == null) return;
                    obterMainActivity().finish();
                }
            });
        }
    }

    private void contarRespostasBackendErro() {
        // The limiteErroAtingido check makes sure the warning dialog is shown only once, even if
        // both counters reach the limit.
        if (limiteErroAtingido) return;
        qntRespostasBackendErro++;
        if (qntRespostasBackendErro >= QNT_MAXIMA_ERROS_CONSECUTIVOS) {
            limiteErroAtingido = true;
            Util.showMessageAviso(getContext(), getResources().getString(R.string.erroObterAreasDinamicas), new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resposta) {
                    if (obterMainActivity() == null) return;
                    obterMainActivity().finish();
                }
            });
        }
    }

    /** Verifica se deve desativar o polling, ou seja, não permitir que a activity continue solicitando atualização ao servidor */
    private boolean deveDesativarPolling() {
        // se já mudou de tela, ou não tem o mapa inicializado, ou houve erros consecutivos (que excederam a margem
        // ou realmente saiu da tela
        return (obterMainActivity() == null || !mapaPronto || obterMainActivity().isAppPaused() || obterMainActivity().isDestroyed() || limiteErroAtingido);
    }

    @Override
    public void onResume() {
        super.onResume();

        // retoma o polling, se permitido e se o gps estiver ok
        if (!deveDesativarPolling() && gpsOK) {
            if (filaAreasParaBuscar.size() > 0) {
                iniciarBuscaPorVertices(); // inicia a busca pelos vertices
            } else {
                buscarInformacoesAreas(); // este tbm atualiza o polling
            }
        }
        // Before the map has loaded, onMapLoaded does this registration itself.
        if (mapaPronto) {
            locRet.setOnReceiveNewLocationCallback(new ICallback() {
                @Override
                public void callback(String mensagem, Serializable resposta) {
                    gpsDataObj = (GPSDataObj) resposta;
                    atualizarPosicao();
                }
            });
            // solicita a atualização dos dados do sensor (rotação)
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SENSOR_TEMPO_ATUALIZACAO_US);
            }
        }

        // The preferences button is hidden when discounts cannot be chosen and no filters were
        // loaded.
        if (!configTaxistaObj.isPermiteSelecionarDescontos() && taxiSetupObj.getFiltros_pagamento() == null && taxiSetupObj.getFiltros_solicitacao() == null) {
            layPreferenciasCorrida.setVisibility(View.GONE);
        }
        // The badge shows only while the driver's registration is incomplete.
        if (viewBadge != null) viewBadge.setVisibility(configTaxistaObj.isPossuiCadastroCompleto() ? View.GONE : View.VISIBLE);

        try {
            // Earnings load 1 s after resuming. A null handler throws here and is only logged.
            getHandler().postDelayed(this::atualizarDadosGanhos, 1000);
        } catch (NullPointerException e) {
            CrashUtil.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location delivery while paused. onResume registers both the location callback and
        // the sensor again.
        locRet.setOnReceiveNewLocationCallback(null);// cancela a solicitação de atualização
        // libera o sensor para não consumir bateria
        if (sensor != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locRet != null) locRet.setOnReceiveNewLocationCallback(null); // cancela a solicitação de atualização
        // libera o sensor para não consumir bateria
        if (sensor != null) sensorManager.unregisterListener(this);
    }

    /** Mostra que está buscando a localização via GPS */
    private void mostrarLocalizando(final boolean mostrar) {
        // Hiding is delayed 1.5 s, so a quick show after hide can still see the icon as shown.
        if (mostrar && !imgGps.isShown() && !mostrandoLocalizando) {
            mostrandoLocalizando = true;
            if (getHandler() == null) return;
            getHandler().post(() -> {
                if (!isVisible()) return;
                imgGps.setVisibility(View.VISIBLE);
                imgPositionGps.setVisibility(View.GONE);
                Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rot_clock);
                rotation.setInterpolator(new AccelerateDecelerateInterpolator()); // deixar a animação bem feita
                imgGps.startAnimation(rotation);
            });
        }
        if (!mostrar && imgGps.isShown() && mostrandoLocalizando) {
            mostrandoLocalizando = false;
            if (getHandler() == null) return;
            getHandler().postDelayed(() -> {
                if (!isVisible()) return;
                imgGps.clearAnimation();
                imgGps.setVisibility(View.GONE);
                imgPositionGps.setVisibility(View.VISIBLE);
                // The centre button is hidden only while the camera is following.
                if (cameraCentralizada) layCentralizarGPS.setVisibility(View.GONE); // ocultar
            }, 1500);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // using rotation vector, melhor recurso para precisão
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) {
            // converte o quaternion do vetor de rotação em ângulos
            float[] vectors = event.values;

            // Converts the rotation-vector quaternion in event.values into three angles in
            // radians. Only the first one, yaw, is used to rotate the marker.
            double yaw   = Math.atan2((vectors[2] * vectors[3] - vectors[0] * vectors[1]) * -2.0f,
                    vectors[0] * vectors[0] - vectors[1] * vectors[1] - vectors[2] * vectors[2] + vectors[3] * vectors[3]);
            double pitch = Math.asin((vectors[1] * vectors[3] + vectors[0] * vectors[2]) * 2.0f);
            double roll  = Math.atan2((-vectors[1] * vectors[2] + vectors[0] * vectors[3]) * 2.0f,
                    vectors[0] * vectors[0] + vectors[1] * vectors[1] - vectors[2] * vectors[2] - vectors[3] * vectors[3]);
            angulosDoSensor[0] = (float)yaw;
            angulosDoSensor[1] = (float)pitch;
            angulosDoSensor[2] = (float)roll;

            // After conversion the angles are whole degrees. For example, 1.5708 rad becomes 90.
            converterParaGraus(angulosDoSensor);

            // aplicando a rotação do marcador conforme o sensor, descontando a rotação do mapa
            if (taxistaMarker != null) {
                if (getHandler() == null) return;
                getHandler().post(() -> {
                    if (!isVisible()) return;
                    // Subtracts the map bearing so the marker keeps pointing the device heading on
                    // a rotated map. For example, heading 90 with bearing 30 gives rotation 60.
                    taxistaMarker.setRotation(angulosDoSensor[0]-mMap.getCameraPosition().bearing);
                });
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    private void converterParaGraus(final float[] vetor) {
        for (int i = 0; i < vetor.length; i++) {
            // Math.round drops the fraction, so the marker rotates in steps of one degree.
            vetor[i] = Math.round( Math.toDegrees(vetor[i]) );
        }
    }

    /**
     * Aplica a animação de movimento do marcador ao mudar de posição (ao receber nova localização de GPS)
     */
    private void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, float durationInMs) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        // The marker's tag holds the runnable of its current animation. A newer call replaces the
        // tag, so an older runnable fails the identity check on its next tick and stops. Only the
        // latest animation keeps moving the marker.
        marker.setTag(new Runnable() {
            float valorInterpolado;
            long elapsed;
            float fracao;
            @Override
            public void run() {
                // só continua se esta ainda for a animação atual do marcador
                if (marker.getTag() == this) {
                    // Calculando o deslocamento do marcador
                    elapsed  = SystemClock.uptimeMillis() - start;
                    // The fraction is the elapsed share of the duration. For example, 500 ms into
                    // a 1000 ms move gives 0.5. It is reposted every 10 ms until it reaches 1.
                    fracao      = elapsed / durationInMs;
                    valorInterpolado = interpolator.getInterpolation(fracao);
                    marker.setPosition(latLngInterpolator.interpolate(valorInterpolado, startPosition, finalPosition)); // atualizando o posicionamento
                    // verificando o end point do marcador
                    if (fracao < 1) {
                        handler.postDelayed(this, 10);
                    }
                }
            }
        });
        handler.post((Runnable) marker.getTag());
    }
}
