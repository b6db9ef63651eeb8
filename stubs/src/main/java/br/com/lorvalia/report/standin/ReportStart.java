/*
 * The start of the app here: does the host's part under Robolectric. Puts one stand-in of each
 * device kind in range, launches the launcher activity, lets it run, prints the text the screen
 * shows and saves a PNG of it under target/. Run: mvn -q clean compile exec:exec@start
 */
package br.com.lorvalia.report.standin;

import android.Manifest;
import android.app.Application;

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

import br.com.lorvalia.report.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportStart {

    public static void main(String[] args) {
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tela.espera(3000);
        System.out.println("=== Tela principal ===");
        System.out.print(Tela.textos(activity));
        System.out.println("PNG: " + Tela.salvaPng(activity, "tela-principal.png"));
    }
}
