/*
 * Shows the finished ballot. It splits the listaids extra into ids and writes one line per office
 * in the fixed cargos order, with Branco wherever the id is "0".
 */
package calvenor.ufc.geradordesantinho;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the cola: each office in ListaCola's order with the number chosen for it. */
public class GeradorCola extends Activity {
    private final String[] cargos = {"Dep. Federal", "Dep. Estadual", "Senador 1", "Senador 2", "Governador", "Presidente"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerador_cola);

        // "listaids" holds the six ids, each followed by "_"; "0" is a blank vote.
        String[] ids = getIntent().getStringExtra("listaids").split("_");
        String cola = "";
        for (int i = 0; i < cargos.length; i++) {
            // With "4512_0_453_0_45_45_", split drops the trailing empty entry and leaves six ids.
            // Since ids[1] is "0", the second line reads "Dep. Estadual: Branco".
            cola += cargos[i] + ": " + (ids[i].equals("0") ? "Branco" : ids[i]) + "\n";
        }
        ((TextView) findViewById(R.id.textViewCola)).setText(cola);
    }
}
