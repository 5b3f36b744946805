/*
 * Stand-in for the candidates server, which can't be had here: it serves the invented candidates
 * of stubs/candidatos.csv as XML, GET /candidatos?estado=..&cargo=..&partido=.. on localhost.
 * Office "Senador" answers "Senador 1" and "Senador 2"; state "BR" answers every state.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Servidor {

    public static HttpServer inicia(int porta) throws IOException {
        final List<String> linhas = Files.readAllLines(Paths.get("stubs/candidatos.csv"), StandardCharsets.UTF_8);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/candidatos", new HttpHandler() {
            public void handle(HttpExchange troca) throws IOException {
                Map<String, String> pedido = new HashMap<>();
                String query = troca.getRequestURI().getRawQuery();
                for (String par : (query == null ? "" : query).split("&")) {
                    String[] kv = par.split("=", 2);
                    pedido.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                StringBuilder xml = new StringBuilder("<candidatos>");
                for (String linha : linhas) {
                    // number;name;party;office;state;photo
                    String[] c = linha.split(";");
                    if (c[2].equals(pedido.get("partido"))
                            && (c[3].equals(pedido.get("cargo")) || c[3].equals("Senador") && String.valueOf(pedido.get("cargo")).startsWith("Senador "))
                            && (c[4].equals(pedido.get("estado")) || c[4].equals("BR"))) {
                        xml.append("<candidato><id>").append(c[0]).append("</id><title>").append(c[1])
                                .append("</title><artist>").append(c[2]).append("</artist><thumb_url>").append(c[5])
                                .append("</thumb_url></candidato>");
                    }
                }
                byte[] resposta = xml.append("</candidatos>").toString().getBytes(StandardCharsets.UTF_8);
                troca.sendResponseHeaders(200, resposta.length);
                try (OutputStream saida = troca.getResponseBody()) {
                    saida.write(resposta);
                }
            }
        });
        servidor.start();
        return servidor;
    }
}
