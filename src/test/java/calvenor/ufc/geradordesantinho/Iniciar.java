/*
 * Drives the real activities end to end against a local stubs.Servidor on port 8080. It only
 * prints what it finds and asserts nothing.
 */
package calvenor.ufc.geradordesantinho;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Servidor;

/**
 * The app's start, run by the README's second command: launches the stand-in server and Principal
 * under Robolectric, taps its button into ListaCola and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void inicia() throws Exception {
        HttpServer servidor = Servidor.inicia(8080);
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        principal.findViewById(R.id.buttonCola).performClick();
        // Under Robolectric, startActivity only records the Intent. The Intent is taken back here
        // and used to build ListaCola by hand.
        ListaCola tela = Robolectric.buildActivity(ListaCola.class, shadowOf(principal).getNextStartedActivity()).setup().get();
        // Runs the work ListaCola posted to the main looper, so the spinners and the list are
        // settled before printing.
        shadowOf(getMainLooper()).idle();

        System.out.println("Cargo: " + ((TextView) tela.findViewById(R.id.textViewCargo)).getText());
        System.out.println("Estado: " + ((Spinner) tela.findViewById(R.id.spinner1)).getSelectedItem());
        System.out.println("Partido: " + ((Spinner) tela.findViewById(R.id.spinnerpartido)).getSelectedItem());
        ListView lista = tela.findViewById(R.id.lista_can);
        for (int i = 0; i < lista.getCount(); i++) {
            // Each row is one candidate map from XMLParser, whose title and artist keys hold the
            // name and the party.
            Map<?, ?> candidato = (Map<?, ?>) lista.getItemAtPosition(i);
            System.out.println("  " + candidato.get("title") + " - " + candidato.get("artist"));
        }
        servidor.stop(0);
    }
}
