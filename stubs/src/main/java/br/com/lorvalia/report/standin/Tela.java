/*
 * Host side of the app under Robolectric (Android itself is hosted here): lets the main looper
 * run in step with real time, reads the text that a screen shows and saves the screen as a PNG.
 */
package br.com.lorvalia.report.standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

public final class Tela {

    private Tela() {
    }

    /** Runs the main looper for ms of real time, so the app's timers and handlers keep pace. */
    public static void espera(long ms) {
        long fim = System.currentTimeMillis() + ms;
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < fim) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            looper.idleFor(Duration.ofMillis(10));
        }
    }

    /** The texts of the visible TextViews of the window, one a line, in layout order. */
    public static String textos(Activity activity) {
        StringBuilder sb = new StringBuilder();
        textos(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void textos(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                textos(grupo.getChildAt(i), sb);
            }
        }
    }

    /** Draws the window into a PNG file. */
    public static File salvaPng(Activity activity, String nome) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File arquivo = new File(System.getProperty("user.dir"), "target/" + nome);
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return arquivo;
    }
}
