/*
 * Backs a ListView of candidate maps. getCount, getItem and getView all read the static filtrado
 * list. The constructor points filtrado at the full data, and a filter result later replaces it
 * with the matching rows; notifyDataSetChanged then redraws the list. Because filtrado is static,
 * the newest adapter or filter result is what every instance shows.
 */
package calvenor.ufc.geradordesantinho;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** One row a candidate, with name and party; the search narrows the rows by name. */
public class LazyAdapter extends BaseAdapter implements Filterable {
    /** The list as shown: the whole list when the adapter is built, the matches after a filter. */
    public static ArrayList<HashMap<String, String>> filtrado;
    private final Activity activity;
    private final ArrayList<HashMap<String, String>> data;

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        filtrado = data;
    }

    public int getCount() {
        return filtrado.size();
    }

    public Object getItem(int position) {
        return filtrado.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions in the shown list, so they change whenever a filter narrows it.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both of its texts are always overwritten below, so no
        // earlier candidate shows through.
        View vi = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        ((TextView) vi.findViewById(R.id.title)).setText(filtrado.get(position).get("title"));
        ((TextView) vi.findViewById(R.id.artist)).setText(filtrado.get(position).get("artist"));
        return vi;
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence texto) {
                ArrayList<HashMap<String, String>> achados = new ArrayList<HashMap<String, String>>();
                // Always searches the full data rather than the previous matches, so each new
                // query starts from every candidate.
                for (HashMap<String, String> candidato : data) {
                    // Case-insensitive substring match on the name: "SILV" matches both "Bruna
                    // Silveira" and "Carlos Silveira".
                    if (candidato.get("title").toLowerCase().contains(texto.toString().toLowerCase())) {
                        achados.add(candidato);
                    }
                }
                FilterResults resultado = new FilterResults();
                resultado.values = achados;
                resultado.count = achados.size();
                return resultado;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults resultado) {
                // Filter runs performFiltering off the main thread and this method on it, so
                // filtrado is only swapped on the thread where the ListView reads it.
                filtrado = (ArrayList<HashMap<String, String>>) resultado.values;
                notifyDataSetChanged();
            }
        };
    }
}
