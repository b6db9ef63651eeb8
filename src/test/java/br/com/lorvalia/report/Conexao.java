package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.DispositivoBle;
import br.com.lorvalia.report.standin.ReportStart;
import br.com.lorvalia.report.standin.Tela;

/** Saves a device, puts its stand-in in range, starts the app and connects as the user does. */
final class Conexao {

    private Conexao() {
    }

    static ReportApplication app() {
        return (ReportApplication) RuntimeEnvironment.getApplication();
    }

    /** Saves the device and starts the main screen with the stand-in in range. */
    static MainActivity inicia(DispositivoBle standIn, LorvaliaDevice salvo) {
        ReportApplication app = app();
        if (salvo != null) {
            app.getBanco().inserirLorvaliaDevice(salvo);
            app.atualizaListaDevices();
        }
        ReportStart.concedePermissoes();
        standIn.colocarEmAlcance(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tela.espera(300);
        assertNotNull("serviço não ligado", app.getReportService());
        return activity;
    }

    /** Waits up to ms for the device of this address to reach the status. */
    static void esperaStatus(String mac, int status, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (app().getLorvaliaDevice(mac).getStatus() != status && System.currentTimeMillis() < fim) {
            Tela.espera(100);
        }
        assertEquals(status, app().getLorvaliaDevice(mac).getStatus());
    }

    /** Starts the app and connects to the saved device through the service. */
    static MainActivity conecta(DispositivoBle standIn, LorvaliaDevice salvo) {
        MainActivity activity = inicia(standIn, salvo);
        app().getReportService().iniciarConexao(salvo.getMacAddress(), 500);
        esperaStatus(salvo.getMacAddress(), LorvaliaDevice.STATUS_PRONTO, 15000);
        return activity;
    }
}
