package br.com.lorvalia.report.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.com.lorvalia.report.R;

/**
 * Ajuda dos parâmetros do momento de carga (A, B, C, H, D camisa e D haste).
 */
public class ParametrosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametros);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_parametros));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.parametros_mc);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
