/*
 * Robolectric tests of the two inclinometer models: the G4 (IncG4Device, IncG4StandIn) and the
 * G4.1 (IncG41Device, IncG41StandIn). They cover live readings with alarm colors, inputs and
 * rotation, the password-gated settings download, editing, sending, calibration, address change
 * and import, the event log download, model detection when a device is added, screens closed
 * early, and failed sends. Most screens are opened straight from an Intent that carries only the
 * device address in the EXTRA_LORVALIA_ADDRESS extra, instead of from the main screen's cards. The
 * espera helper polls any condition and fails with "tempo esgotado" when time runs out, unlike
 * Conexao.esperaStatus, which only asserts at the end. Fields set on the device objects drive what
 * the screens show, and their recebidos, valor, configuracao and perde members expose or disturb
 * what the app sends.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.lorvalia.report.activity.IncG41Activity;
import br.com.lorvalia.report.activity.IncG41SettingActivity;
import br.com.lorvalia.report.activity.IncG4Activity;
import br.com.lorvalia.report.activity.IncG4SettingActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.DispositivoBle;
import br.com.lorvalia.report.standin.IncG41StandIn;
import br.com.lorvalia.report.standin.IncG4StandIn;
import br.com.lorvalia.report.standin.Tela;
import br.com.lorvalia.report.task.DownloadEventoTask;

@RunWith(RobolectricTestRunner.class)
public class IncG4Test {

    /**
     * Fixed addresses; the tests that use both models put the two devices in range in the same
     * run.
     */
    private static final String MAC_G4 = "00:11:22:33:44:06";
    private static final String MAC_G41 = "00:11:22:33:44:07";

    @Test
    public void incG4MostraInclinacoesComAlarme() throws Exception {
        // 321 is this device's password, the one entraNaConfiguracao later types as "321".
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        g4.inclinacaoLt = 55;  // além do alerta lateral (4.5)
        g4.inclinacaoLg = -70; // além do bloqueio longitudinal (6.0)
        Conexao.inicia(g4, new IncG4Device(0, "INCG4-000006", 0, MAC_G4));
        // inicia makes no connect call, so the link that follows comes from building this screen
        // from its address Intent.
        ActivityController<IncG4Activity> tela = Robolectric.buildActivity(IncG4Activity.class, intent(IncG4Activity.class, MAC_G4)).setup();
        Conexao.esperaStatus(MAC_G4, LorvaliaDevice.STATUS_PRONTO, 30000); // a tela liga-se sozinha
        // Readings arrive over time, so text and color are polled together; -70 tenths shows as
        // -07.0°.
        espera(() -> texto(tela.get(), R.id.tv_incg4_lg).equals("LG: -07.0°") && cor(tela.get(), R.id.tv_incg4_lt) == R.color.red, 10000);
        IncG4Device g4Salvo = (IncG4Device) Conexao.app().getLorvaliaDevice(MAC_G4);
        // The saved device's four alarm flags follow the two values: lateral 55 sets only the
        // first lateral flag, while longitudinal -70 sets both longitudinal flags.
        assertEquals(Arrays.asList(true, false, true, true), Arrays.asList(g4Salvo.isAlarme_lt_al(), g4Salvo.isAlarme_lt_ct(), g4Salvo.isAlarme_lg_al(), g4Salvo.isAlarme_lg_ct()));

        g4.inclinacaoLt = 12;
        g4.inclinacaoLg = 40;
        // Back inside the limits, both lines return to black.
        espera(() -> texto(tela.get(), R.id.tv_incg4_lg).equals("LG: 04.0°"), 10000);
        assertEquals(R.color.black, cor(tela.get(), R.id.tv_incg4_lg));
        assertEquals(R.color.black, cor(tela.get(), R.id.tv_incg4_lt));

        // After the rotation, the new configuration must show the last readings at once: LT 12
        // reads 01.2°.
        gira(tela);
        assertTrue(Tela.textos(tela.get()).contains("LT: 01.2°\nLG: 04.0°"));
    }

    @Test
    public void incG41MostraInclinacoesEntradasECaixa() throws Exception {
        // The G4.1 takes only the six-digit part of its name, and its password as a String.
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        g41.inclinacaoLt = -23;
        g41.inclinacaoLg = 450; // além do alerta longitudinal (40)
        g41.pto = true;
        Conexao.inicia(g41, new IncG41Device(0, "INCG4-000007", 41, MAC_G41));
        IncG41Device salvo = (IncG41Device) Conexao.app().getLorvaliaDevice(MAC_G41); // entradas habilitadas na configuração
        // The inputs are enabled on the live device object before the screen opens, so their lines
        // are shown.
        salvo.setHabilitaEntradaPto(true);
        salvo.setHabilitaEntradaCaixaBaixa(true);
        ActivityController<IncG41Activity> tela = Robolectric.buildActivity(IncG41Activity.class, intent(IncG41Activity.class, MAC_G41)).setup();
        Conexao.esperaStatus(MAC_G41, LorvaliaDevice.STATUS_PRONTO, 30000); // a tela liga-se sozinha
        // The arrow emoji show direction (U+2B06 up for positive LG, U+2B05 left for negative LT,
        // each followed by U+FE0F); 450 shows as 45.0°.
        espera(() -> texto(tela.get(), R.id.tv_incg4_lg).equals("Longitudinal: \u2b06\ufe0f45.0°") && cor(tela.get(), R.id.tv_incg4_lg) == R.color.red, 10000);
        String textos = Tela.textos(tela.get());
        assertTrue(textos, textos.contains("Lateral: \u2b05\ufe0f02.3°"));
        // pto true reads as Acionada, and caixaBaixa false as Alta.
        assertTrue(textos, textos.contains("Tomada de força: Acionada\nCaixa: Alta"));
        assertEquals(R.color.black, cor(tela.get(), R.id.tv_incg4_lt));

        g41.pto = false;
        g41.caixaBaixa = true;
        // Flipping both fields changes both lines on the next readings.
        espera(() -> Tela.textos(tela.get()).contains("Tomada de força: Desacionada\nCaixa: Baixa"), 10000);

        gira(tela);
        textos = Tela.textos(tela.get());
        // The rotation keeps the readings and the Baixa state.
        assertTrue(textos, textos.contains("Lateral: \u2b05\ufe0f02.3°") && textos.contains("Caixa: Baixa"));
    }

    @Test
    public void incG4BaixaEditaEnviaCalibraEImportaConfiguracoes() throws Exception {
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        g4.inclinacaoLg = 30;
        Conexao.conecta(g4, new IncG4Device(0, "INCG4-000006", 0, MAC_G4));
        IncG4Activity detalhe = Robolectric.buildActivity(IncG4Activity.class, intent(IncG4Activity.class, MAC_G4)).setup().get();
        Tela.espera(1500);
        detalhe.findViewById(R.id.fab_incg4).performClick();
        // The FAB starts the settings download, and the password dialog comes only after it, hence
        // up to 15 s.
        espera(() -> dialogo() != null && dialogo().isShowing() && dialogo().getInputEditText() != null, 15000);
        digita("999");
        // A wrong password gives this toast; entraNaConfiguracao then waits for the next password
        // dialog.
        assertEquals("Senha incorreta", ShadowToast.getTextOfLatestToast());
        Activity tela = entraNaConfiguracao("321");
        String textos = Tela.textos(tela);
        // Each downloaded value appears as a title line followed by its subtitle line.
        assertTrue(textos, textos.contains("Alarme lateral\n04.5 G") && textos.contains("Senha de força de operação\n123"));

        tela.findViewById(R.id.sis_alerta_lateral).performClick();
        digita("."); // só o separador: nada muda
        tela.findViewById(R.id.sis_alerta_lateral).performClick();
        digita("5.5");
        tela.findViewById(R.id.fab_incg4_settings).performClick();
        espera(() -> Tela.textos(tela).contains("Salvo"), 15000);
        // 5.5 is sent as 55 and read back from the device at valor(4).
        assertEquals(55, g4.valor(4));
        // A single send leaves three entries in recebidos(7).
        assertEquals(3, g4.recebidos(7).size());
        // The database record is updated too; it is the only saved G4 here.
        assertEquals(55, Conexao.app().getBanco().buscarIncG4Devices().get(0).getSpAlertaInclinacaoLateral());

        tela.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        // Calibration is accepted with the tilt at 3.0°, and the device's longitudinal reading
        // becomes zero.
        espera(() -> Tela.textos(tela).contains("Inclinação calibrada"), 5000);
        assertEquals(0, g4.inclinacaoLg);

        importaPadrao(tela);
    }

    @Test
    public void incG41BaixaEditaEnviaCalibraMudaEnderecoEImporta() throws Exception {
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        g41.inclinacaoLt = 30;
        Conexao.conecta(g41, new IncG41Device(0, "INCG4-000007", 41, MAC_G41));
        IncG41Activity detalhe = Robolectric.buildActivity(IncG41Activity.class, intent(IncG41Activity.class, MAC_G41)).setup().get();
        Tela.espera(1500);
        detalhe.findViewById(R.id.fab_incg41).performClick();
        Activity tela = entraNaConfiguracao("321");
        // The download leaves one entry in recebidos(103), the same code CraneTest checks as 0x67.
        assertEquals(1, g41.recebidos(103).size());
        String textos = Tela.textos(tela);
        // The values shown include an on-time of 308:25 and a percentage of 80.
        assertTrue(textos, textos.contains("Alarme lateral\n04.5 G") && textos.contains("Tempo ligado\n308:25") && textos.contains("80%"));

        tela.findViewById(R.id.sis_alerta_lateral).performClick();
        digita(","); // só o separador: nada muda
        tela.findViewById(R.id.sis_alerta_lateral).performClick();
        digita("5.5");
        tela.findViewById(R.id.sie_tempo_lambda_incg41).performClick();
        // The comma works as the decimal separator here too, so 0,7 becomes 7 tenths.
        digita("0,7");
        tela.findViewById(R.id.fab_incg41_settings).performClick();
        espera(() -> Tela.textos(tela).contains("Salvo"), 15000);
        // The lateral alarm of 5.5 is read back from the device as 55.
        assertEquals(55, g41.valor(11, 0));
        assertEquals(7, g41.configuracao.get(29)[2]); // décimos de segundo
        assertEquals(80, g41.configuracao.get(29)[5]);
        assertEquals(55, Conexao.app().getBanco().buscarIncG41Devices().get(0).getSpAlertaInclinacaoLateral());

        tela.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        espera(() -> Tela.textos(tela).contains("Inclinação calibrada"), 5000);
        assertEquals(0, g41.inclinacaoLt);

        tela.findViewById(R.id.sie_endereco).performClick();
        digita("000042");
        // The address change adds a second entry to recebidos(3) and brings the link back to
        // STATUS_PRONTO; both are waited for in one condition, because either can come first.
        espera(() -> g41.recebidos(3).size() == 2 && Conexao.app().getLorvaliaDevice(MAC_G41).getStatus() == LorvaliaDevice.STATUS_PRONTO, 20000);
        assertEquals("000042", g41.endereco);
        // The saved name becomes INCG4- plus the six new digits, and the screen shows it after a
        // short pause.
        assertEquals("INCG4-000042", Conexao.app().getBanco().buscarIncG41Devices().get(0).getNome());
        Tela.espera(200);
        assertTrue(Tela.textos(tela).contains("Endereço\nINCG4-000042"));

        importaPadrao(tela);
    }

    @Test
    public void incG4RelatorioChegaAoBanco() throws Exception {
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        g4.eventos.add(new int[]{8, 15, 3, 5, 24, Evento.TIPO_EVENTO_ALARME_LG, 412});
        g4.eventos.add(new int[]{9, 40, 3, 5, 24, Evento.TIPO_EVENTO_CALIBROU_INCLINACAO, 0});
        // Negative values must round-trip with their sign, since baixaRelatorio compares every
        // field.
        g4.eventos.add(new int[]{17, 2, 4, 5, 24, Evento.TIPO_EVENTO_BLOQUEIO_LT, -655});
        // The device's own event list serves as the expected log.
        baixaRelatorio(g4, new IncG4Device(0, "INCG4-000006", 0, MAC_G4), g4.eventos);
    }

    @Test
    public void incG41RelatorioChegaAoBanco() throws Exception {
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        g41.eventos.add(new int[]{8, 15, 3, 5, 24, Evento.TIPO_EVENTO_PTO_ACIONADA, 0});
        g41.eventos.add(new int[]{9, 40, 3, 5, 24, Evento.TIPO_EVENTO_ALARME_LT, -312});
        g41.eventos.add(new int[]{17, 2, 4, 5, 24, Evento.TIPO_EVENTO_PTO_DESACIONADA, 0});
        baixaRelatorio(g41, new IncG41Device(0, "INCG4-000007", 41, MAC_G41), g41.eventos);
    }

    /** Saves the G4, connects the G4.1 and then the G4, both ready. */
    private static void conectaOsDois(IncG4StandIn g4, IncG41StandIn g41) {
        // The G4 is saved first so the app starts with both records; it is brought into range only
        // after the G4.1 is ready, and is then connected by address.
        Conexao.app().getBanco().inserirLorvaliaDevice(new IncG4Device(0, "INCG4-000006", 0, MAC_G4));
        Conexao.conecta(g41, new IncG41Device(0, "INCG4-000007", 41, MAC_G41));
        g4.colocarEmAlcance(Conexao.app());
        Conexao.app().getReportService().iniciarConexao(MAC_G4, 500);
        Conexao.esperaStatus(MAC_G4, LorvaliaDevice.STATUS_PRONTO, 15000);
    }

    @Test
    public void calibracaoRecusadaMostraErroNosDoisModelos() throws Exception {
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        // One model tilts on LT and the other on LG, so each refusal comes from a different axis.
        g4.inclinacaoLt = 120; // além do que o aparelho aceita calibrar
        g41.inclinacaoLg = -120;
        conectaOsDois(g4, g41);
        for (Class<? extends Activity> classe : Arrays.asList(IncG4SettingActivity.class, IncG41SettingActivity.class)) {
            // Each settings screen is opened directly with the address of its own model.
            Activity tela = Robolectric.buildActivity(classe, intent(classe, classe == IncG4SettingActivity.class ? MAC_G4 : MAC_G41)).setup().get();
            tela.findViewById(R.id.sie_calibracao_inclinacao).performClick();
            dialogo().getActionButton(DialogAction.POSITIVE).performClick();
            espera(() -> Tela.textos(tela).contains("Erro ao calibrar"), 5000);
        }
        // A refused calibration leaves the reading as it was, and the G4.1 stays linked.
        assertEquals(120, g4.inclinacaoLt);
        assertEquals(LorvaliaDevice.STATUS_PRONTO, Conexao.app().getLorvaliaDevice(MAC_G41).getStatus());
    }

    @Test
    public void adicionarIncG4TestaALigacaoParaSaberOModelo() throws Exception {
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        // Passing null skips saving a device, so the app starts with none saved.
        Conexao.inicia(g41, null);
        g4.colocarEmAlcance(Conexao.app());
        // A plain LorvaliaDevice is added through the app, and the test waits until it shows up
        // among the saved G4.1 records, which requires the app to learn the model from the link.
        Conexao.app().inserirLorvaliaDevice(new LorvaliaDevice(0, "INCG4-000007", 0, MAC_G41));
        espera(() -> Conexao.app().getBanco().buscarIncG41Devices().size() == 1, 15000);
        Conexao.app().inserirLorvaliaDevice(new LorvaliaDevice(0, "INCG4-000006", 0, MAC_G4));
        // The G4 is given up to 30 s to be recognised and saved among the G4 records.
        espera(() -> Conexao.app().getBanco().buscarIncG4Devices().size() == 1, 30000);
        assertEquals(LorvaliaDevice.TIPO_INCG41, Conexao.app().getLorvaliaDevice(MAC_G41).getTipo());
        assertEquals(LorvaliaDevice.TIPO_INCG4, Conexao.app().getLorvaliaDevice(MAC_G4).getTipo());
        // The app ends up listing the two devices, with no extra entry.
        assertEquals(2, Conexao.app().getDevices().size());
    }

    @Test
    public void telasFechadasLogoNaoLigamNemDeixamTimer() throws Exception {
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321");
        Conexao.app().getBanco().inserirLorvaliaDevice(new IncG4Device(0, "INCG4-000006", 0, MAC_G4));
        // Both records are saved; the G4.1 is in range from the start and the G4 only afterwards.
        Conexao.inicia(g41, new IncG41Device(0, "INCG4-000007", 41, MAC_G41));
        g4.colocarEmAlcance(Conexao.app());
        // Counts live threads whose name starts with "Timer-", the default name java.util.Timer
        // gives its thread.
        long timers = threadsDeTimer();
        Tela.espera(6500); // the main screen's search ends
        // Each screen is left before its delayed start runs; the device stays unconnected.
        for (Class<? extends Activity> classe : Arrays.asList(IncG4Activity.class, IncG4SettingActivity.class,
                IncG41Activity.class, IncG41SettingActivity.class)) {
            // G4 screens get MAC_G4, and G4.1 screens get MAC_G41.
            String mac = classe == IncG4Activity.class || classe == IncG4SettingActivity.class ? MAC_G4 : MAC_G41;
            // Each screen is destroyed right after setup.
            Robolectric.buildActivity(classe, intent(classe, mac)).setup().pause().stop().destroy();
            Tela.espera(2500);
            // 2.5 s later neither device is linked, so no delayed start has run.
            assertFalse(classe.getSimpleName(), g4.isConectado() || g41.isConectado());
        }
        assertTrue("threads de Timer", threadsDeTimer() <= timers); // a Timer no longer used may also end
    }

    @Test
    public void envioFalhoMantemOsValoresDoAparelhoNosDoisModelos() throws Exception {
        // Both devices drop the link at the first settings frame, so the send ends in error.
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321) {
            @Override
            protected void recebeu(byte[] quadro) {
                // A 13-byte frame with 7 at index 1 drops the link instead of being handled; every
                // other frame goes to the normal handler.
                if (quadro.length == 13 && quadro[1] == 7) desligar(); else super.recebeu(quadro);
            }
        };
        IncG41StandIn g41 = new IncG41StandIn("000007", MAC_G41, "321") {
            @Override
            protected void recebeu(byte[] quadro) {
                // For the G4.1, the frame that drops the link is 11 bytes long with 8 at index 1.
                if (quadro.length == 11 && quadro[1] == 8) desligar(); else super.recebeu(quadro);
            }
        };
        conectaOsDois(g4, g41);
        for (Class<? extends Activity> classe : Arrays.asList(IncG4SettingActivity.class, IncG41SettingActivity.class)) {
            Intent intent = intent(classe, classe == IncG4SettingActivity.class ? MAC_G4 : MAC_G41);
            Activity tela = Robolectric.buildActivity(classe, intent).setup().get();
            // The subtitle before the edit is kept for comparison after the screen is reopened.
            String antes = texto(tela.findViewById(R.id.sis_alerta_lateral), R.id.tv_item_seek_subtitle);
            tela.findViewById(R.id.sis_alerta_lateral).performClick();
            digita("5.5");
            tela.findViewById(classe == IncG4SettingActivity.class ? R.id.fab_incg4_settings : R.id.fab_incg41_settings).performClick();
            // Polls until the newest dialog shows the send error; contentEquals compares it with
            // the CharSequence directly.
            espera(() -> dialogo().getContentView() != null
                    && "Erro ao enviar as configurações.".contentEquals(dialogo().getContentView().getText()), 15000);
            Tela.espera(200);
            Activity reaberta = Robolectric.buildActivity(classe, intent).setup().get();
            // A fresh screen for the same address shows the same value as before the edit, so the
            // failed send changed nothing that the screen loads.
            assertEquals(antes, texto(reaberta.findViewById(R.id.sis_alerta_lateral), R.id.tv_item_seek_subtitle));
        }
    }

    // ---------------------------------------------------------------------------------------

    /** Connects, downloads the log with DownloadEventoTask and checks that every event is in the database as new. */
    private static void baixaRelatorio(DispositivoBle standIn, LorvaliaDevice salvo, List<int[]> log) throws Exception {
        MainActivity principal = Conexao.conecta(standIn, salvo);
        new DownloadEventoTask(principal).execute(Conexao.app().getLorvaliaDevice(salvo.getMacAddress()));
        // Waits until the database holds as many events for this address as the log does.
        espera(() -> Conexao.app().getBanco().buscarEventos(salvo.getMacAddress()).size() == log.size(), 15000);
        List<Evento> eventos = Conexao.app().getBanco().buscarEventos(salvo.getMacAddress());
        for (int i = 0; i < log.size(); i++) {
            int[] e = log.get(i);
            Evento evento = eventos.get(i);
            // Each stored event is turned back into the layout hour, minute, day, month, year,
            // type, value and compared as text, so order and every field must match.
            assertEquals(Arrays.toString(e), Arrays.toString(new int[]{evento.getHora(), evento.getMinuto(), evento.getDia(),
                    evento.getMes(), evento.getAno(), evento.getTipo(), evento.getValor()}));
            assertTrue(evento.isNovo());
        }
    }

    /** Enters the password in the dialog of DownloadConfiguracaoTask and opens the settings screen it starts. */
    private static Activity entraNaConfiguracao(String senha) throws Exception {
        // The password dialog appears only after a download, hence up to 15 s.
        espera(() -> dialogo() != null && dialogo().isShowing() && dialogo().getInputEditText() != null, 15000);
        digita(senha);
        // peek waits without consuming the Intent; the class is then read from it, because G4 and
        // G4.1 start different settings screens.
        espera(() -> shadowOf(Conexao.app()).peekNextStartedActivity() != null, 5000);
        Intent proxima = shadowOf(Conexao.app()).getNextStartedActivity();
        Activity tela = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(proxima.getComponent().getClassName()), proxima).setup().get();
        // 1.6 s lets the downloaded values fill the rows.
        Tela.espera(1600);
        return tela;
    }

    /** Imports the default settings (INCG4-DEFAULT, listed after the device itself). */
    private static void importaPadrao(Activity tela) {
        shadowOf(tela).clickMenuItem(R.id.action_settings_importar);
        // Index 0 is the device itself, so index 1 is the default entry, which brings the lateral
        // alarm back to 03.0 G.
        dialogo().setSelectedIndex(1);
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
        Tela.espera(200);
        String textos = Tela.textos(tela);
        assertTrue(textos, textos.contains("Configurações importadas") && textos.contains("Alarme lateral\n03.0 G"));
    }

    private static Intent intent(Class<? extends Activity> tela, String mac) {
        // The address is the only extra put on the Intent.
        return new Intent(Conexao.app(), tela).putExtra("br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS", mac);
    }

    /** Waits, running the screen, until the condition holds. */
    private static void espera(Callable<Boolean> condicao, long ms) throws Exception {
        long fim = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so one that already holds returns at once;
        // each miss waits 50 ms.
        while (!condicao.call()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            Tela.espera(50);
        }
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static String texto(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static long threadsDeTimer() {
        // Thread.getAllStackTraces covers live threads only, so Timers that have ended are not
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The color resource of the text, among red and black. */
    private static int cor(Activity tela, int id) {
        int cor = ((TextView) tela.findViewById(id)).getCurrentTextColor();
        // Any other color gives 0, so comparing the result with red or black fails in a visible
        // way.
        return cor == ContextCompat.getColor(tela, R.color.red) ? R.color.red
                : cor == ContextCompat.getColor(tela, R.color.black) ? R.color.black : 0;
    }

    /** Turns the phone to landscape. */
    private static void gira(ActivityController<?> tela) {
        // Copies the current configuration so that only the orientation changes.
        Configuration paisagem = new Configuration(tela.get().getResources().getConfiguration());
        paisagem.orientation = Configuration.ORIENTATION_LANDSCAPE;
        tela.configurationChange(paisagem);
        Tela.espera(200);
    }

    private static MaterialDialog dialogo() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest input dialog and confirms. */
    private static void digita(String texto) {
        // Unlike the digita in CraneTest, this one does not wait, so callers must have the input
        // dialog already shown.
        dialogo().getInputEditText().setText(texto);
        dialogo().getActionButton(DialogAction.POSITIVE).performClick();
    }

    // A lost frame: the configuration download starts over at the buffer's start, the unanswered
    // settings frame is sent again as it was
    @Test
    public void incG4RefazConfiguracaoAposQuadroPerdido() throws Exception {
        IncG4StandIn g4 = new IncG4StandIn("INCG4000006", MAC_G4, 321);
        MainActivity principal = Conexao.conecta(g4, new IncG4Device(0, "INCG4-000006", 0, MAC_G4));
        g4.perde.add(1); // o ACK do 1º pacote: a configuração para no meio
        MainScreenTest.menuDoCard(principal, "INCG4-000006", R.id.it_menu_card_configuracao);
        // Once the lost ACK stops the download, its progress holds at 1; the dialog is then
        // cancelled.
        espera(() -> dialogo() != null && dialogo().getCurrentProgress() == 1, 5000);
        Tela.espera(500);
        dialogo().cancel();
        Tela.espera(300);
        // A second download from the card menu must start over and reach the password dialog.
        MainScreenTest.menuDoCard(principal, "INCG4-000006", R.id.it_menu_card_configuracao);
        Activity tela = entraNaConfiguracao("321");

        g4.perde.add(7); // o 1º quadro da configuração enviada
        tela.findViewById(R.id.sis_alerta_lateral).performClick();
        digita("5.5");
        tela.findViewById(R.id.fab_incg4_settings).performClick();
        espera(() -> Tela.textos(tela).contains("Salvo"), 15000);
        // Slot 4 carries the edited 55, beside 40, 60 and 65 in the other slots read here, so the
        // lost frame was sent again whole.
        assertEquals(Arrays.asList(40, 60, 55, 65), Arrays.asList(g4.valor(0), g4.valor(2), g4.valor(4), g4.valor(6)));
    }
}
