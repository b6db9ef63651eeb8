/*
 * Robolectric tests of the CR screen, CrActivity. Each test saves a CRDevice, brings a CrStandIn
 * with a given address into range through Conexao, and opens CrActivity from the main screen's
 * first card. Each then checks one outcome: the channel list, the toast for an address the app
 * cannot handle, or the words the screen writes to the device's saidas list while buttons are
 * held. The address passed to the CrStandIn constructor (2, 3 or 9) decides which channel list, if
 * any, is shown. Timing matters, because outputs are read only after more than a second and a
 * screen closed sooner must send nothing.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import br.com.lorvalia.report.activity.CrActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.CrStandIn;
import br.com.lorvalia.report.standin.Tela;

@RunWith(RobolectricTestRunner.class)
public class CrTest {

    /**
     * Every test here except crForaDeAlcanceAbreOsCanaisSalvosELigaAoChegar uses this address;
     * that test saves its own device under another one.
     */
    private static final String MAC = "00:11:22:33:44:05";

    /** Connects the CR, taps its card on the main screen and opens the screen it starts. */
    private CrActivity abreCr(CrStandIn cr) {
        // The saved CRDevice gets the same name as the CrStandIn, and conecta blocks until
        // STATUS_PRONTO, so the card is ready before it is tapped.
        MainActivity main = Conexao.conecta(cr, new CRDevice(0, cr.nome, 0, MAC));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        // Under Robolectric the tap only records the Intent; it is taken from the application's
        // shadow and must name CrActivity before the screen is built by hand.
        Intent intent = Shadows.shadowOf(Conexao.app()).getNextStartedActivity();
        assertEquals(CrActivity.class.getName(), intent.getComponent().getClassName());
        // Building from that same Intent hands the screen whatever extras the card put in it.
        CrActivity activity = Robolectric.buildActivity(CrActivity.class, intent).setup().get();
        // The 1300 ms pause goes past the first second after opening;
        // sairAntesDeUmSegundoNaoEnviaSaidas shows that nothing is written before then.
        Tela.espera(1300);
        return activity;
    }

    private static void toca(View v, int acao) {
        // The event has one pointer at (0, 0) and zero times; only the action matters here: DOWN
        // starts a hold, while UP or CANCEL ends it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
    }

    @Test
    public void cardAbreOsCanaisDoEnderecoDoCr() {
        // Address 2 is the one that yields the four wagon channels checked below.
        CrActivity activity = abreCr(new CrStandIn("CRBLU000002", MAC, 2));

        // The address the device reports is stored on the saved CRDevice in the database, not only
        // shown.
        assertEquals(2, Conexao.app().getBanco().buscarCrDevices().get(0).getEndereco());
        String tela = Tela.textos(activity);
        // The four channel names must appear in this order, one per line, in the screen's text.
        assertTrue(tela, tela.contains("Porta do vagão dianteiro\nPorta do vagão traseiro\nVagão dianteiro\nVagão traseiro"));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_cr)).getChildCount());
    }

    @Test
    public void crForaDeAlcanceAbreOsCanaisSalvosELigaAoChegar() {
        // The saved name has a dash that the CrStandIn name lacks, and the address differs from
        // MAC.
        CRDevice salvo = new CRDevice(0, "CRBLU-000012", 0, "00:11:22:33:44:12");
        // inicia only saves the device, puts it in range and starts the app; it makes no connect
        // call, so the card first shows the disconnected status.
        MainActivity main = Conexao.inicia(new CrStandIn("CRBLU000012", salvo.getMacAddress(), 2), salvo);
        ((CRDevice) Conexao.app().getLorvaliaDevice(salvo.getMacAddress())).setEndereco(2); // de uma ligação anterior
        // This is checked before the tap, while the device is not yet linked.
        assertTrue(Tela.textos(main).contains(main.getString(R.string.status_desconectado)));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        // The screen opens while the device is unlinked; the endereco set above is enough for it
        // to list the four channels from the saved record.
        CrActivity activity = Robolectric.buildActivity(CrActivity.class, Shadows.shadowOf(Conexao.app()).getNextStartedActivity()).setup().get();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_cr)).getChildCount());

        // No connect call is made in this test, so reaching STATUS_PRONTO shows that the link
        // forms by itself once the device is in range.
        Conexao.esperaStatus(salvo.getMacAddress(), LorvaliaDevice.STATUS_PRONTO, 15000);
        Tela.espera(500);
        // Once the device is linked, the first channel's up button is enabled;
        // segurarBotaoLigaOBitDoComandoNaSaida shows it turning off again when the link drops.
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_cr)).getChildAt(0).findViewById(R.id.ib_canal_sobe).isEnabled());
    }

    @Test
    public void enderecoDesconhecidoMostraAviso() {
        // With address 9 the app shows the update toast and an empty channel list.
        CrActivity activity = abreCr(new CrStandIn("CRBLU000009", MAC, 9));

        assertEquals("Versão não disponível. Atualize o aplicativo.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_cr)).getChildCount());
    }

    @Test
    public void segurarBotaoLigaOBitDoComandoNaSaida() {
        // Address 3 must give at least five rows, because row index 4 is used below.
        CrStandIn cr = new CrStandIn("CRBLU000003", MAC, 3);
        CrActivity activity = abreCr(cr);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_cr);
        View sobe1 = rv.getChildAt(0).findViewById(R.id.ib_canal_sobe);
        View desce5 = rv.getChildAt(4).findViewById(R.id.ib_canal_desce);

        toca(sobe1, MotionEvent.ACTION_DOWN);
        toca(desce5, MotionEvent.ACTION_DOWN);
        Tela.espera(500);
        // With both buttons held, the last word carries one bit per hold: 0x0001 for sobe1 and
        // 0x0200 for desce5, together 0x0201.
        assertEquals(0x0201, (int) cr.saidas.get(cr.saidas.size() - 1));
        // Releasing desce5 clears only its bit, which leaves 0x0001.
        toca(desce5, MotionEvent.ACTION_UP);
        Tela.espera(500);
        assertEquals(0x0001, (int) cr.saidas.get(cr.saidas.size() - 1));
        // CANCEL ends the hold just as UP does, so the word falls to zero.
        toca(sobe1, MotionEvent.ACTION_CANCEL);
        Tela.espera(500);
        assertEquals(0, (int) cr.saidas.get(cr.saidas.size() - 1));

        // After the link drops, the buttons are disabled and no more words are written; the count
        // taken below must not grow over the next 500 ms.
        cr.desligar();
        Tela.espera(500);
        assertFalse(rv.getChildAt(0).findViewById(R.id.ib_canal_sobe).isEnabled());
        int enviados = cr.saidas.size();
        Tela.espera(500);
        assertEquals(enviados, cr.saidas.size());
    }

    @Test
    public void sairAntesDeUmSegundoNaoEnviaSaidas() {
        CrStandIn cr = new CrStandIn("CRBLU000004", MAC, 3);
        MainActivity main = Conexao.conecta(cr, new CRDevice(0, cr.nome, 0, MAC));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        // The screen is created and then paused and stopped at once, well inside its first second.
        Robolectric.buildActivity(CrActivity.class, Shadows.shadowOf(Conexao.app()).getNextStartedActivity()).setup().pause().stop();
        Tela.espera(1500);
        // Even 1500 ms later the list is empty, so leaving early stops any output that was due to
        // begin.
        assertTrue(cr.saidas.isEmpty());
    }
}
