/*
 * Fetches one candidate list over HTTP. It builds the query URL from the servidor string resource,
 * reads the answer on a worker thread and turns it into maps with XMLParser. The caller blocks
 * until that thread ends.
 */
package calvenor.ufc.geradordesantinho;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/** Asks the server for the candidates of one state, office and party. */
public class ListaRegistros {
    private final Activity activity;

    public ListaRegistros(ProgressDialog pd, Activity activity) {
        this.activity = activity;
    }

    /** The candidates, or an empty list when the server can't be reached or answers badly. */
    public ArrayList<HashMap<String, String>> RetornaLista(String estado, String cargo, String partido) {
        final ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
        try {
            // URLEncoder turns spaces into "+", so cargo "Dep. Federal" goes out as
            // "Dep.+Federal".
            final URL url = new URL(activity.getString(R.string.servidor) + "?estado=" + URLEncoder.encode(estado, "UTF-8")
                    + "&cargo=" + URLEncoder.encode(cargo, "UTF-8") + "&partido=" + URLEncoder.encode(partido, "UTF-8"));
            // Android refuses network on the main thread: fetch on another one and wait for it.
            Thread busca = new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
                        try {
                            // parse returns only after the whole answer has been read, so a
                            // failure halfway adds nothing and the list stays empty.
                            lista.addAll(new XMLParser().parse(conexao.getInputStream()));
                        } finally {
                            conexao.disconnect();
                        }
                    } catch (Exception e) {
                        Log.e("santinho", "lista não carregada: " + url, e);
                    }
                }
            });
            busca.start();
            // join makes the caller wait for the fetch. It also makes the worker's additions to
            // lista visible here once it returns.
            busca.join();
        } catch (Exception e) {
            // Reached when building the URL fails or the wait is interrupted; lista is still
            // returned.
            Log.e("santinho", "lista não carregada", e);
        }
        return lista;
    }
}
