/*
 * Drives the main screen under Robolectric against a CrStandIn and checks the device cards, their
 * status texts, the card menu, and what the database holds after each action. The static helpers
 * find a card by its name text, open its popup menu and run one item, and add a device through the
 * add button. Adding starts the search screen from the intent the button fired and feeds that
 * screen's result back to the main screen. Each test starts from Conexao.inicia or
 * Conexao.conecta. Tests that change a link wait for a status through Conexao.esperaStatus before
 * asserting on cards.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import br.com.lorvalia.report.activity.BuscaDevicesActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.model.BalancaDevice;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.CrStandIn;
import br.com.lorvalia.report.standin.CraneStandIn;
import br.com.lorvalia.report.standin.IncG4StandIn;
import br.com.lorvalia.report.standin.Tela;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same address is used by cr and by every CRDevice the tests save, so the saved record and
     * the device in range match by address.
     */
    private static final String MAC = "00:11:22:33:44:03";
    /**
     * JUnit builds a new test object for each test, so each test gets its own CrStandIn. Its
     * advertised name has no hyphen, while the card shows CRBLU-000003, as buscaEAdicionaDevice
     * asserts.
     */
    private final CrStandIn cr = new CrStandIn("CRBLU000003", MAC, 3);

    /** The card whose name is the given one, in the screen's list. */
    static View card(Activity activity, String nome) {
        // Only the children the RecyclerView has attached are scanned, so a card that is not laid
        // out is not found.
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_card_devices);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            // contentEquals compares the name view's CharSequence directly, so a styled text still
            // matches the plain name.
            if (nome.contentEquals(((TextView) card.findViewById(R.id.tv_card_nome)).getText())) return card;
        }
        // The failure message carries every text on the screen from Tela.textos, to show which
        // cards were there instead.
        throw new AssertionError("sem card " + nome + " em " + Tela.textos(activity));
    }

    /**
     * Clicks the named card's menu icon, then calls the click listener that the shadow recorded
     * for the latest popup, passing the item with the given id. The icon click must be the one
     * that showed that popup.
     */
    static void menuDoCard(Activity activity, String nome, int item) {
        card(activity, nome).findViewById(R.id.iv_card_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Adds the device of this name through the add button and the search screen. */
    static void adiciona(MainActivity main, String nome) {
        // The click only records the intent in the shadow, so the search screen is built below
        // from that same intent.
        main.findViewById(R.id.fab_adicionar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity busca = Robolectric.buildActivity(BuscaDevicesActivity.class, intent).setup().get();
        // After 1.5 s the search must still be running, shown by the spinning wheel in the search
        // toolbar's menu item.
        Tela.espera(1500);
        ProgressWheel roda = (ProgressWheel) ((Toolbar) busca.findViewById(R.id.toolbar_busca)).getMenu().findItem(R.id.pb_busca).getActionView();
        assertTrue(roda.isSpinning());

        // Tapping the found device's card must finish the search screen, which leaves a result
        // code and intent in its shadow.
        card(busca, nome).performClick();
        assertTrue(busca.isFinishing());
        // Hands that result to the main screen against the original intent, as the framework would
        // on returning.
        shadowOf(main).receiveResult(intent, shadowOf(busca).getResultCode(), shadowOf(busca).getResultIntent());
        Tela.espera(300);
    }

    static String status(Activity activity, String nome) {
        return ((TextView) card(activity, nome).findViewById(R.id.tv_card_status)).getText().toString();
    }

    @Test
    public void buscaEAdicionaDevice() {
        // The null record means nothing is saved beforehand, so the device gets in only through
        // the add flow. The first stored device must then be typed TIPO_CR.
        MainActivity main = Conexao.inicia(cr, null);
        adiciona(main, "CRBLU-000003");
        card(main, "CRBLU-000003");
        assertEquals(LorvaliaDevice.TIPO_CR, Conexao.app().getBanco().buscarLorvaliaDevices().get(0).getTipo());
    }

    @Test
    public void adicionarMantemOOutroConectado() {
        MainActivity main = Conexao.conecta(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        // colocarEmAlcance puts the crane in range, so that the search screen opened by adiciona
        // can list it.
        new CraneStandIn("CRANE000013", "00:11:22:33:44:13").colocarEmAlcance(main);
        adiciona(main, "CRANE-000013");
        // Adding the crane must not drop the CR's link: the CR's card stays conectado while the
        // new crane card reads disponivel.
        assertEquals(main.getString(R.string.status_conectado), status(main, "CRBLU-000003"));
        assertEquals(main.getString(R.string.status_disponivel), status(main, "CRANE-000013"));

        // Disconnecting afterwards shows that the CR's original link can still be ended from its
        // card.
        menuDoCard(main, "CRBLU-000003", R.id.it_menu_card_desconectar);
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_DESCONECTADO, 3000);
        assertFalse(cr.isConectado());
    }

    @Test
    public void conectaAoTocarNoCardDisponivel() {
        // inicia, unlike conecta, leaves the saved device in range but unlinked, so its card must
        // first read disponivel.
        MainActivity main = Conexao.inicia(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_DISPONIVEL, 3000);
        assertTrue(Tela.textos(main).contains(main.getString(R.string.status_disponivel)));

        card(main, "CRBLU-000003").performClick();
        // The connection gets up to 15 s to reach STATUS_PRONTO. After that, the card must read
        // conectado and the vibrator must be running.
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_PRONTO, 15000);
        assertTrue(Tela.textos(main).contains(main.getString(R.string.status_conectado)));
        assertTrue(cr.isConectado());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void desconectaPeloMenuDoCard() {
        MainActivity main = Conexao.conecta(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        menuDoCard(main, "CRBLU-000003", R.id.it_menu_card_desconectar);
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_DESCONECTADO, 3000);
        assertFalse(cr.isConectado());
        assertTrue(Tela.textos(main).contains(main.getString(R.string.status_desconectado)));
    }

    @Test
    public void excluiPeloMenuDoCard() {
        MainActivity main = Conexao.conecta(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        // An event is stored for MAC so the test can check that deleting the device also deletes
        // its events.
        Conexao.app().getBanco().inserirEvento(new Evento(0, 10, 30, 1, 2, 2024, Evento.TIPO_EVENTO_ALARME_LG, 5, MAC, true));
        menuDoCard(main, "CRBLU-000003", R.id.it_menu_card_excluir);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The 200 ms wait follows the confirmation click on the dialog's positive button.
        Tela.espera(200);

        // Confirmed deletion must end the link, empty both the app's in-memory list and the device
        // table, drop the events, and remove the card.
        assertFalse(cr.isConectado());
        assertTrue(Conexao.app().getDevices().isEmpty());
        assertTrue(Conexao.app().getBanco().buscarLorvaliaDevices().isEmpty());
        assertTrue(Conexao.app().getBanco().buscarEventos(MAC).isEmpty());
        assertFalse(Tela.textos(main).contains("CRBLU-000003"));
    }

    @Test
    public void buscaAutomaticaConectaAoEnderecoDesejado() {
        Conexao.inicia(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        // The address to connect to is set before automatic search is turned on. The test passes
        // only if STATUS_PRONTO is reached within 15 s.
        Conexao.app().getReportService().setAddrDesejaAutoConectar(MAC);
        Conexao.app().getReportService().setBuscaAutomatica(true);
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_PRONTO, 15000);
    }

    @Test
    public void conectaDeviceSemNomeBluetooth() {
        // The CR advertises no Bluetooth name, yet its card must show the saved name with
        // conectado.
        MainActivity main = Conexao.conecta(new CrStandIn(null, MAC, 3), new CRDevice(0, "CRBLU-000003", 0, MAC));
        assertEquals(main.getString(R.string.status_conectado), status(main, "CRBLU-000003"));
    }

    @Test
    public void outroDeviceConectaDuranteOTesteDoIncG4() {
        String macG4 = "00:11:22:33:44:06";
        MainActivity main = Conexao.inicia(cr, new CRDevice(0, "CRBLU-000003", 0, MAC));
        new IncG4StandIn("INCG4000006", macG4, 321).colocarEmAlcance(main);
        Tela.espera(1000); // a busca da tela principal começa; o teste a encerra
        // The INCG4 is saved as a plain LorvaliaDevice. The assertions below expect it to end up
        // stored as TIPO_INCG4 while the CR link reaches PRONTO.
        Conexao.app().inserirLorvaliaDevice(new LorvaliaDevice(0, "INCG4-000006", 0, macG4));
        Conexao.app().getReportService().iniciarConexao(MAC, 500);
        Conexao.esperaStatus(MAC, LorvaliaDevice.STATUS_PRONTO, 15000);
        // Polls every 100 ms, at most 300 times (30 s), and stops as soon as an IncG4 row exists.
        for (int i = 0; i < 300 && Conexao.app().getBanco().buscarIncG4Devices().isEmpty(); i++) Tela.espera(100);
        assertEquals(LorvaliaDevice.TIPO_INCG4, Conexao.app().getLorvaliaDevice(macG4).getTipo());
        // The CR must still be PRONTO after the INCG4 was handled.
        assertEquals(LorvaliaDevice.STATUS_PRONTO, Conexao.app().getLorvaliaDevice(MAC).getStatus());
    }

    @Test
    public void cardSemTelaNaoAbreNada() {
        // A balance card is saved. Tapping it must start no activity, so getNextStartedActivity
        // gives null.
        MainActivity main = Conexao.inicia(cr, new BalancaDevice(0, "BALAN-000002", 0, "00:11:22:33:44:02"));
        card(main, "BALAN-000002").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inserirDeviceConfiguradoGuardaTudo() {
        IncG4Device g4 = new IncG4Device(0, "INCG4-000006", 0, "00:11:22:33:44:06");
        // A set point specific to IncG4Device is set before the insert, to check that the subclass
        // field is stored and read back.
        g4.setSpAlertaInclinacaoLateral(55);
        assertTrue(Conexao.app().getBanco().inserirLorvaliaDevice(g4));
        // Insertion must give the object an id above zero.
        assertTrue(g4.getId() > 0);
        assertEquals(55, Conexao.app().getBanco().buscarIncG4Devices().get(0).getSpAlertaInclinacaoLateral());
    }
}
