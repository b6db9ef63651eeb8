/*
 * Robolectric tests that drive the INC SR screens against the incSr object, whose fields the tests
 * set as the device's readings and settings and whose received frames they inspect afterwards.
 * Each test sets incSr's fields first, then opens screens through abre, which stops the screen in
 * front and records its controller in telas so that fecha can tear all of them down. telaIncSr
 * connects and taps the device card. configuracoes builds on it: it taps the FAB, waits for the
 * password dialog, answers it and opens the settings screen. Dialogs are driven through dialogo,
 * responde and the polling helper espera.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import br.com.lorvalia.report.activity.IncSrActivity;
import br.com.lorvalia.report.activity.IncSrSettingActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.activity.RelatorioActivity;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.standin.IncSrStandIn;
import br.com.lorvalia.report.standin.Tela;
import br.com.lorvalia.report.task.BleTask;

@RunWith(RobolectricTestRunner.class)
public class IncSrTest {

    /**
     * One address serves as the link target for incSr, the IncSrDevice record and every status and
     * database lookup.
     */
    private static final String MAC = "00:11:22:33:44:04";
    /**
     * JUnit makes a new instance per test, so each test starts from fresh device fields. It sets
     * them before opening a screen so the first reading already carries them.
     */
    private final IncSrStandIn incSr = new IncSrStandIn("INCSR000004", MAC, 21);
    /**
     * Controllers in opening order; the last entry is the screen in front, the only one still
     * resumed.
     */
    private final List<ActivityController<?>> telas = new ArrayList<>();

    /** Closes the screens opened here and drops the link, so nothing runs into the next test. */
    @After
    public void fecha() {
        // Only the front screen was never stopped by abre, so it alone needs pause and stop before
        // every controller is destroyed; an empty list skips this.
        if (!telas.isEmpty()) telas.get(telas.size() - 1).pause().stop();
        for (ActivityController<?> tela : telas) tela.destroy();
        incSr.desligar();
        Tela.espera(300);
    }

    /** Opens the screen; the one it covers stops, as on the phone. */
    private <T extends Activity> T abre(Class<T> classe, Intent intent) {
        // These fail fast when the app started no screen or a different one than the test expects.
        assertNotNull(intent);
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        if (!telas.isEmpty()) telas.get(telas.size() - 1).pause().stop();
        // setup runs the full create, start and resume sequence, so the new screen is live when
        // returned.
        ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
        telas.add(tela);
        return tela.get();
    }

    /** Opens the screen that the app started last. */
    private <T extends Activity> T abre(Class<T> classe) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call yields
        // the next started screen.
        return abre(classe, Shadows.shadowOf(Conexao.app()).getNextStartedActivity());
    }

    /** Connects, taps the card as the user does and opens the INC SR screen it starts. */
    private IncSrActivity telaIncSr() {
        MainActivity main = Conexao.conecta(incSr, new IncSrDevice(0, "INCSR-000004", 0, MAC));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        // Asserts that the card tap started IncSrActivity.
        IncSrActivity tela = abre(IncSrActivity.class);
        // Leaves time for the first readings to reach the screen before tests read its text.
        Tela.espera(2000);
        return tela;
    }

    private static MaterialDialog dialogo() {
        // Null when no dialog has been shown yet, which esperaSenha checks before touching it.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog (when given) and taps its positive button. */
    private static void responde(String entrada) {
        // Null skips typing, for confirmations and list choices, where the selection is set
        // beforehand.
        if (entrada != null) dialogo().getInputEditText().setText(entrada);
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        Tela.espera(500);
    }

    private static void espera(long ms, Callable<Boolean> condicao) throws Exception {
        // Polls every 100 ms until the condition holds or the deadline passes. A timeout does not
        // fail here; the assertions that follow catch it.
        long fim = System.currentTimeMillis() + ms;
        while (!condicao.call() && System.currentTimeMillis() < fim) Tela.espera(100);
    }

    private static void esperaSenha() throws Exception {
        // The password prompt is recognised as a showing dialog with an input field.
        espera(8000, () -> dialogo() != null && dialogo().getInputEditText() != null && dialogo().isShowing());
    }

    /** Downloads the settings with the INC SR screen's FAB and logs in with the password. */
    private IncSrSettingActivity configuracoes(String senha) throws Exception {
        telaIncSr().findViewById(R.id.fab_incsr_detail).performClick();
        esperaSenha();
        responde(senha);
        // The right password leads to the settings screen; the 2.5 s wait lets the downloaded
        // settings fill it.
        IncSrSettingActivity cfg = abre(IncSrSettingActivity.class);
        Tela.espera(2500);
        return cfg;
    }

    private static String senhaUsuario() {
        // The password is "2", the day of month plus two as two digits, then "4": on day 5 this
        // gives "2074", on day 30 "2324", with no wrap past 31.
        int dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 2;
        return "2" + String.format(Locale.US, "%02d", dia) + "4";
    }

    private static int imagem(Activity tela, int id) {
        ImageView iv = (ImageView) tela.findViewById(id);
        // Returns 0 for a hidden image, so each assertion checks visibility as well as the icon.
        return iv.getVisibility() == View.VISIBLE ? Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void leiturasAoVivo() {
        // Readings are in tenths. -35 shows as "LT:03.5G" with the left arrow, while 50 shows
        // "LG:05.0G" with the up arrow; status 0x0A pairs with "Caixa embaixo".
        incSr.inclinacaoLt = -35;
        incSr.inclinacaoLg = 50;
        incSr.statusSensores = 0x0A;
        IncSrActivity tela = telaIncSr();
        String texto = Tela.textos(tela);
        assertTrue(texto, texto.contains("LT:03.5G") && texto.contains("LG:05.0G") && texto.contains("Caixa embaixo"));
        assertEquals(R.drawable.arrow_l_outline, imagem(tela, R.id.iv_seta_lt));
        assertEquals(R.drawable.arrow_up_outline, imagem(tela, R.id.iv_seta_lg));
        assertEquals(R.drawable.img_srbadz_traz, imagem(tela, R.id.iv_carreta));

        incSr.inclinacaoLt = 120;
        incSr.statusSensores = 0x01;
        Tela.espera(1500);
        texto = Tela.textos(tela);
        assertTrue(texto, texto.contains("LT:12.0G") && texto.contains("Caixa em cima"));
        assertEquals(R.drawable.arrow_r_outline, imagem(tela, R.id.iv_seta_lt));
        assertEquals(R.drawable.img_srbadz_cima, imagem(tela, R.id.iv_carreta));

        // The link drops: the screen blanks and connects again by itself.
        incSr.desligar();
        // With the link down the screen must drop its readings; once status 4 returns within 20 s,
        // the last values reappear.
        Tela.espera(1000);
        assertFalse(Tela.textos(tela).contains("LT:"));
        Conexao.esperaStatus(MAC, 4, 20000);
        Tela.espera(1500);
        assertTrue(Tela.textos(tela).contains("LT:12.0G"));
    }

    @Test
    public void comandosDeJog() {
        IncSrActivity tela = telaIncSr();
        // Both arrows held together; the test reads byte 7 of the last frame in recebidos(4).
        tela.findViewById(R.id.ib_seta_esquerda).setPressed(true);
        tela.findViewById(R.id.ib_seta_cima).setPressed(true);
        Tela.espera(800);
        List<byte[]> comandos = incSr.recebidos(4);
        // The mask compares the byte unsigned; after release the same byte must be 0.
        assertEquals(0x60, comandos.get(comandos.size() - 1)[7] & 0xff);

        tela.findViewById(R.id.ib_seta_esquerda).setPressed(false);
        tela.findViewById(R.id.ib_seta_cima).setPressed(false);
        Tela.espera(300);
        comandos = incSr.recebidos(4);
        assertEquals(0, comandos.get(comandos.size() - 1)[7]);
    }

    @Test
    public void baixaEditaEEnviaConfiguracoes() throws Exception {
        // In tenths: 30 shows "03.0 G", tempoLambda 15 shows "1.5s", and address 1234 shows as
        // five digits, "01234".
        incSr.spAlertaLt = 30;
        incSr.spBloqueioLt = 50;
        incSr.spAlertaLg = 70;
        incSr.spBloqueioLg = 100;
        incSr.tempoLambda = 15;
        incSr.endereco = 1234;
        telaIncSr().findViewById(R.id.fab_incsr_detail).performClick();
        esperaSenha();
        // A wrong password gives a toast and the prompt appears again, hence the second wait.
        responde("1234");
        assertEquals("Senha incorreta", ShadowToast.getTextOfLatestToast());
        esperaSenha();
        responde(senhaUsuario());
        IncSrSettingActivity cfg = abre(IncSrSettingActivity.class);
        Tela.espera(2500);
        String texto = Tela.textos(cfg);
        assertTrue(texto, texto.contains("03.0 G") && texto.contains("05.0 G") && texto.contains("07.0 G")
                && texto.contains("10.0 G") && texto.contains("1.5s") && texto.contains("01234"));
        // With this password the address cannot be tapped; calibraETrocaEndereco logs in with
        // "0473" and edits it.
        assertFalse(cfg.findViewById(R.id.sie_endereco).isClickable());

        cfg.findViewById(R.id.sis_alerta_lateral).performClick();
        // Comma and dot both parse as decimals: "4,5" becomes 45, "12.5" 125 and "2" seconds 20.
        responde("4,5");
        cfg.findViewById(R.id.sis_bloqueio_lateral).performClick();
        responde("6");
        cfg.findViewById(R.id.sis_alerta_longitudinal).performClick();
        responde("8");
        cfg.findViewById(R.id.sis_bloqueio_longitudinal).performClick();
        responde("12.5");
        cfg.findViewById(R.id.sie_tempo_lambda).performClick();
        responde("2");
        cfg.findViewById(R.id.fab_incsr_settings).performClick();
        // The stored time reaching 20 marks the send as done.
        espera(8000, () -> Conexao.app().getBanco().buscarInclinometroSrDevices().get(0).getSpTempoLambda() == 20);

        // Finds the first frame of recebidos(9) in the full list and checks byte 1 of the frame
        // just before it.
        assertEquals(8, incSr.recebidos.get(incSr.recebidos.indexOf(incSr.recebidos(9).get(0)) - 1)[1]);
        // The send also set the device clock, whose first field must be today's day of month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), incSr.dataHora[0]);
        assertEquals(45, incSr.spAlertaLt);
        assertEquals(60, incSr.spBloqueioLt);
        assertEquals(80, incSr.spAlertaLg);
        assertEquals(125, incSr.spBloqueioLg);
        assertEquals(20, incSr.tempoLambda);
        IncSrDevice salvo = Conexao.app().getBanco().buscarInclinometroSrDevices().get(0);
        assertEquals(45, salvo.getSpAlertaInclinacaoLateral());
        assertEquals(125, salvo.getSpBloqueioInclinacaoLongitudinal());
    }

    @Test
    public void importaESalvaSemConexao() throws Exception {
        incSr.spAlertaLt = 30;
        incSr.spBloqueioLt = 50;
        incSr.spAlertaLg = 70;
        incSr.spBloqueioLg = 100;
        incSr.tempoLambda = 15;
        IncSrSettingActivity cfg = configuracoes(senhaUsuario());
        // Imports the last preset in the list; its values show as 2.0, 2.5, 4.5 and 5.0 G and
        // 0.3s.
        Shadows.shadowOf(cfg).clickMenuItem(R.id.action_settings_importar);
        dialogo().setSelectedIndex(dialogo().getItems().size() - 1);
        responde(null);
        String texto = Tela.textos(cfg);
        assertTrue(texto, texto.contains("02.0 G") && texto.contains("02.5 G") && texto.contains("04.5 G")
                && texto.contains("05.0 G") && texto.contains("0.3s") && texto.contains("Configurações importadas"));

        // Saving after the link drops must still store the imported values locally while the
        // device keeps its 30.
        incSr.desligar();
        Conexao.esperaStatus(MAC, 1, 5000);
        Shadows.shadowOf(cfg).clickMenuItem(R.id.action_settings_salvar);
        espera(3000, () -> Conexao.app().getBanco().buscarInclinometroSrDevices().get(0).getSpAlertaInclinacaoLateral() == 20);
        IncSrDevice salvo = Conexao.app().getBanco().buscarInclinometroSrDevices().get(0);
        assertEquals(20, salvo.getSpAlertaInclinacaoLateral());
        assertEquals(3, salvo.getSpTempoLambda());
        assertEquals(30, incSr.spAlertaLt);
    }

    @Test
    public void calibraETrocaEndereco() throws Exception {
        incSr.spBloqueioLt = 50;
        incSr.spBloqueioLg = 100;
        IncSrSettingActivity cfg = configuracoes("0473");
        cfg.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        responde(null);
        // The confirmation dialog's positive button triggers exactly one calibration.
        assertEquals(1, incSr.calibracoes);
        assertTrue(Tela.textos(cfg).contains("Inclinômetro Calibrado"));

        // A handheld linked to the box: the address is refused.
        incSr.statusLinkSlave = 0x80;
        // Waits 2.1 s so the screen picks up the new link status before the tap.
        Tela.espera(2100);
        cfg.findViewById(R.id.sie_endereco).performClick();
        Tela.espera(300);
        assertEquals("Controle manual", dialogo().getTitleView().getText().toString());
        dialogo().dismiss();

        incSr.statusLinkSlave = 0;
        Tela.espera(2100);
        cfg.findViewById(R.id.sie_endereco).performClick();
        // 70000 exceeds 16 bits and is clamped to 65535, sent in a single recebidos(11) frame.
        responde("70000");
        Tela.espera(1000);
        assertEquals(1, incSr.recebidos(11).size());
        assertEquals(65535, incSr.endereco);
        assertTrue(Tela.textos(cfg).contains("65535"));
        // The address sent leaves no pending change: calibrating is offered again.
        cfg.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        // The warning text shows that the calibration prompt came back.
        assertEquals(cfg.getString(R.string.dsa_dialog_content_aviso_calibrar_inclinacao), dialogo().getContentView().getText().toString());
    }

    @Test
    public void erroDeComunicacaoChegaATelaDeConfiguracoes() {
        // Opens the settings screen directly by its address extra, with no MainActivity in
        // between.
        Conexao.inicia(incSr, new IncSrDevice(0, "INCSR-000004", 0, MAC));
        Intent intent = new Intent(Conexao.app(), IncSrSettingActivity.class).putExtra(IncSrDevice.EXTRA_LORVALIA_ADDRESS, MAC);
        abre(IncSrSettingActivity.class, intent);
        BluetoothDevice device = ((BluetoothManager) Conexao.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(MAC);
        Conexao.app().sendBroadcast(new Intent(BleTask.ACTION_ERRO).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Tela.espera(100);
        boolean tratado = false;
        // ORing over every log line passes if any entry for that tag holds the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceSttingsActivity")) {
            tratado |= item.msg.equals("Erro de comunicação");
        }
        assertTrue(tratado);
    }

    @Test
    public void relatorioBaixaOsEventosParaOBanco() throws Exception {
        // Each event is seven ints; the assertions on the last one show the type in the sixth
        // place and the value in the seventh.
        incSr.eventos.add(new int[]{8, 30, 5, 3, 24, Evento.TIPO_EVENTO_BLOQUEIO_LT, 55});
        incSr.eventos.add(new int[]{9, 0, 5, 3, 24, Evento.TIPO_EVENTO_CALIBROU_INCLINACAO, 0});
        incSr.eventos.add(new int[]{10, 15, 6, 3, 24, Evento.TIPO_EVENTO_EQUIPAMENTO_LIGOU, 0x8183});
        Shadows.shadowOf(telaIncSr()).clickMenuItem(R.id.action_report);
        abre(RelatorioActivity.class);
        // Waits for the report's dialog and confirms it before polling the database for all three
        // events.
        espera(3000, () -> dialogo() != null);
        responde(null);
        espera(8000, () -> Conexao.app().getBanco().buscarEventos(MAC).size() == 3);
        // The report screen checks the link 1.5 s after it starts; it stays open till then.
        Tela.espera(1500);
        List<Evento> eventos = Conexao.app().getBanco().buscarEventos(MAC);
        assertEquals(3, eventos.size());
        Evento ultimo = eventos.get(2);
        assertEquals(Evento.TIPO_EVENTO_EQUIPAMENTO_LIGOU, ultimo.getTipo());
        // The mask compares only the low 16 bits of the stored value.
        assertEquals(0x8183, ultimo.getValor() & 0xffff);
        assertTrue(ultimo.isNovo());
    }

    @Test
    public void telasFechadasLogoNaoConsultam() {
        // These screens are built outside abre, so fecha neither stops nor destroys them again.
        MainActivity main = Conexao.conecta(incSr, new IncSrDevice(0, "INCSR-000004", 0, MAC));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        Intent intent = Shadows.shadowOf(Conexao.app()).getNextStartedActivity();
        // A screen created and destroyed at once must leave no recebidos(4) frames within 3 s.
        Robolectric.buildActivity(IncSrActivity.class, intent).setup().pause().stop().destroy();
        intent = new Intent(Conexao.app(), IncSrSettingActivity.class).putExtra(IncSrDevice.EXTRA_LORVALIA_ADDRESS, MAC);
        Robolectric.buildActivity(IncSrSettingActivity.class, intent).setup().pause().stop().destroy();
        Tela.espera(3000);
        assertTrue(incSr.recebidos(4).isEmpty());
    }

    @Test
    public void versao20PedeDescerNoBloqueio() {
        // Version 20, with these readings and alarm flags, must show "Descer a caixa".
        incSr.versao = 20;
        incSr.inclinacaoLt = 120;
        incSr.statusSensores = 0x02;
        incSr.alarmes = 0x40;
        String texto = Tela.textos(telaIncSr());
        assertTrue(texto, texto.contains("Descer a caixa"));
    }

    @Test
    public void tempoEInclinacaoDigitadosArredondam() throws Exception {
        incSr.spAlertaLg = 70;
        incSr.spBloqueioLg = 100;
        IncSrSettingActivity cfg = configuracoes(senhaUsuario());
        cfg.findViewById(R.id.sis_alerta_longitudinal).performClick();
        responde("."); // só o separador: nada muda
        cfg.findViewById(R.id.sis_alerta_longitudinal).performClick();
        // 8.7 becomes 85 tenths, shown as "08.5 G", and "0,7" seconds becomes 7.
        responde("8.7");
        assertTrue(Tela.textos(cfg).contains("08.5 G"));
        cfg.findViewById(R.id.sie_tempo_lambda).performClick();
        responde("0,7");
        cfg.findViewById(R.id.fab_incsr_settings).performClick();
        espera(8000, () -> incSr.tempoLambda == 7);
        assertEquals(7, incSr.tempoLambda);
        assertEquals(85, incSr.spAlertaLg);
    }

    @Test
    public void envioQueFalhaNaoFicaComoAplicado() throws Exception {
        incSr.spAlertaLt = 30;
        incSr.spBloqueioLt = 50;
        IncSrSettingActivity cfg = configuracoes(senhaUsuario());
        cfg.findViewById(R.id.sis_alerta_lateral).performClick();
        responde("4");
        // The device hangs during the send and drops the link; later it connects again.
        incSr.mudo = true;
        cfg.findViewById(R.id.fab_incsr_settings).performClick();
        espera(3000, () -> !incSr.recebidos(8).isEmpty());
        incSr.desligar();
        Tela.espera(1000);
        incSr.mudo = false;
        // The failed send must not change the app's copy of the device.
        assertEquals(30, ((IncSrDevice) Conexao.app().getLorvaliaDevice(MAC)).getSpAlertaInclinacaoLateral());
        Conexao.esperaStatus(MAC, 4, 20000);
        // Counting recebidos(4) before and after the wait shows polling resumed after the
        // reconnect.
        int consultas = incSr.recebidos(4).size();
        Tela.espera(2500);
        assertTrue(incSr.recebidos(4).size() > consultas);
    }
}
