/*
 * The start of the app here: does the host's part under Robolectric. Puts one stand-in of each
 * device kind in range, launches the launcher activity, lets it run, prints the text the screen
 * shows and saves a PNG of it under target/. Run: mvn -q clean compile exec:exec@start
 */
package br.com.lorvalia.report.standin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.activity.BuscaDevicesActivity;
import br.com.lorvalia.report.activity.MainActivity;
import br.com.lorvalia.report.fragment.BuscaDevicesFragment;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportStart {

    public static void main(String[] args) {
        // Robolectric reports every broadcast on the error stream; the screen goes to the output
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        Result result = JUnitCore.runClasses(ReportStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Grants the permissions a user grants at the first start. */
    public static void concedePermissoes() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void inicia() throws Exception {
        concedePermissoes();
        ReportApplication app = (ReportApplication) RuntimeEnvironment.getApplication();
        DispositivoBle[] emAlcance = {
                new CraneStandIn("CRANE000001", "00:11:22:33:44:01"),
                new IncSrStandIn("INCSR000002", "00:11:22:33:44:02", 21),
                new CrStandIn("CRBLU000003", "00:11:22:33:44:03", 3),
                new IncG4StandIn("INCG4000006", "00:11:22:33:44:06", 321),
                new IncG41StandIn("000007", "00:11:22:33:44:07", "321")};
        for (DispositivoBle dispositivo : emAlcance) {
            dispositivo.colocarEmAlcance(app);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Tela.espera(1500);

        // Adds each device as a user does: the add button, then its card on the search screen
        for (DispositivoBle dispositivo : emAlcance) {
            main.findViewById(R.id.fab_adicionar).performClick();
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            controller.pause().stop();
            ActivityController<BuscaDevicesActivity> busca = Robolectric.buildActivity(BuscaDevicesActivity.class, intent).setup();
            Tela.espera(1500);
            if (dispositivo == emAlcance[0]) {
                System.out.println("=== Busca ===");
                System.out.print(Tela.textos(busca.get()));
            }
            BuscaDevicesFragment fragment = (BuscaDevicesFragment) busca.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
            RecyclerView lista = (RecyclerView) busca.get().findViewById(R.id.rv_card_devices);
            for (int i = 0; i < lista.getChildCount(); i++) {
                int posicao = lista.getChildAdapterPosition(lista.getChildAt(i));
                if (fragment.getDevices().get(posicao).getMacAddress().equals(dispositivo.mac)) {
                    lista.getChildAt(i).performClick();
                    break;
                }
            }
            busca.pause().stop().destroy();
            controller.restart();
            Shadows.shadowOf(main).receiveResult(intent, Shadows.shadowOf(busca.get()).getResultCode(),
                    Shadows.shadowOf(busca.get()).getResultIntent());
            controller.resume();
            // An INCG4 is saved once the app's test connection tells a G4 from a G4.1
            for (int t = 0; t < 200 && app.getBanco().buscarLorvaliaDevices().size() < app.getDevices().size(); t++) {
                Tela.espera(100);
            }
        }
        Tela.espera(4000);
        System.out.println("=== Tela principal ===");
        System.out.print(Tela.textos(main));
        System.out.println("PNG: " + Tela.salvaPng(main, "tela-principal.png"));
    }
}
