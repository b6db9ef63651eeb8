/*
 * Robolectric tests of the crane screens. They cover the detail readings and automatic
 * reconnection, the password-gated settings download, editing, saving, importing and sending
 * settings, inclinometer and MC calibration, the address change, the event log download, and exits
 * made too early. Each test instance draws a fresh address and name from the static counter n and
 * builds its CraneStandIn from them, so links and searches left alive by earlier tests do not
 * clash. Most tests go from the main screen to a card tap, then CraneDetailActivity, then the FAB
 * with a password, then CraneSettingsActivity; each next screen is built from the Intent recorded
 * on the application's shadow. Values set on the crane object's fields are what the screens must
 * show, and its recebidos and configuracao fields hold what the app sent.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.lorvalia.report.activity.CalibrarMcActivity;
import br.com.lorvalia.report.activity.CraneDetailActivity;
import br.com.lorvalia.report.activity.CraneSettingsActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.activity.ParametrosActivity;
import br.com.lorvalia.report.extras.MaterialCheckBox;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.CraneStandIn;
import br.com.lorvalia.report.standin.Tela;
import br.com.lorvalia.report.task.DownloadEventoTask;

@RunWith(RobolectricTestRunner.class)
public class CraneTest {

    /* Each test has a crane of its own: the links and searches of earlier tests stay alive. */
    private static int n;
    /**
     * JUnit creates a new instance for each test, so n goes up once per test; for example, n=3
     * gives 00:11:22:33:C1:03 and CRANE-000003.
     */
    private final String mac = String.format("00:11:22:33:C1:%02X", ++n);
    private final String nome = String.format("CRANE-%06d", n);
    /**
     * The CraneStandIn gets the name without the dash (CRANE000003), while the saved records keep
     * the dashed form.
     */
    private final CraneStandIn crane = new CraneStandIn(nome.replace("-", ""), mac);

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Subtitle of a settings row. */
    private static TextView subtitulo(Activity activity, int linha) {
        View v = activity.findViewById(linha);
        // A settings row is an edit, check or seek item, so each kind's subtitle id is tried in
        // turn; null is returned when none is found.
        for (int id : new int[]{R.id.tv_item_edit_subtitle, R.id.tv_item_check_subtitle, R.id.tv_item_seek_subtitle}) {
            if (v.findViewById(id) != null) return (TextView) v.findViewById(id);
        }
        return null;
    }

    private static boolean marcada(Activity activity, int linha) {
        // These tests treat a subtitle drawn in R.color.primary as the mark of a row changed since
        // the settings were loaded or last sent.
        return subtitulo(activity, linha).getCurrentTextColor() == ContextCompat.getColor(activity, R.color.primary);
    }

    private static MaterialDialog dialogo() {
        // Returns the latest dialog Robolectric has seen, which may already be closed; digita
        // checks isShowing for that reason.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void toca(MaterialDialog dialogo, DialogAction acao) {
        dialogo.getActionButton(acao).performClick();
        // The pause lets the button's action, such as a new dialog or a started task, take effect
        // before the next lookup.
        Tela.espera(300);
    }

    /** Waits for an input dialog, types the text and confirms. */
    private static void digita(String texto) {
        // Polls up to 100 times at 100 ms each (about 10 s) until the latest dialog is a visible
        // input dialog, because the password dialog appears only after earlier steps.
        for (int i = 0; i < 100 && (dialogo() == null || dialogo().getInputEditText() == null || !dialogo().isShowing()); i++) {
            Tela.espera(100);
        }
        MaterialDialog d = dialogo();
        d.getInputEditText().setText(texto);
        toca(d, DialogAction.POSITIVE);
    }

    /** Waits up to 3 s for the text to show on the screen (snackbars). */
    private static boolean mostra(Activity activity, int texto) {
        // Snackbars show only for a while, so the text is polled for up to 30 × 100 ms and then
        // checked once more to give the result.
        for (int i = 0; i < 30 && !Tela.textos(activity).contains(activity.getString(texto)); i++) Tela.espera(100);
        return Tela.textos(activity).contains(activity.getString(texto));
    }

    /** Whether the FAB shows the tint of habilitaFab(true); false needs the tint of habilitaFab(false). */
    private static boolean acesa(FloatingActionButton fab) {
        int cor = fab.getBackgroundTintList().getDefaultColor();
        // Only these two tints are accepted, so any other color fails here instead of reading as
        // off.
        assertTrue(cor == ContextCompat.getColor(fab.getContext(), R.color.primary_dark)
                || cor == ContextCompat.getColor(fab.getContext(), R.color.control_highlight));
        return cor == ContextCompat.getColor(fab.getContext(), R.color.primary_dark);
    }

    private static Intent proximaTela() {
        // Returns the next recorded Intent and removes it, or null if none has been started since
        // the last call; baixaConfiguracaoSoComASenhaDoGuindaste relies on that null.
        return Shadows.shadowOf(Conexao.app()).getNextStartedActivity();
    }

    /** Taps the card of the saved device of this name and opens the screen it starts. */
    private static CraneDetailActivity tocaCard(MainActivity main, String nome) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.rv_card_devices);
        // The main screen can list several saved devices, so the card is found by name instead of
        // taking the first one; every matching card is tapped.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (nome.equals(((TextView) cards.getChildAt(i).findViewById(R.id.tv_card_nome)).getText().toString())) {
                cards.getChildAt(i).performClick();
            }
        }
        CraneDetailActivity detalhe = Robolectric.buildActivity(CraneDetailActivity.class, proximaTela()).setup().get();
        // This wait goes well past the first second; sairDoDetalheAntesDeUmSegundoNaoPedeLeituras
        // shows that no readings are asked for before then.
        Tela.espera(1500);
        return detalhe;
    }

    private CraneDetailActivity abreDetalhe() {
        // Saves this test's crane under the dashed name, connects until ready, then opens its
        // detail screen.
        return tocaCard(Conexao.conecta(crane, new CraneDevice(0, nome, 0, mac)), nome);
    }

    /** The detail screen's FAB downloads the settings; the password opens the settings screen. */
    private static CraneSettingsActivity baixaConfiguracao(CraneDetailActivity detalhe, String senha) {
        detalhe.findViewById(R.id.fab_detail).performClick();
        // Only a password the app accepts starts the settings screen; with the crane linked that
        // is "123", and for the unlinked crane in salvaSemOEquipamentoImportaESaiSemEnviar it is
        // "200".
        digita(senha);
        Tela.espera(1000);
        return Robolectric.buildActivity(CraneSettingsActivity.class, proximaTela()).setup().get();
    }

    private CraneSettingsActivity abreConfiguracao() {
        // The extra 2 s lets the downloaded values fill the rows before any edit is made.
        CraneSettingsActivity cfg = baixaConfiguracao(abreDetalhe(), "123");
        Tela.espera(2000);
        return cfg;
    }

    private static CraneDevice salvo(String mac) {
        // Reads the database, not the app's in-memory list, so what was stored is checked; returns
        // null when no record has this address.
        for (CraneDevice cd : Conexao.app().getBanco().buscarCraneDevices()) {
            if (cd.getMacAddress().equals(mac)) return cd;
        }
        return null;
    }

    @Test
    public void detalheMostraAsLeiturasEReconectaSozinho() {
        // Inclinations are raw tenths: 25 shows as "02.5G" and -13 as "-01.3G", while the other
        // readings show as given with their unit.
        crane.inclinacaoLt = 25;
        crane.inclinacaoLg = -13;
        crane.porcentagemMc = 45;
        crane.vento = 12;
        crane.pdd = 101;
        crane.pde = 102;
        crane.ptd = 103;
        crane.pte = 104;
        crane.peso = 3500;
        CraneDetailActivity detalhe = abreDetalhe();
        // Five seconds gives the readings time to reach every field on the screen.
        Tela.espera(5000);
        assertEquals("02.5G", texto(detalhe, R.id.tv_inc_lateral));
        assertEquals("-01.3G", texto(detalhe, R.id.tv_inc_longitudinal));
        assertEquals("45%", texto(detalhe, R.id.tv_mc));
        assertEquals("12 Km/h", texto(detalhe, R.id.tv_vento));
        assertEquals("101 102 103 104", texto(detalhe, R.id.tv_pdd) + " " + texto(detalhe, R.id.tv_pde) + " "
                + texto(detalhe, R.id.tv_ptd) + " " + texto(detalhe, R.id.tv_pte));
        assertEquals("3500 Kg", texto(detalhe, R.id.tv_peso));

        // The crane drops the link; the open screen connects again by itself.
        crane.peso = 4200;
        // This lateral value makes both inclination fields show R.string.dda_ecom instead of a
        // number.
        crane.inclinacaoLt = -32750;
        // No connect call follows, so reaching STATUS_PRONTO again shows that the open detail
        // screen reconnects by itself.
        crane.desligar();
        Tela.espera(1000);
        Conexao.esperaStatus(mac, LorvaliaDevice.STATUS_PRONTO, 20000);
        Tela.espera(5000);
        // The new weight shows that readings flow again after the relink.
        assertEquals("4200 Kg", texto(detalhe, R.id.tv_peso));
        assertEquals(detalhe.getString(R.string.dda_ecom), texto(detalhe, R.id.tv_inc_lateral));
        assertEquals(detalhe.getString(R.string.dda_ecom), texto(detalhe, R.id.tv_inc_longitudinal));
    }

    @Test
    public void baixaConfiguracaoSoComASenhaDoGuindaste() {
        CraneDetailActivity detalhe = abreDetalhe();
        detalhe.findViewById(R.id.fab_detail).performClick();
        // A wrong password gives the toast and starts no screen; the digita call below then waits
        // for the next visible input dialog.
        digita("999");
        Tela.espera(1000);
        assertEquals(detalhe.getString(R.string.alert_dialog_senha_incorreta), ShadowToast.getTextOfLatestToast());
        assertNull(proximaTela());

        digita("123");
        Tela.espera(1000);
        Intent intent = proximaTela();
        assertEquals(CraneSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Across both tries, recebidos(0x67) holds exactly one entry.
        assertEquals(1, crane.recebidos(0x67).size());
        CraneSettingsActivity cfg = Robolectric.buildActivity(CraneSettingsActivity.class, intent).setup().get();
        // The settings screen opens with the crane's values already formatted, for example
        // "0120:30h" and "03.0 G".
        assertEquals("123", subtitulo(cfg, R.id.sie_senha_configuracao).getText().toString());
        assertEquals("456", subtitulo(cfg, R.id.sie_senha_forca_operacao).getText().toString());
        assertEquals("0120:30h", subtitulo(cfg, R.id.sie_tempo_on).getText().toString());
        assertEquals("03.0 G", subtitulo(cfg, R.id.sis_alerta_lateral).getText().toString());
        assertTrue(subtitulo(cfg, R.id.sie_parametros_mc).getText().toString().contains("A: 1200mm"));
        assertEquals("10000Kg", subtitulo(cfg, R.id.sis_sp_balanca).getText().toString());
        // The download also stores the configuration password on the saved record.
        assertEquals("123", salvo(mac).getSenhaConfiguracao());
    }

    @Test
    public void editaEEnviaAConfiguracao() {
        CraneSettingsActivity cfg = abreConfiguracao();
        FloatingActionButton fab = (FloatingActionButton) cfg.findViewById(R.id.fab_settings);
        // Right after loading, no row differs from the device, so the send FAB is dimmed.
        assertFalse(acesa(fab));

        cfg.findViewById(R.id.sie_senha_configuracao).performClick();
        digita("321");
        cfg.findViewById(R.id.sis_alerta_lateral).performClick();
        digita("4.5");
        // 4.5 is kept in tenths: it shows as 04.5 G here and later reaches the device and the
        // record as 45.
        assertEquals("04.5 G", subtitulo(cfg, R.id.sis_alerta_lateral).getText().toString());
        cfg.findViewById(R.id.sie_correcao_mc).performClick();
        // A comma is accepted as the decimal separator: "2,5" shows as 2.5.
        digita("2,5");
        cfg.findViewById(R.id.sie_correcao_mc).performClick();
        digita("."); // a lone separator changes nothing
        assertEquals("2.5", subtitulo(cfg, R.id.sie_correcao_mc).getText().toString());
        MaterialCheckBox balanca = (MaterialCheckBox) cfg.findViewById(R.id.sis_modulo_balanca).findViewById(R.id.mcb_item_checkbox);
        // The scale module box flips on a tap, unlike the disabled box below.
        balanca.performClick();
        assertFalse(balanca.isChecked());
        // With pressure outriggers the front-outrigger box is disabled: a tap changes nothing.
        MaterialCheckBox dianteiras = (MaterialCheckBox) cfg.findViewById(R.id.sis_patolas_dianteiras).findViewById(R.id.mcb_item_checkbox);
        dianteiras.performClick();
        assertFalse(dianteiras.isChecked());
        // A minimum above its maximum is refused.
        cfg.findViewById(R.id.sis_patola_max_min).performClick();
        MaterialDialog pressoes = dialogo();
        ((EditText) pressoes.getCustomView().findViewById(R.id.et_dialog_pressao_min_pdd)).setText("300");
        toca(pressoes, DialogAction.POSITIVE);
        // The newest dialog is now the error, which replaces the pressure dialog as the latest
        // one.
        assertEquals(cfg.getString(R.string.item_cfg_content_dialog_erro_max_min), dialogo().getContentView().getText().toString());
        assertFalse(marcada(cfg, R.id.sis_patola_max_min));

        // Only the edited rows are marked, and the untouched force-of-operation password is not;
        // with any row marked, the FAB is lit and enabled.
        assertTrue(marcada(cfg, R.id.sie_senha_configuracao));
        assertTrue(marcada(cfg, R.id.sis_alerta_lateral));
        assertTrue(marcada(cfg, R.id.sis_modulo_balanca));
        assertFalse(marcada(cfg, R.id.sie_senha_forca_operacao));
        assertTrue(acesa(fab) && fab.isEnabled());

        fab.performClick();
        Tela.espera(4000);
        // The crane's configuracao slots now hold the sent values: the password in the first three
        // bytes of slot 2, and 45 in slot 3 for 4.5.
        assertEquals("321", new String(crane.configuracao[2], 0, 3));
        assertEquals(45, crane.configuracao[3][0]);
        assertEquals(0, crane.configuracao[14][0]);
        // The cast is needed because Java bytes are signed, so the stored 250 reads back as -6.
        assertEquals((byte) 250, crane.configuracao[10][0]);
        CraneDevice salvo = salvo(mac);
        assertEquals("321", salvo.getSenhaConfiguracao());
        assertEquals(45, salvo.getSpAlertaInclinacaoLateral());
        assertFalse(salvo.isBalancaHabilitada());
        // After the send, the saved record matches the screen and no row differs, so the FAB goes
        // dim and disabled again.
        assertFalse(acesa(fab) || fab.isEnabled());
    }

    @Test
    public void salvaSemOEquipamentoImportaESaiSemEnviar() {
        // Same counter value as mac but with octet C2; this device exists only in the database.
        String mac2 = String.format("00:11:22:33:C2:%02X", n);
        CraneDevice outro = new CraneDevice(0, "CRANE-900000", 0, mac2);
        // This record is the import source, and its password 555 is what the import must bring in.
        outro.setSenhaForcaOperacao("555");
        Conexao.app().getBanco().inserirCraneDevice(outro);
        // Only the CRANE900000 device is put in range; this test's own crane is saved but never in
        // range, so no link to it can form.
        MainActivity main = Conexao.inicia(new CraneStandIn("CRANE900000", mac2), new CraneDevice(0, nome, 0, mac));
        CraneDetailActivity detalhe = tocaCard(main, nome);
        // For an unlinked device the FAB first shows a confirmation dialog, and only then the
        // password one.
        detalhe.findViewById(R.id.fab_detail).performClick();
        Tela.espera(500);
        toca(dialogo(), DialogAction.POSITIVE); // acessar a configuração desconectado
        CraneSettingsActivity cfg = baixaConfiguracao(detalhe, "200");

        cfg.findViewById(R.id.sie_senha_forca_operacao).performClick();
        digita("789");
        // Saving from the menu writes to the database only, so the crane's recebidos stays empty.
        Shadows.shadowOf(cfg).clickMenuItem(R.id.action_settings_salvar);
        Tela.espera(1500);
        assertEquals("789", salvo(mac).getSenhaForcaOperacao());
        assertTrue(crane.recebidos.isEmpty());

        Shadows.shadowOf(cfg).clickMenuItem(R.id.action_settings_importar);
        // The import list is taken to share the order of getCraneDevices, so mac2's index there is
        // the one selected.
        List<CraneDevice> cranes = Conexao.app().getCraneDevices();
        for (int i = 0; i < cranes.size(); i++) {
            if (cranes.get(i).getMacAddress().equals(mac2)) dialogo().setSelectedIndex(i);
        }
        toca(dialogo(), DialogAction.POSITIVE);
        // An imported value counts as a change: the row shows 555, is marked, and a snackbar
        // confirms it.
        assertEquals("555", subtitulo(cfg, R.id.sie_senha_forca_operacao).getText().toString());
        assertTrue(marcada(cfg, R.id.sie_senha_forca_operacao));
        assertTrue(mostra(cfg, R.string.snackbar_cfg_importadas));

        // Sending to the absent crane fails: the device keeps its settings.
        cfg.onBackPressed();
        toca(dialogo(), DialogAction.POSITIVE);
        Tela.espera(500);
        // The in-memory device keeps 789, the saved value, instead of the imported 555.
        assertEquals("789", ((CraneDevice) Conexao.app().getLorvaliaDevice(mac)).getSenhaForcaOperacao());

        cfg.onBackPressed();
        MaterialDialog sair = dialogo();
        // The second back press warns that the screen differs from the device; NEGATIVE leaves
        // without sending, and the database keeps 789.
        assertEquals(cfg.getString(R.string.mensagem_cfg_diferentes), sair.getContentView().getText().toString());
        toca(sair, DialogAction.NEGATIVE);
        assertTrue(cfg.isFinishing());
        assertEquals("789", salvo(mac).getSenhaForcaOperacao());
    }

    @Test
    public void calibraInclinometroETrocaEndereco() {
        CraneSettingsActivity cfg = abreConfiguracao();
        crane.inclinacaoLt = 12;
        cfg.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        // POSITIVE on the confirmation sends the calibration; the crane accepts it and its lateral
        // reading becomes zero.
        toca(dialogo(), DialogAction.POSITIVE);
        assertTrue(mostra(cfg, R.string.acd_snackbar_content_calibrado));
        assertEquals(0, crane.inclinacaoLt);

        crane.inclinacaoLt = 80; // além do bloqueio lateral (5.0 graus)
        // The pause lets the new reading reach the app before the calibration that must be
        // refused.
        Tela.espera(1000);
        cfg.findViewById(R.id.sie_calibracao_inclinacao).performClick();
        toca(dialogo(), DialogAction.POSITIVE);
        assertTrue(mostra(cfg, R.string.acd_snackbar_content_erro_ao_calibrar));

        cfg.findViewById(R.id.sie_endereco).performClick();
        digita("ABC123");
        // An address change drops the link, which the snackbar reports, and renames the device to
        // CRANE- plus the six characters typed.
        assertTrue(mostra(cfg, R.string.acd_snackbar_content_desconectado));
        assertEquals("ABC123", crane.endereco);
        assertEquals("CRANE-ABC123", subtitulo(cfg, R.id.sie_endereco).getText().toString());
        Conexao.esperaStatus(mac, LorvaliaDevice.STATUS_PRONTO, 20000); // a tela religa-se sozinha
        // The new name is stored in the database as well.
        assertEquals("CRANE-ABC123", salvo(mac).getNome());
    }

    @Test
    public void calibraMcPassoAPassoEMostraAjudaDosParametros() {
        CraneSettingsActivity cfg = abreConfiguracao();
        cfg.findViewById(R.id.sie_parametros_mc).performClick();
        // NEUTRAL on the MC parameters dialog opens the help screen, whose text must name both
        // diameters.
        toca(dialogo(), DialogAction.NEUTRAL);
        Intent ajuda = proximaTela();
        assertEquals(ParametrosActivity.class.getName(), ajuda.getComponent().getClassName());
        String texto = Tela.textos(Robolectric.buildActivity(ParametrosActivity.class, ajuda).setup().get());
        assertTrue(texto, texto.contains("D camisa") && texto.contains("D haste"));

        cfg.findViewById(R.id.sie_calibracao_mc).performClick();
        // POSITIVE on the confirmation starts CalibrarMcActivity.
        toca(dialogo(), DialogAction.POSITIVE);
        CalibrarMcActivity calibra = Robolectric.buildActivity(CalibrarMcActivity.class, proximaTela()).setup().get();
        Tela.espera(1000);
        int[] textos = {R.string.instrucao_calibrarmc_2, R.string.instrucao_calibrarmc_3, R.string.instrucao_calibrarmc_4};
        // Each FAB tap moves one step, so the instruction text goes through steps 2, 3 and 4; the
        // fourth tap ends with the done dialog.
        for (int instrucao : textos) {
            calibra.findViewById(R.id.fab_cal_mc).performClick();
            Tela.espera(1500);
            assertEquals(calibra.getString(instrucao), texto(calibra, R.id.tv_instrucoes_calibrar_mc2));
        }
        calibra.findViewById(R.id.fab_cal_mc).performClick();
        Tela.espera(1500);
        Dialog fim = ShadowDialog.getLatestDialog();
        assertEquals(calibra.getString(R.string.ad_content_mc_calibrado), ((MaterialDialog) fim).getContentView().getText().toString());
        toca((MaterialDialog) fim, DialogAction.POSITIVE);
        assertTrue(calibra.isFinishing());
        // Over the whole calibration, the crane received five 0x1a entries whose byte 2 reads 1,
        // 2, 4, 6 and 8 in that order.
        assertEquals("1 2 4 6 8", etapasEnviadas());
    }

    private String etapasEnviadas() {
        StringBuilder sb = new StringBuilder();
        // Joins the entries with single spaces, with none before the first.
        for (byte[] q : crane.recebidos(0x1a)) sb.append(sb.length() > 0 ? " " : "").append(q[2]);
        return sb.toString();
    }

    @Test
    public void downloadDoRelatorioGravaOsEventosNoBanco() {
        // Each event is hour, minute, day, month, year, type and value, the same layout
        // baixaRelatorio in IncG4Test compares field by field.
        crane.eventos.add(new int[]{10, 30, 5, 3, 24, Evento.TIPO_EVENTO_BLOQUEIO_LT, 62});
        crane.eventos.add(new int[]{11, 0, 5, 3, 24, Evento.TIPO_EVENTO_ALARME_MC, 300});
        crane.eventos.add(new int[]{12, 15, 6, 3, 24, Evento.TIPO_EVENTO_EQUIPAMENTO_LIGOU, 0});
        MainActivity main = Conexao.conecta(crane, new CraneDevice(0, nome, 0, mac));
        // The task is run directly, with the main screen as its context, instead of being started
        // from a menu.
        new DownloadEventoTask(main).execute(Conexao.app().getLorvaliaDevice(mac));
        Tela.espera(4000);
        List<Evento> eventos = Conexao.app().getBanco().buscarEventos(mac);
        // Events are stored in the crane's order, and each starts out marked as new.
        assertEquals(3, eventos.size());
        assertEquals(300, eventos.get(1).getValor());
        assertEquals(Evento.TIPO_EVENTO_EQUIPAMENTO_LIGOU, eventos.get(2).getTipo());
        assertTrue(eventos.get(0).isNovo());
    }

    @Test
    public void sairDoDetalheAntesDeUmSegundoNaoPedeLeituras() {
        MainActivity main = Conexao.conecta(crane, new CraneDevice(0, nome, 0, mac));
        ((RecyclerView) main.findViewById(R.id.rv_card_devices)).getChildAt(0).performClick();
        // The screen is created, paused and stopped before a second has passed; 4.5 s later, no
        // 0x65 entry has reached the crane.
        Robolectric.buildActivity(CraneDetailActivity.class, proximaTela()).setup().pause().stop();
        Tela.espera(4500);
        assertTrue(crane.recebidos(0x65).isEmpty());
    }

    // a saved address that fails the check: its task ends at once, and other links still start
    @Test
    public void enderecoInvalidoEncerraATaskSemPararAsOutras() {
        // The same digits as mac with the hex letters lowercased: C1 becomes c1.
        String invalido = mac.toLowerCase();
        Conexao.app().getBanco().inserirLorvaliaDevice(new CraneDevice(0, "CRANE-999999", 0, invalido));
        Conexao.inicia(crane, new CraneDevice(0, nome, 0, mac));
        Conexao.app().getReportService().iniciarConexao(invalido, 500);
        Tela.espera(500);
        // Half a second after the request, getBleTask is null, so that task has already ended.
        assertNull(Conexao.app().getLorvaliaDevice(invalido).getBleTask());
        // The valid address still connects through the same service afterwards.
        Conexao.app().getReportService().iniciarConexao(mac, 500);
        Conexao.esperaStatus(mac, LorvaliaDevice.STATUS_PRONTO, 15000);
    }
}
