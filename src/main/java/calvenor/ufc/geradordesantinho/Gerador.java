package calvenor.ufc.geradordesantinho;

import android.app.Activity;

/** ListaCola builds an Intent for this screen and never starts it. */
public class Gerador extends Activity {
}
