/*
 * Start screen whose only behaviour is a click listener that starts ListaCola with an explicit
 * Intent.
 */
package calvenor.ufc.geradordesantinho;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The main screen: its button opens ListaCola. */
public class Principal extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        findViewById(R.id.buttonCola).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Principal.this supplies the Context; a plain this here would be the anonymous
                // listener.
                startActivity(new Intent(Principal.this, ListaCola.class));
            }
        });
    }
}
