/*
 * Guides the user through choosing one candidate for each office in a fixed order (Dep. Federal,
 * Dep. Estadual, Senador 1, Senador 2, Governador, Presidente), listing candidates filtered by the
 * state and party picked in two spinners, then sends the chosen ids to GeradorCola. Spinner
 * changes, onStart and each step forward fetch a list through ListaRegistros.RetornaLista(estado,
 * cargo, partido) and show it through a new LazyAdapter. Tapping a row opens a confirmation dialog
 * whose OK stores the id and moves to the next office, while the blank button stores "0" instead.
 * loadPage relies on the connection flags set by updateConnectedFlags, which only onStart calls.
 */
package calvenor.ufc.geradordesantinho;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search box in the toolbar filters whichever candidate list is currently shown.
 */
public class ListaCola extends AppCompatActivity implements SearchView.OnQueryTextListener {
    AlertDialog.Builder alertDialog;
    XMLParser parser;
    /**
     * Static, so it is shared by every instance; it starts true so the first onStart loads the
     * list, and NetworkReceiver changes it on each connectivity broadcast.
     */
    private static boolean refreshDisplay = true;
    /**
     * Written only by updateConnectedFlags; between calls to onStart they keep their last values,
     * which the spinner listeners' calls to loadPage then use.
     */
    private static boolean wifiConnected,mobileConnected;
    SharedPreferences sharedPref;
    ProgressDialog pd;
    View viewPopup;
    TextView nomecan;
    String nomecandidato;
    /**
     * Position of the last tapped row within LazyAdapter.filtrado.
     */
    int positionAtual;

