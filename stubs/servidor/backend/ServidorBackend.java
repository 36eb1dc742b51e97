/*
 * Substituto (stand-in) do backend da empresa, que não está disponível: um servidor HTTP pequeno (JDK) que
 * responde às quatro requisições da tela de áreas dinâmicas a partir de dados.json, calculando cada resposta
 * a partir da requisição. Os testes o iniciam no próprio processo; sozinho, veja o README.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers JSON POST bodies on the loopback address, choosing the service from the URL path after
 * the slash and recording every path in pedidos, including failing ones. Each request finds the
 * taxista by taxista_id; preferenciasSolicitacao needs no more, while the other services also
 * require user_id to equal that taxista's token. Answers are built while holding the lock on
 * dados. An IllegalArgumentException or IllegalStateException still returns HTTP 200, with success
 * false and the message. areasDinamicas lists areas whose vertex-average centre lies within 20 km
 * by haversine distance, and obterGanhos sums corridas.
 */
public class ServidorBackend {
    /** áreas com o centro até esta distância do taxista são as próximas */
    private static final double RAIO_KM = 20;
    private static final double RAIO_TERRA_KM = 6371;
    private static final Gson GSON = new Gson();
    /** os dados lidos do arquivo; quem os alterar deve sincronizar neles */
    public final Dados dados;
    /** serviços pedidos, na ordem */
    public final List<String> pedidos = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public static class Dados {
        public int tempo_polling;
        public List<Area> areas;
        public List<Taxista> taxistas;
    }

    public static class Area {
        public String tag;
        public double fator_dinamica;
        /** cada vértice: [latitude, longitude] */
        public double[][] vertices;
    }

    public static class Taxista {
        public String id;
        public String token;
        /** valores das corridas, que somam o saldo */
        public double[] corridas;
        public String[] filtros_pagamento;
        public String[] filtros_solicitacao;
        public Double desconto_maximo;
    }

    public ServidorBackend(int porta, Path arquivoDados) throws IOException {
        dados = GSON.fromJson(Files.readString(arquivoDados), Dados.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", this::responder);
        server.start();
    }

    /** argumentos: porta (8089) e arquivo de dados (stubs/servidor/backend/dados.json) */
    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ServidorBackend(porta, Paths.get(args.length > 1 ? args[1] : "stubs/servidor/backend/dados.json"));
        System.out.println("Backend em http://127.0.0.1:" + porta + "/");
    }

    public void parar() {
        server.stop(0);
    }

    private void responder(HttpExchange troca) throws IOException {
        String servico = troca.getRequestURI().getPath().substring(1);
        pedidos.add(servico);
        Map<String, Object> resposta;
        try (InputStreamReader in = new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject req = JsonParser.parseReader(in).getAsJsonObject();
            synchronized (dados) {
                resposta = mapa("success", true, "response", atender(servico, req));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            resposta = mapa("success", false, "message", e.getMessage());
        }
        byte[] corpo = GSON.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    private Object atender(String servico, JsonObject req) {
        Taxista taxista = dados.taxistas.stream().filter(t -> t.id.equals(texto(req, "taxista_id"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Taxista não encontrado"));
        if (servico.equals("preferenciasSolicitacao")) {
            return mapa("filtros_pagamento", taxista.filtros_pagamento, "filtros_solicitacao", taxista.filtros_solicitacao,
                    "desconto_maximo", taxista.desconto_maximo);
        }
        if (!taxista.token.equals(texto(req, "user_id"))) throw new IllegalArgumentException("Token inválido");
        switch (servico) {
            case "areasDinamicas":
                double lat = req.get("latitude").getAsDouble(), lng = req.get("longitude").getAsDouble();
                List<Map<String, Object>> ativas = new ArrayList<>();
                for (Area area : dados.areas) {
                    if (distanciaKm(area, lat, lng) <= RAIO_KM) ativas.add(mapa("tag", area.tag, "fator_dinamica", area.fator_dinamica));
                }
                return mapa("tempo_polling", dados.tempo_polling, "areas_ativas", ativas);
            case "areaDinamicaVertices":
                Area area = dados.areas.stream().filter(a -> a.tag.equals(texto(req, "tag"))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Área não encontrada"));
                return mapa("tag", area.tag, "vertices", area.vertices);
            case "obterGanhos":
                double saldo = 0;
                for (double corrida : taxista.corridas) saldo += corrida;
                return mapa("saldo_ganhos", saldo);
            default:
                throw new IllegalArgumentException("Serviço desconhecido: " + servico);
        }
    }

    /** distância (haversine) do taxista ao centro (média dos vértices) da área */
    private static double distanciaKm(Area area, double lat, double lng) {
        double cLat = 0, cLng = 0;
        for (double[] v : area.vertices) {
            cLat += v[0] / area.vertices.length;
            cLng += v[1] / area.vertices.length;
        }
        double a = Math.pow(Math.sin(Math.toRadians(cLat - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(cLat)) * Math.pow(Math.sin(Math.toRadians(cLng - lng) / 2), 2);
        return 2 * RAIO_TERRA_KM * Math.asin(Math.sqrt(a));
    }

    private static String texto(JsonObject req, String campo) {
        JsonElement valor = req.get(campo);
        return (valor == null || valor.isJsonNull()) ? null : valor.getAsString();
    }

    private static Map<String, Object> mapa(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) m.put((String) chavesValores[i], chavesValores[i + 1]);
        return m;
    }
}
