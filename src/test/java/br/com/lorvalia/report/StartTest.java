/*
 * Checks that two devices saved in the database before the main screen starts both appear as text
 * on it, and that the app's device list then holds exactly two. The list is refreshed after the
 * inserts, and permissions are granted before the activity is built. The 500 ms wait comes before
 * the screen's texts are read.
 */
package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.ReportStart;
import br.com.lorvalia.report.standin.Tela;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void telaPrincipalMostraOsDevicesSalvos() {
        ReportApplication app = (ReportApplication) RuntimeEnvironment.getApplication();
        app.getBanco().inserirLorvaliaDevice(new CraneDevice(0, "CRANE-000001", 0, "00:11:22:33:44:01"));
        // A plain LorvaliaDevice sits next to a CraneDevice, so a record without a specific
        // subclass must be listed too.
        app.getBanco().inserirLorvaliaDevice(new LorvaliaDevice(0, "INCSR-000002", 0, "00:11:22:33:44:02"));
        app.atualizaListaDevices();
        ReportStart.concedePermissoes();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tela.espera(500);

        String tela = Tela.textos(activity);
        assertTrue(tela, tela.contains("CRANE-000001"));
        assertTrue(tela, tela.contains("INCSR-000002"));
        assertEquals(2, app.getDevices().size());
    }
}
