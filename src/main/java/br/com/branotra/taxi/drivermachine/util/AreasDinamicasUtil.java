package br.com.branotra.taxi.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import br.com.branotra.taxi.drivermachine.R;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

/**
 * Áreas dinâmicas: vértices salvos no aparelho e configurações dos polígonos e marcadores no mapa
 */
public class AreasDinamicasUtil {
    /**
     * pasta (em files) com os vértices de cada área, um arquivo por tag; a data de modificação do arquivo é
     * a última vez em que a área esteve ativa
     */
    private static final String PASTA_AREAS = "areas_dinamicas";
    /** áreas salvas que não ficam ativas por este número de dias são apagadas */
    private static final int DIAS_AREA_INATIVA = 7;
    private static final float LARGURA_BORDA = 4f;
    /** tamanho do texto do fator no marcador, em pixels */
    private static final float TAMANHO_TEXTO_FATOR = 36f;
    private static final int MARGEM_TEXTO_FATOR = 8;
    private static final Gson GSON = new Gson();

    private static File arquivoArea(Context context, String tag) {
        return new File(new File(context.getFilesDir(), PASTA_AREAS), tag + ".json");
    }

    public static void salvarVerticesAreaDinamica(Context context, String tag, double[][] vertices) {
        File arquivo = arquivoArea(context, tag);
        arquivo.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(arquivo), StandardCharsets.UTF_8)) {
            GSON.toJson(vertices, out);
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }

    /** os vértices salvos da área, ou null se não houver */
    public static double[][] carregarVerticesAreaDinamica(Context context, String tag) {
        File arquivo = arquivoArea(context, tag);
        if (!arquivo.exists()) return null;
        try (Reader in = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, double[][].class);
        } catch (IOException | JsonParseException e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    public static void salvarDataAreaAtiva(Context context, String tag) {
        arquivoArea(context, tag).setLastModified(System.currentTimeMillis());
    }

    /** apaga as áreas salvas que não estiveram ativas nos últimos DIAS_AREA_INATIVA dias */
    public static void apagarAreasInativas(Context context) {
        File[] arquivos = new File(context.getFilesDir(), PASTA_AREAS).listFiles();
        if (arquivos == null) return;
        long limite = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DIAS_AREA_INATIVA);
        for (File arquivo : arquivos) {
            if (arquivo.lastModified() < limite) arquivo.delete();
        }
    }

    /** cada vértice: [latitude, longitude] */
    public static List<LatLng> converterArrayVertices(double[][] vertices) {
        List<LatLng> lista = new ArrayList<>(vertices.length);
        for (double[] vertice : vertices) {
            lista.add(new LatLng(vertice[0], vertice[1]));
        }
        return lista;
    }

    /** cor da área conforme o fator: amarelo, laranja e vermelho, quanto maior o fator */
    public static int getCorPadrao(Context context, double fatorDinamica) {
        int cor = (fatorDinamica < 1.5) ? R.color.fatorBaixo : (fatorDinamica < 2.0) ? R.color.fatorMedio : R.color.fatorAlto;
        return ContextCompat.getColor(context, cor);
    }

    /** polígono com a cor do fator: borda com alfa CF e preenchimento com alfa 7F */
    public static PolygonOptions getConfiguracoesPoligono(Context context, List<LatLng> vertices, double fatorDinamica) {
        int cor = getCorPadrao(context, fatorDinamica) & 0x00FFFFFF; // apenas o RGB, sem alfa
        return new PolygonOptions()
                .addAll(vertices)
                .strokeColor(0xCF000000 | cor)
                .fillColor(0x7F000000 | cor)
                .strokeWidth(LARGURA_BORDA);
    }

    /** marcador que mostra o fator (ex.: "1.8x") sobre a cor da área */
    public static MarkerOptions getConfiguracoesMarcadorDinamica(Context context, LatLng posicao, double fatorDinamica) {
        String texto = String.format(Locale.US, "%.1fx", fatorDinamica);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TAMANHO_TEXTO_FATOR);
        paint.setFakeBoldText(true);
        paint.setColor(Color.BLACK);
        Rect limites = new Rect();
        paint.getTextBounds(texto, 0, texto.length(), limites);
        Bitmap bitmap = Bitmap.createBitmap(limites.width() + 2 * MARGEM_TEXTO_FATOR,
                limites.height() + 2 * MARGEM_TEXTO_FATOR, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getCorPadrao(context, fatorDinamica));
        canvas.drawText(texto, MARGEM_TEXTO_FATOR - limites.left, MARGEM_TEXTO_FATOR - limites.top, paint);
        return new MarkerOptions()
                .position(posicao)
                .title(texto)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);
    }

    /** marcador do carro: plano (gira com o mapa) e centralizado na posição */
    public static MarkerOptions getConfiguracoesMarcadorTaxista(Context context, LatLng posicao) {
        return new MarkerOptions()
                .position(posicao)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_carro))
                .flat(true)
                .anchor(0.5f, 0.5f);
    }

    /**
     * Centro visual do polígono: o ponto interno mais distante das bordas, com a precisão dada (em graus).
     * A caixa do polígono é dividida em células, e só são subdivididas as que ainda podem conter um ponto
     * melhor que o melhor já encontrado.
     */
    public static LatLng getCentroVisualPoligono(List<LatLng> vertices, double precisao) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LatLng v : vertices) {
            minX = Math.min(minX, v.longitude);
            minY = Math.min(minY, v.latitude);
            maxX = Math.max(maxX, v.longitude);
            maxY = Math.max(maxY, v.latitude);
        }
        double tamanho = Math.min(maxX - minX, maxY - minY);
        if (tamanho == 0) return new LatLng(minY, minX);

        // célula: {x, y, meia largura, distância às bordas, maior distância possível dentro dela}
        PriorityQueue<double[]> fila = new PriorityQueue<>((a, b) -> Double.compare(b[4], a[4]));
        for (double x = minX; x < maxX; x += tamanho) {
            for (double y = minY; y < maxY; y += tamanho) {
                fila.add(celula(x + tamanho / 2, y + tamanho / 2, tamanho / 2, vertices));
            }
        }
        double[] melhor = celula((minX + maxX) / 2, (minY + maxY) / 2, 0, vertices);
        while (!fila.isEmpty()) {
            double[] c = fila.poll();
            if (c[3] > melhor[3]) melhor = c;
            if (c[4] - melhor[3] <= precisao) continue; // não há ponto melhor nesta célula
            double h = c[2] / 2;
            fila.add(celula(c[0] - h, c[1] - h, h, vertices));
            fila.add(celula(c[0] + h, c[1] - h, h, vertices));
            fila.add(celula(c[0] - h, c[1] + h, h, vertices));
            fila.add(celula(c[0] + h, c[1] + h, h, vertices));
        }
        return new LatLng(melhor[1], melhor[0]);
    }

    private static double[] celula(double x, double y, double meiaLargura, List<LatLng> vertices) {
        double d = distanciaBordas(x, y, vertices);
        return new double[]{x, y, meiaLargura, d, d + meiaLargura * Math.sqrt(2)};
    }

    /** distância do ponto às bordas do polígono: positiva dentro, negativa fora */
    private static double distanciaBordas(double x, double y, List<LatLng> vertices) {
        boolean dentro = false;
        double menor = Double.MAX_VALUE;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            double ax = vertices.get(i).longitude, ay = vertices.get(i).latitude;
            double bx = vertices.get(j).longitude, by = vertices.get(j).latitude;
            if ((ay > y) != (by > y) && x < (bx - ax) * (y - ay) / (by - ay) + ax) dentro = !dentro;
            double dx = bx - ax, dy = by - ay;
            double t = (dx == 0 && dy == 0) ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / (dx * dx + dy * dy)));
            menor = Math.min(menor, Math.hypot(x - ax - t * dx, y - ay - t * dy));
        }
        return dentro ? menor : -menor;
    }
}
