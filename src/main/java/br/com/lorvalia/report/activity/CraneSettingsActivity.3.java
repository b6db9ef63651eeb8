package br.com.lorvalia.report.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.task.SendConfiguracaoTask;
import java.util.ArrayList;
import java.util.List;

public class CraneSettingsActivity extends AppCompatActivity implements View.OnClickListener{
    // Maps the screen flag and the module bitmask (bits 1..7) to the selected list indices
    private Integer[] getSelectedIndicesBloqueioModulos(byte b, byte telas) {
        List itens = new ArrayList();
        // Only screen values 2 and 1 select an entry; any other value adds none.
        if(telas == 2)
            itens.add(0);
        else if(telas == 1)
            itens.add(1);
        // Module bit n (1 to 7) selects list index n+1, so indices 0 and 1 are reserved for the
        // screen flag; bit 0 is never tested.
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 1))
            itens.add(2);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 2))
            itens.add(3);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 3))
            itens.add(4);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 4))
            itens.add(5);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 5))
            itens.add(6);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 6))
            itens.add(7);
        if(TypesUtil.bitTest(TypesUtil.byteToInt(b), 7))
            itens.add(8);
        Integer[] indices = new Integer[itens.size()];
        for(int i = 0;i<itens.size();i++){
            indices[i] = (Integer) itens.get(i);
        }
        return indices;
    }
    private ReportApplication app;
    private CoordinatorLayout cl;

    private CraneDevice mCraneDevice;
    private CraneDevice mTelaCraneDevice;
    private CraneDevice mRollBackCraneDevice;


    private void enviar(){
        //salvar rollback
        mRollBackCraneDevice = new CraneDevice(0,"CRANE-ROLBK ",0,"AA-BB-CC-DD-EE-FF-GG");
        // Copy the current device into the rollback before overwriting it with the screen values;
        // in the other order the rollback would already hold the new settings.
        mRollBackCraneDevice.clonarConfiguração(mCraneDevice);
        mCraneDevice.clonarConfiguração(mTelaCraneDevice);
        new SendConfiguracaoTask(this).execute(mCraneDevice);
    }


    private void salvar(boolean finshActivity){
        //snackbar
        final Snackbar snackbar = Snackbar.make(cl, R.string.snackbar_salvando, Snackbar.LENGTH_SHORT);
        //salvar
        mCraneDevice.clonarConfiguração(mTelaCraneDevice);
        // Runs after the screen values are copied into the device.
        verificaAlteracaoTela();
        //salvar no banco
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean resultado = app.getBanco().atualizarCraneDevice(mCraneDevice);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(resultado)
                            snackbar.setText(R.string.snackbar_salvo);
                        else
                            snackbar.setText(R.string.snackbar_erro_salvar);
                    }
                });
                // Waits one second so the result text stays visible before the activity is closed.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(finshActivity){
                    finish();
                }
            }
        });
        thread.start();
        //exibir snackbar
        snackbar.show();
    }
}
