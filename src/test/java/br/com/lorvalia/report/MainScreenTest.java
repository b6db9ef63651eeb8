package br.com.lorvalia.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.standin.CrStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void conectaAoDevice() {
        CrStandIn cr = new CrStandIn("CRBLU000003", "00:11:22:33:44:03", 3);
        Conexao.conecta(cr, new CRDevice(0, "CRBLU-000003", 0, "00:11:22:33:44:03"));
        assertEquals(1, cr.recebidos(3).size());
    }
}
