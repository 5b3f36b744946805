/*
 * Robolectric tests of the voting screen. Each test starts stubs.Servidor on port 8080, resets
 * ListaCola's static refreshDisplay and then drives the screen through small helpers. The helpers
 * click views, answer dialogs or fake connectivity, then idle the main looper so work the activity
 * posted has run before anything is asserted. Expected names, ids and the AL/PSDB defaults follow
 * from the candidate rows that server returns.
 */
package calvenor.ufc.geradordesantinho;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import stubs.Servidor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaColaTest {
    private HttpServer servidor;
    /**
     * Kept beside tela so reinicia can push the same activity through its lifecycle.
     */
    private ActivityController<ListaCola> controle;
    private ListaCola tela;

    @Before
    public void inicia() throws Exception {
        servidor = Servidor.inicia(8080);
        // ListaCola keeps this static; a new process starts with it so.
        Field campo = ListaCola.class.getDeclaredField("refreshDisplay");
        // setAccessible lets the field be written whatever its visibility; the target is null
        // because the field is static.
        campo.setAccessible(true);
        campo.set(null, true);
    }

    @After
    public void para() {
        servidor.stop(0);
    }

    private void abre(Intent intent) {
        // setup() runs create, start and resume before the looper is idled.
        controle = Robolectric.buildActivity(ListaCola.class, intent).setup();
        tela = controle.get();
        shadowOf(getMainLooper()).idle();
    }

    private ListView lista() {
        return tela.findViewById(R.id.lista_can);
    }

    private List<String> nomes() {
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista().getCount(); i++) {
            nomes.add(((HashMap<?, ?>) lista().getItemAtPosition(i)).get("title").toString());
        }
        return nomes;
    }

    private String cargo() {
        return ((TextView) tela.findViewById(R.id.textViewCargo)).getText().toString();
    }

    private void busca(String texto) {
        // The query is set with submit false, so only the text-change path runs.
        Toolbar toolbar = tela.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(texto, false);
        // Filter matches on a separate worker looper and posts the result to the main one, so
        // every looper is idled, not just the main.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private void toca(String nome) {
        int posicao = nomes().indexOf(nome);
        // The position comes from the list as currently shown, so after a search it indexes the
        // narrowed rows.
        lista().performItemClick(null, posicao, posicao);
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog dialogo() {
        // The latest AlertDialog shown, still returned after it closes; that is how the cancel
        // test can check isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void aperta(int botao) {
        dialogo().getButton(botao).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void branco() {
        tela.findViewById(R.id.buttonBranco).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Votes each office in turn, a name by OK, null by Branco, and returns what GeradorCola gets. */
    private Intent vota(String... escolhas) {
        abre(null);
        for (String nome : escolhas) {
            if (nome == null) {
                branco();
            } else {
                toca(nome);
                aperta(AlertDialog.BUTTON_POSITIVE);
            }
        }
        // After the sixth office the screen is expected to have started GeradorCola, and the
        // recorded Intent carries listaids.
        return shadowOf(tela).getNextStartedActivity();
    }

    private void rede(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        // A null info means no active network. The broadcast then lets any registered connectivity
        // receiver react to the change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    private void escolhe(int spinner, int posicao) {
        ((Spinner) tela.findViewById(spinner)).setSelection(posicao);
        // The idle lets whatever the selection triggers on the main looper run before the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    private void mostraALePSDB() {
        assertEquals("AL", ((Spinner) tela.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("PSDB", ((Spinner) tela.findViewById(R.id.spinnerpartido)).getSelectedItem());
        assertEquals(Arrays.asList("Bruna Silveira", "Carlos Silveira", "Dora Vilela"), nomes());
    }

    private void reinicia() {
        // Mirrors leaving the screen and coming back without rebuilding the activity.
        controle.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void principalAbreListaColaEInicioVolta() {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        principal.findViewById(R.id.buttonCola).performClick();
        Intent intent = shadowOf(principal).getNextStartedActivity();
        assertEquals(ListaCola.class.getName(), intent.getComponent().getClassName());

        abre(intent);
        ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item1, 0);
        // The toolbar item1 action is expected to start Principal.
        assertEquals(Principal.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void primeiraTelaMostraDepFederalDoEstadoEPartidoPadrao() {
        abre(null);
        assertEquals("Dep. Federal", cargo());
        mostraALePSDB();
    }

    @Test
    public void buscaEstreitaALinhaEOferecePeloNomeAchado() {
        abre(null);
        // Upper-case "SILV" still narrows the three AL/PSDB names to the two Silveiras, because
        // the search ignores case.
        busca("SILV");
        assertEquals(Arrays.asList("Bruna Silveira", "Carlos Silveira"), nomes());
        toca("Carlos Silveira");
        assertEquals("Confirmar Candidato", shadowOf(dialogo()).getTitle());
        assertTrue(shadowOf(dialogo()).getMessage().toString().endsWith("Carlos Silveira"));
    }

    @Test
    public void servidorForaDeixaAListaVazia() {
        // With the server down before the screen opens, the fetch fails and the list is shown
        // empty instead of the screen failing.
        servidor.stop(0);
        abre(null);
        assertEquals(0, lista().getCount());
    }

    @Test
    public void semRedeMostraErroDeConexaoEBuscaNadaMuda() {
        // With no network at all, the screen reports "Erro de conexão", and a search over the
        // empty list still finds nothing.
        rede(null);
        abre(null);
        assertEquals("Erro de conexão", shadowOf(dialogo()).getTitle());
        busca("a");
        assertEquals(0, lista().getCount());
    }

    @Test
    public void confirmarGravaEPassaAoProximoCargoETrocarMantem() {
        abre(null);
        toca("Dora Vilela");
        // Cancelling closes the dialog and keeps the office at Dep. Federal. Only the positive
        // button records the vote, advances to the next office and reloads its list.
        aperta(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialogo().isShowing());
        assertEquals("Dep. Federal", cargo());
        toca("Dora Vilela");
        aperta(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dep. Estadual", cargo());
        assertEquals(Arrays.asList("Edson Moura", "Fabiana Leal"), nomes());
    }

    @Test
    public void cedulaCompletaChegaAGeradorCola() {
        Intent cola = vota("Dora Vilela", null, "Marcos Prado", null, "Zeca Amaral", "Paula Viana");
        // Each vote adds its id and "_": Dora Vilela 4512, Branco 0, Marcos Prado 453, Branco 0,
        // Zeca Amaral 45, Paula Viana 45.
        assertEquals("4512_0_453_0_45_45_", cola.getStringExtra("listaids"));
        assertEquals("0_45110_0_454_0_0_", vota(null, "Edson Moura", null, "Helena Prado", null, null).getStringExtra("listaids"));

        // The same Intent fed to GeradorCola gives one line per office, with Branco for each 0.
        GeradorCola gerador = Robolectric.buildActivity(GeradorCola.class, cola).setup().get();
        assertEquals("Dep. Federal: 4512\nDep. Estadual: Branco\nSenador 1: 453\nSenador 2: Branco\nGovernador: 45\nPresidente: 45\n",
                ((TextView) gerador.findViewById(R.id.textViewCola)).getText().toString());
    }

    @Test
    public void senador2NaoOfereceOSenador1MesmoEscolhidoNaBusca() {
        abre(null);
        // Two blanks skip both deputy offices and land on Senador 1.
        branco();
        branco();
        busca("helena");
        toca("Helena Prado");
        aperta(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Senador 2", cargo());
        // Both senate seats draw on the same rows, so Helena Prado is left out of Senador 2, and
        // the earlier "helena" search no longer narrows the list.
        assertEquals(Arrays.asList("Marcos Prado", "Rui Castanho"), nomes());
    }

    @Test
    public void trocaDeEstadoEPartidoRecarregaEVoltaAoReabrir() {
        abre(null);
        // Position 0 of each spinner reloads the list, first for the other state and then for the
        // other party.
        escolhe(R.id.spinner1, 0);
        assertEquals(Arrays.asList("Davi Queiroz", "Elisa Matos"), nomes());
        escolhe(R.id.spinnerpartido, 0);
        assertEquals(Arrays.asList("Ana Ribeiro", "Caio Mendes"), nomes());
        // Back to the second entries, which an unapplied position (the first) can't pass for.
        escolhe(R.id.spinner1, 1);
        escolhe(R.id.spinnerpartido, 1);

        // A new activity must come back to AL, PSDB and their three names.
        abre(null);
        mostraALePSDB();
    }

    @Test
    public void receptorSemRedeAvisaAbreAjustesEPulaARecarga() {
        abre(null);
        // Adapter identity marks a reload: a new list means a new adapter.
        ListAdapter carregada = lista().getAdapter();
        rede(null);
        assertEquals(tela.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
        // Losing the network both shows the lost_connection toast and starts the wireless settings
        // screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());
        reinicia();
        // While offline, returning to the screen keeps the old adapter, so no reload was
        // attempted.
        assertSame(carregada, lista().getAdapter());

        // Connected Wi-Fi: detailed state CONNECTED, TYPE_WIFI, subtype 0, available, state
        // CONNECTED.
        rede(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        reinicia();
        // With the network back, the same return now replaces the adapter.
        assertNotSame(carregada, lista().getAdapter());
    }
}