    /**
     * The list this screen loaded last, which onQueryTextChange filters. It stays null until a
     * load succeeds.
     */
    private LazyAdapter adapter;
    private Spinner spinEstado, spinPartido;
    private TextView textoCargo;
    private String estado = "";
    private String cargo = "";
    private String idcandidato = "";
    private String partido = "";
    private Button buttonBranco;
    /**
     * Each row pairs an office label with the chosen candidate id, "0" for a blank vote, or empty
     * until chosen; the row order is the order of the steps, and index 5 is the last one.
     */
    private final String[][] cargos = {{"Dep. Federal", ""},{"Dep. Estadual", ""}, {"Senador 1", ""}, {"Senador 2", ""}, {"Governador", ""}, {"Presidente", ""}};
    /**
     * Index into cargos of the office being chosen, from 0 to 5.
     */
    private int cargoatual = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final NetworkReceiver receiver = new NetworkReceiver();

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v.getId() == R.id.buttonBranco) {

                // Before the last office, the current one is marked blank and the list is reloaded
                // for the next one; for example at index 0, cargos[0][1] becomes "0", cargoatual
                // becomes 1 and the list shows "Dep. Estadual" candidates.
                if (cargoatual < 5) {
                    cargos[cargoatual][1] = "0";
                    cargoatual++;
                    cargo = cargos[cargoatual][0];
                    textoCargo.setText(cargos[cargoatual][0]);

                    // The ListView keeps the item click listener set by loadPage, so only the
                    // adapter has to be replaced here.
                    ListaRegistros registros = new ListaRegistros(pd, ListaCola.this);
                    ArrayList<HashMap<String, String>> candidatos = registros.RetornaLista(estado, cargo, partido);
                    final ListView list = findViewById(R.id.lista_can);
                    // Getting adapter by passing xml data ArrayList
                    adapter = new LazyAdapter(ListaCola.this, candidatos);

                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    list.invalidateViews();
                    list.scrollBy(0,0);


                }else{
                    // At the last office the ids are joined, each followed by "_"; ids 12, 0, 34,
                    // 56, 0 and 0 give "12_0_34_56_0_0_".
                    String str = "";
                    cargos[cargoatual][1] = "0";
                    for(int i=0; i<cargos.length; i++){
                        str += (cargos[i][1]+"_");
                    }

                    Intent it2 = new Intent(ListaCola.this, GeradorCola.class);
                    //Evia a id do candidato
                    it2.putExtra("listaids", str);
                    // Starting new intent
                    ListaCola.this.finish();
                    // The activity is finished before GeradorCola starts, so going back does not
                    // return to this list.
                    startActivity(it2);
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the spinners so their saved positions can be restored.
        setContentView(R.layout.activity_lista_cola);

        sharedPref = getSharedPreferences(
                "mypref", Context.MODE_PRIVATE);
        alertDialog = new AlertDialog.Builder(ListaCola.this);

        textoCargo = findViewById(R.id.textViewCargo);
        textoCargo.setText(cargos[cargoatual][0]);
        // cargo must match the label shown, because every RetornaLista call passes it as the
        // office.
        cargo = cargos[cargoatual][0];

        buttonBranco = findViewById(R.id.buttonBranco);
        buttonBranco.setOnClickListener(buttonClickListener);

        pd = new ProgressDialog(this);
        pd.setMessage("Carregando ...");
        pd.setCancelable(true);

        //LOGICA PARA PEGAR O ESTADO E O CARGO
        spinEstado = findViewById(R.id.spinner1);
        // Falls back to position 1 when no position has been saved yet.
        int estadopos = sharedPref.getInt("estadopos", 1);
        spinEstado.setSelection(estadopos);

        spinPartido = findViewById(R.id.spinnerpartido);
        int partidopos = sharedPref.getInt("partidopos", 1);
        spinPartido.setSelection(partidopos);

        // Reports network changes to NetworkReceiver while this activity exists.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        spinEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The progress dialog is shown before loading; loadPage dismisses it whether or
                // not a connection is available.
                pd.show();
                Object item = parent.getItemAtPosition(pos);
                estado = item.toString();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("estado", estado);
                editor.putInt("estadopos", pos);
                // commit writes synchronously, so the saved position is in place before the list
                // is reloaded.
                editor.commit();

                loadPage();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinPartido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same steps as the state spinner, but for the party filter.
                pd.show();
                Object item = parent.getItemAtPosition(pos);
                partido = item.toString();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("partido", partido);
                editor.putInt("partidopos", pos);
                editor.commit();

                loadPage();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    /**
     * Saves estado, cargo and idcandidato to the given preferences and then reloads the list with
     * the current filters.
     */
    public void gravaVariaveis(SharedPreferences sharedPref) {

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("estado", estado);
        editor.putString("cargo", cargo);
        editor.putString("idcandidato", idcandidato);

        editor.commit();

        loadPage();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search widget is the action view of the search menu item, and this activity receives
        // its text events.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle submission itself; filtering already happens
        // on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No list has been loaded yet when there was no connection
        if (adapter != null) {
            // The click handler in loadPage reads rows by position from LazyAdapter.filtrado, so
            // taps after filtering are looked up there.
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item1:

                // Opens Principal without finishing this activity, so the current choices stay on
                // the back stack.
                startActivity(new Intent(this, Principal.class));

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * An inner class so it can start the settings screen through this activity.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // With any active network the display is refreshed when the user
            // returns to the app; otherwise the wireless settings are opened.
            if (networkInfo!= null) {
                refreshDisplay = true;

            } else {
                refreshDisplay = false;
                Toast.makeText(context, R.string.lost_connection,
                        Toast.LENGTH_SHORT).show();
                // Request code 0; the user is sent to the wireless settings whenever a broadcast
                // reports no active network.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver that is left registered would
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Retrieves a string value for the preferences. The second parameter
        // is the default value to use if a preference value is not found.
        String sPref = sharedPref.getString("listPref", "Wi-Fi" );

        // Updates the connection flags
        updateConnectedFlags();

        Log.d("santinho", "refreshd: "+refreshDisplay);

        // Skips loading when the last connectivity broadcast reported no network.
        if(refreshDisplay){ loadPage(); }

    }

    // Checks the network connection and sets the wifiConnected and mobileConnected
    // variables accordingly.
    private void updateConnectedFlags() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // Types other than Wi-Fi and mobile leave both flags false, so loadPage then shows the
        // connection error instead of a list.
        if (activeInfo != null && activeInfo.isConnected()) {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            wifiConnected = false;
            mobileConnected = false;

        }
    }

    /**
     * Fetches candidates for the current estado, cargo and partido, installs them in a new adapter
     * and sets the row click handler.
     */
    private void loadPage() {


        alertDialog.create();
        Log.d("sant", "carregado: "+wifiConnected+"/"+mobileConnected);

        // Without a Wi-Fi or mobile connection, only the error dialog is shown.
        if(wifiConnected || mobileConnected){
            ListaRegistros registros = new ListaRegistros(pd, ListaCola.this);

            ArrayList<HashMap<String, String>> candidatos = registros.RetornaLista(estado, cargo, partido);
            final ListView list = findViewById(R.id.lista_can);
            // Getting adapter by passing xml data ArrayList
            adapter = new LazyAdapter(ListaCola.this, candidatos);

            list.setAdapter(adapter);

            // The handler is replaced on each load; it saves the tapped candidate and asks for
            // confirmation.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent it2 = new Intent(ListaCola.this, Gerador.class);


                    //Evia a id do candidato
                    it2.putExtra("id", LazyAdapter.filtrado.get(position).get("id"));

                    it2.putExtra("nome", LazyAdapter.filtrado.get(position).get("title"));


                    it2.putExtra("partido", LazyAdapter.filtrado.get(position).get("artist"));
                    it2.putExtra("url", LazyAdapter.filtrado.get(position).get("thumb_url"));
                    it2.putExtra("position", position);
                    // prepareDialog's OK button stores this value in cargos, so it must be set
                    // before the dialog opens.
                    idcandidato = LazyAdapter.filtrado.get(position).get("id");
                    nomecandidato = LazyAdapter.filtrado.get(position).get("title");
                   SharedPreferences.Editor editor = sharedPref.edit();
                   editor.putString("idcandidato", idcandidato);
                   editor.commit();

                    positionAtual = position;

                    prepareDialog(LazyAdapter.filtrado.get(positionAtual).get("title"));



                }
            });

            // Closes the progress dialog that the spinner listeners opened before calling this
            // method.
            pd.dismiss();

        }else{
            showErrorPage();
            pd.dismiss();

        }



    }

    /**
     * Tells the user that a connection is needed; both buttons just close the dialog.
     */
    private void showErrorPage() {


        new AlertDialog.Builder(this)
                .setTitle("Erro de conexão")
                .setMessage("Para usar este recurso você deve estar conectado à internet")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {  }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * OK records idcandidato for the current office and advances, while TROCAR only closes the
     * dialog so another row can be tapped.
     */
    public void prepareDialog(String nomeC) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmar Candidato")
                .setMessage("O candidato escolhido está correto?\n "+nomeC)
                .setView(viewPopup)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("cargo", "Carto atual: "+cargos[cargoatual][1]+"/"+cargos[cargoatual][0]);

                        // Same step logic as the blank button, but it stores the confirmed id
                        // instead of "0".
                        if (cargoatual < 5) {
                            cargos[cargoatual][1] = idcandidato;
                            cargoatual++;
                            cargo = cargos[cargoatual][0];
                            textoCargo.setText(cargos[cargoatual][0]);

                            ListaRegistros registros = new ListaRegistros(pd, ListaCola.this);
                            ArrayList<HashMap<String, String>> candidatos = registros.RetornaLista(estado, cargo, partido);
                            // Only when moving on to Senador 2, drop the candidate picked for
                            // Senador 1 so the same candidate is not offered twice.
                            if(cargoatual == 3){
                                // For example, if candidate "45" was confirmed as Senador 1,
                                // cargos[2][1] is "45" and that entry is left out of the Senador 2
                                // list.
                                candidatos.removeIf(c -> c.get("id").equals(cargos[2][1]));
                            }
                            final ListView list = findViewById(R.id.lista_can);
                            // Getting adapter by passing xml data ArrayList
                            adapter = new LazyAdapter(ListaCola.this, candidatos);

                            list.setAdapter(adapter);
                            // The new adapter replaces the old one, so onQueryTextChange filters
                            // the list for the new office.
                            adapter.notifyDataSetChanged();
                            list.invalidateViews();
                            list.scrollBy(0,0);


                        }else{
                            // At Presidente the id is stored before the joined string is built, so
                            // all six offices are included.
                            cargos[cargoatual][1] = idcandidato;
                            String str = "";
                            for(int i=0; i<cargos.length; i++){
                                str += (cargos[i][1]+"_");
                            }

                            Intent it2 = new Intent(ListaCola.this, GeradorCola.class);
                            //Evia a id do candidato
                            it2.putExtra("listaids", str);
                            // Unlike the blank button's last step, this activity is not finished,
                            // so going back returns to it.
                            startActivity(it2);
                        }
                        dialog.dismiss();
                    }})
                .setNegativeButton("TROCAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


}
