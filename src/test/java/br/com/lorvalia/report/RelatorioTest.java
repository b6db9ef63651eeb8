/*
 * Checks the report screen RelatorioActivity for a crane saved at MAC. It covers the download
 * offer and its refusal once the link drops, the event rows and their detail dialog, marking
 * events read, the period filter and ordering, and export to TXT, PDF or a share intent. Most
 * tests call inicia to save the crane and start the main screen, semeia to store three events, and
 * abre to open the report for MAC and wait 800 ms. The helpers read the list as tipo|data|valor
 * strings, drive the toolbar menu with performIdentifierAction, and act on the latest
 * MaterialDialog. Each step therefore needs the dialog it uses to be the last one shown.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.activity.RelatorioActivity;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.standin.CrStandIn;
import br.com.lorvalia.report.standin.ReportStart;
import br.com.lorvalia.report.standin.Tela;
import br.com.lorvalia.report.task.DownloadEventoTask;

@RunWith(RobolectricTestRunner.class)
public class RelatorioTest {

    /**
     * Every event, the saved device and the intent extra use this address, and the events are
     * queried back by it.
     */
    private static final String MAC = "00:11:22:33:44:51";

    // 1: download offered to a connected device; refused with the code's message once it drops
    @Test
    public void ofereceDownloadAoConectadoERecusaAoDesconectado() {
        CrStandIn cr = new CrStandIn("CRBLU000051", MAC, 3);
        // Only this test links the device. Opening the report then shows the download offer at
        // once.
        Conexao.conecta(cr, new CRDevice(0, "CRBLU-000051", 0, MAC));
        RelatorioActivity a = abre().get();
        // The offer is declined here, but the dialog object is kept and clicked again after the
        // link drops.
        MaterialDialog oferta = ultimo();
        assertEquals(texto(R.string.ra_ad_content_desejarealizardownload), oferta.getContentView().getText().toString());
        oferta.getActionButton(DialogAction.NEGATIVE).performClick();
        // performIdentifierAction returns true only when the download item is handled, and the
        // download dialog becomes the latest one.
        assertTrue(menu(a).performIdentifierAction(R.id.action_download_relatorio, 0)); // the menu's download
        assertEquals(texto(R.string.alert_dialog_download_eventos), ultimo().getTitleView().getText().toString());

        // the phone's Bluetooth goes off and the link drops: nothing reconnects
        ShadowBluetoothAdapter adapter = Shadow.extract(((BluetoothManager) Conexao.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        // The adapter is switched off first, so that when cr.desligar drops the link nothing can
        // reconnect.
        adapter.setEnabled(false);
        cr.desligar();
        Conexao.esperaStatus(MAC, 1, 5000);
        // Once the status is reached, the download item must be disabled.
        assertFalse(menu(a).findItem(R.id.action_download_relatorio).isEnabled());
        Tela.espera(500);
        // The download dialog still open gets the error text after the drop.
        assertEquals(texto(R.string.alert_dialog_erro_download), ultimo().getContentView().getText().toString());

        // Accepting the first offer now, with the link gone, must give the disconnected message
        // instead of a download.
        oferta.getActionButton(DialogAction.POSITIVE).performClick();
        Tela.espera(500);
        assertEquals(texto(R.string.alert_dialog_relatorio_desconectado), ultimo().getContentView().getText().toString());
    }

    // 1: the end of the download: a snackbar gives the number and the list reloads
    @Test
    public void fimDoDownloadDaONumeroDeEventosNovos() {
        // No events are seeded before opening, so the list starts with 0 rows.
        inicia();
        RelatorioActivity a = abre().get();
        assertEquals(0, linhas(a).size());
        // The events are stored after the screen opened. They appear only because the finish
        // broadcast makes the list reload.
        semeia();
        a.sendBroadcast(new Intent(DownloadEventoTask.ACTION_EVENTO_TASK_FINISH)
                .putExtra(DownloadEventoTask.EXTRA_QUANTIDADE_EVENTOS, 3));
        Tela.espera(500);
        String tela = Tela.textos(a);
        // The count 3 from the extra opens the snackbar text, as in "3 " followed by the
        // new-events string.
        assertTrue(tela, tela.contains("3 " + texto(R.string.acd_snackbar_content_eventos_novos)));
        assertEquals(3, linhas(a).size());
    }

    // 2: rows with Evento's texts; a tap shows the detail; closing the screen marks them read
    @Test
    public void listaDetalheEMarcaLidos() {
        inicia();
        semeia();
        ActivityController<RelatorioActivity> c = abre();
        List<String> linhas = linhas(c.get());
        // The rows come newest first: 05/03, 20/02, 10/01. Value -20 of the lateral lock shows as
        // 02.0G (E), 35 of the longitudinal alarm as 03.5G (F), and the emergency has an empty
        // value.
        assertEquals("Evento Bloqueio lateral|Data 05/03/2024 Hora 14:15|Valor 02.0G (E)", linhas.get(0));
        assertEquals("Evento Emergência|Data 20/02/2024 Hora 09:30|", linhas.get(1));
        assertEquals("Evento Alarme longitudinal|Data 10/01/2024 Hora 08:00|Valor 03.5G (F)", linhas.get(2));

        // Child 1 is the emergency row in that order.
        linha(c.get(), 1).performClick();
        Tela.espera(200);
        MaterialDialog detalhe = ultimo();
        assertEquals("Evento Emergência", detalhe.getTitleView().getText().toString());
        // The detail joins the row's three texts with line breaks. The empty value leaves a
        // trailing newline.
        assertEquals("Evento Emergência\nData 20/02/2024 Hora 09:30\n", detalhe.getContentView().getText().toString());

        // Ending the lifecycle must leave every event of MAC with isNovo false, checked after 500
        // ms.
        c.pause().stop().destroy();
        Tela.espera(500);
        for (Evento e : Conexao.app().getBanco().buscarEventos(MAC)) {
            assertFalse(e.toString(), e.isNovo());
        }
    }

    /** Opens the report of the seeded events filtered from 01/02/2024 to 05/03/2024. */
    private RelatorioActivity abreFiltrado() {
        inicia();
        semeia();
        RelatorioActivity a = abre().get();
        menu(a).performIdentifierAction(R.id.action_filtro, 0);
        escolheData(a, 2024, 1, 1);
        escolheData(a, 2024, 2, 5);
        return a;
    }

    // 3: period filter (start then end), order by date asc/desc/type, clear filter
    @Test
    public void filtraOrdenaELimpa() {
        RelatorioActivity a = abreFiltrado();
        List<String> linhas = linhas(a);
        // The filter keeps 20/02 and 05/03, so the end date is included, and drops the 10/01
        // alarm. The newest-first order puts Bloqueio lateral on top.
        assertEquals(2, linhas.size());
        assertTrue(linhas.get(0), linhas.get(0).startsWith("Evento Bloqueio lateral"));
        assertTrue(Tela.textos(a), Tela.textos(a).contains("De 01/02/2024 até 05/03/2024"));

        // Option 0 puts Emergência (20/02) first, so it sorts by date ascending. Option 2 puts
        // Bloqueio lateral first, ordering by type.
        ordena(a, 0);
        assertTrue(linhas(a).get(0).startsWith("Evento Emergência"));
        ordena(a, 2);
        assertTrue(linhas(a).get(0).startsWith("Evento Bloqueio lateral"));

        menu(a).performIdentifierAction(R.id.action_limpar_filtro, 0);
        Tela.espera(300);
        linhas = linhas(a);
        assertEquals(3, linhas.size());
        // With the filter cleared, all 3 rows return with Alarme longitudinal first.
        // Date-descending order would put Bloqueio lateral first, so the type order chosen above
        // is kept.
        assertTrue(linhas.get(0).startsWith("Evento Alarme longitudinal"));
    }

    // 4: export TXT, PDF and PDF shared, into "Lorvalia Report" of external storage
    @Test
    public void exportaTxtPdfECompartilha() throws Exception {
        RelatorioActivity a = abreFiltrado();
        // The first FAB click only asks for WRITE_EXTERNAL_STORAGE. The test then grants it
        // through the application shadow.
        a.findViewById(R.id.fab).performClick();
        Tela.espera(200);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(Conexao.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // no storage mounted: the PDF fails with a warning
        assertEquals(texto(R.string.erro_compartilhar), exporta(a, 1));
        // Storage is not mounted at this point, so the PDF fails with a toast. It is mounted right
        // after, for the exports below.
        assertEquals("Erro, diretório de armazenamento não disponível.", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Exports land in this folder. The TXT name has a space before the device name, the PDF
        // name an underscore.
        File pasta = new File(Environment.getExternalStorageDirectory(), "Lorvalia Report");
        // Option 0 is TXT, 1 is PDF and 2 is share. Each gives the relatorio_salvo text when it
        // succeeds.
        assertEquals(texto(R.string.relatorio_salvo), exporta(a, 0));
        String txt = new String(Files.readAllBytes(new File(pasta, "Relatório CRANE-000051.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(txt, txt.startsWith("Relatório CRANE-000051 Versão 2.3\n\tDe 01/02/2024 até 05/03/2024"));
        assertTrue(txt, txt.contains("Evento Bloqueio lateral\n\tData 05/03/2024 Hora 14:15\tValor 02.0G (E)"));
        // The TXT holds only the filtered period: the January alarm must be absent.
        assertTrue(txt, txt.contains("Evento Emergência") && !txt.contains("Alarme longitudinal"));

        assertEquals(texto(R.string.relatorio_salvo), exporta(a, 1));
        File pdf = new File(pasta, "Relatório_CRANE-000051.pdf");
        PdfReader leitor = new PdfReader(pdf.getPath());
        String pdfTexto = PdfTextExtractor.getTextFromPage(leitor, 1);
        assertTrue(pdfTexto, pdfTexto.contains("Bloqueio lateral") && pdfTexto.contains("Emergência") && !pdfTexto.contains("Alarme"));
        // Saving the PDF also starts a chooser intent, read from the application shadow.
        Intent ver = Shadows.shadowOf(Conexao.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, ver.getAction());

        // The PDF is deleted before sharing, so the share option must write it again: it exists
        // afterwards and the send intent points to it.
        assertTrue(pdf.delete());
        assertEquals(texto(R.string.relatorio_salvo), exporta(a, 2));
        Intent envio = Shadows.shadowOf(Conexao.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a FileProvider URI, under the path relatorios.
        assertEquals("br.com.lorvalia.report.fileprovider", uri.getAuthority());
        assertEquals("/relatorios/Relatório_CRANE-000051.pdf", uri.getPath());
        assertTrue(pdf.exists());
    }

    // MC and wind events carry their value in the list and the TXT
    @Test
    public void eventosDeMcEDeVentoMostramOValor() throws Exception {
        inicia();
        // Both events are on 04/03. The 11:00 wind event is row 0, with 57 shown as 57Km/h, and
        // the 10:00 MC event is row 1, with 104 shown as 104%.
        Conexao.app().getBanco().inserirEvento(new Evento(0, 10, 0, 4, 3, 24, Evento.TIPO_EVENTO_BLOQUEIO_MC, 104, MAC, true));
        Conexao.app().getBanco().inserirEvento(new Evento(0, 11, 0, 4, 3, 24, Evento.TIPO_EVENTO_ALARME_ANEMOMETRO, 57, MAC, true));
        RelatorioActivity a = abre().get();
        List<String> linhas = linhas(a);
        assertTrue(linhas.toString(), linhas.get(0).endsWith("|Valor 57Km/h") && linhas.get(1).endsWith("|Valor 104%"));

        Shadows.shadowOf(Conexao.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(texto(R.string.relatorio_salvo), exporta(a, 0));
        File txt = new File(new File(Environment.getExternalStorageDirectory(), "Lorvalia Report"), "Relatório CRANE-000051.txt");
        String texto = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
        assertTrue(texto, texto.contains("\tValor 104%") && texto.contains("\tValor 57Km/h"));
    }

    // an address with no saved device: the screen closes without a crash
    @Test
    public void enderecoSemDispositivoFechaATela() {
        // Only create() runs, with an address that has no saved device. The activity must already
        // be finishing, and destroy closes the controller.
        ActivityController<RelatorioActivity> c = Robolectric.buildActivity(RelatorioActivity.class, new Intent(Conexao.app(), RelatorioActivity.class)
                .putExtra("br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS", MAC)).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    /** Exports through the FAB's choice list; gives the closing dialog's text. */
    private static String exporta(RelatorioActivity a, int opcao) {
        // Clicks the FAB, picks the option by index in the choice dialog and confirms. It then
        // polls every 100 ms, at most 100 times (10 s), while the latest dialog is still the
        // loading one, and returns the content of the dialog that replaced it.
        a.findViewById(R.id.fab).performClick();
        Tela.espera(200);
        MaterialDialog escolha = ultimo();
        escolha.setSelectedIndex(opcao);
        escolha.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog carregando = ultimo();
        for (int i = 0; i < 100 && ultimo() == carregando; i++) {
            Tela.espera(100);
        }
        return ultimo().getContentView().getText().toString();
    }

    /**
     * Opens the order dialog from the toolbar, picks the option by index, confirms, and waits 300
     * ms for the list to reorder.
     */
    private static void ordena(RelatorioActivity a, int tipo) {
        menu(a).performIdentifierAction(R.id.action_ordenar, 0);
        Tela.espera(200);
        MaterialDialog d = ultimo();
        d.setSelectedIndex(tipo);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Tela.espera(300);
    }

    private static void escolheData(RelatorioActivity a, int ano, int mes, int dia) {
        // The wait lets the picker fragment appear under the tag Datepickerdialog before it is
        // looked up. The month passed in counts from 0.
        Tela.espera(300);
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dpd.onDayOfMonthSelected(ano, mes, dia);
        // Pressing the picker's own OK view delivers the date, as a user tap would.
        dpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Tela.espera(300);
    }

    /** Saves a crane and starts the app, without the device in range. */
    private static void inicia() {
        ReportApplication app = Conexao.app();
        app.getBanco().inserirLorvaliaDevice(new CraneDevice(0, "CRANE-000051", 23, MAC));
        // The app's device list is refreshed after the insert, before the main screen is built on
        // top of it.
        app.atualizaListaDevices();
        // Permissions are granted before setup, so the main screen starts with them in place.
        ReportStart.concedePermissoes();
        Robolectric.buildActivity(MainActivity.class).setup();
        Tela.espera(300);
    }

    /** Three new events, stored out of date order. */
    private static void semeia() {
        // The events go in as 20/02, 05/03, 10/01. Any date order in the rows therefore comes from
        // the screen, not from insertion order. The year 24 shows as 2024.
        Conexao.app().getBanco().inserirEvento(new Evento(0, 9, 30, 20, 2, 24, Evento.TIPO_EVENTO_EMERGENCIA, 0, MAC, true));
        Conexao.app().getBanco().inserirEvento(new Evento(0, 14, 15, 5, 3, 24, Evento.TIPO_EVENTO_BLOQUEIO_LT, -20, MAC, true));
        Conexao.app().getBanco().inserirEvento(new Evento(0, 8, 0, 10, 1, 24, Evento.TIPO_EVENTO_ALARME_LG, 35, MAC, true));
    }

    private static ActivityController<RelatorioActivity> abre() {
        Intent intent = new Intent(Conexao.app(), RelatorioActivity.class)
                .putExtra("br.com.lorvalia.report.EXTRA_LORVALIA_ADDRESS", MAC);
        // setup runs the whole start lifecycle. The 800 ms wait lets the list fill before the rows
        // are read.
        ActivityController<RelatorioActivity> c = Robolectric.buildActivity(RelatorioActivity.class, intent).setup();
        Tela.espera(800);
        return c;
    }

    private static View linha(RelatorioActivity a, int i) {
        // The index counts only attached children, so it matches the order linhas reads.
        return ((RecyclerView) a.findViewById(R.id.rv_relatorio)).getChildAt(i);
    }

    /** Rows of the list as "tipo|data|valor". */
    private static List<String> linhas(RelatorioActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_relatorio);
        List<String> linhas = new ArrayList<>();
        // Only the rows the RecyclerView has attached are read. The three-row lists here are all
        // expected to be attached.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            linhas.add(((TextView) v.findViewById(R.id.tv_evento_tipo)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.tv_evento_data)).getText() + "|"
                    + ((TextView) v.findViewById(R.id.tv_evento_valor)).getText());
        }
        return linhas;
    }

    private static Menu menu(RelatorioActivity a) {
        // Uses the menu of the screen's own toolbar, where the report actions sit.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static MaterialDialog ultimo() {
        // The cast needs the latest dialog to be a MaterialDialog. Any other kind fails here.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String texto(int id) {
        return Conexao.app().getString(id);
    }

    // a communication error of the crane's remote control names it in the list
    @Test
    public void erroDeComunicacaoDoCrDoGuindasteMostraOValor() {
        inicia();
        // A communication error carrying VALOR_EVENTO_ECOM_CRGUINDASTE must show the
        // ev_valor_erro_crguindaste string as its value.
        Conexao.app().getBanco().inserirEvento(new Evento(0, 10, 0, 4, 3, 24, Evento.TIPO_EVENTO_ECOM, Evento.VALOR_EVENTO_ECOM_CRGUINDASTE, MAC, true));
        String linha = linhas(abre().get()).get(0);
        assertTrue(linha, linha.endsWith("|" + texto(R.string.ev_valor_erro_crguindaste)));
    }
}
