package br.com.lorvalia.report.banco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.lorvalia.report.extras.TypesUtil;
import br.com.lorvalia.report.model.BalancaDevice;
import br.com.lorvalia.report.model.CRDevice;
import br.com.lorvalia.report.model.CraneDevice;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.IncG41Device;
import br.com.lorvalia.report.model.IncG4Device;
import br.com.lorvalia.report.model.IncSrDevice;
import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access over one SQLite database, with a table per device type plus Evento. Each device type
 * has its own preencheCv, inserir, atualizar, deletar and buscar methods. The LorvaliaDevice
 * methods route to them by tipo: 1 crane, 2 balanca, 4 IncSr, 5 CR, 6 IncG4, 7 IncG41.
 */
public class BancoScript {


    /**
     * These two statements repeat the IncG4Device and IncG41Device definitions in
     * SCRIPT_DATABASE_CREATE, so a column change needs both. Without IF NOT EXISTS they fail on a
     * database that already has either table.
     */
    public static final String SCRIPT_DATABASE_UPDATE_5[] = {
        /* table IncG4Device */
        "CREATE TABLE IncG4Device ( " //
        + "_id integer primary key autoincrement, " //
        + "nome text not null, " //
        + "versao text not null, " //
        + "macAdress text not null," //
        + "senhaForcaOperacao text not null, " //
        + "senhaConfiguracao text not null, " //
        + "tempoAutoDesliga integer not null," //
        + "autoReset integer not null, " //
        + "autoLiga integer not null," //
        + "spAlertaInclinacaoLateral integer not null, " //
        + "spBloqueioInclinacaoLateral integer not null," //
        + "spAlertaInclinacaoLongitudinal integer not null, " //
        + "spBloqueioInclinacaoLongitudinal integer not null);",

        /* table IncG41Device */
        "CREATE TABLE IncG41Device ( " //
        + "_id integer primary key autoincrement, " //
        + "nome text not null, " //
        + "versao text not null, " //
        + "macAdress text not null," //
        + "senhaForcaOperacao text not null, " //
        + "senhaConfiguracao text not null, " //
        + "tempoAutoDesliga integer not null," //
        + "autoReset integer not null, " //
        + "autoLiga integer not null," //
        + "spAlertaInclinacaoLateral integer not null, " //
        + "spBloqueioInclinacaoLateral integer not null," //
        + "spAlertaInclinacaoLongitudinal integer not null, " //
        + "spBloqueioInclinacaoLongitudinal integer not null," //
        + "tempoLigado text not null, " //
        + "tempoBypass text not null," //
        + "tipoLeituraInclinacao integer not null, " //
        + "inverteLgLt integer not null, " //
        + "inverteSentidoLg integer not null, " //
        + "inverteSentidoLt integer not null," //
        + "tempoForcaOperacao integer not null, " //
        + "tempoLambda integer not null," //
        + "habilitaEntradaPto integer not null, " //
        + "habilitaEntradaCaixaBaixa integer not null," //
        + "linguagem integer not null, " //
        + "brilhoLcd integer not null);",
    };


    /**
     * The earlier IncSrDevice layout; spTempoLambda comes only from SCRIPT_DATABASE_UPDATE_4.
     */
    public static final String SCRIPT_DATABASE_UPDATE_1[] = {
            /* table IncSrDevice */
            "CREATE TABLE IncSrDevice ( " //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null," //
                    + "versao text not null, " //
                    + "macAdress text not null," //
                    + "spAlertaInclinacaoLateral integer not null, " //
                    + "spBloqueioInclinacaoLateral integer not null," //
                    + "spAlertaInclinacaoLongitudinal integer not null, " //
                    + "spBloqueioInclinacaoLongitudinal integer not null);",
    };

    /**
     * Same CrDevice definition as the create script; keep the two in step.
     */
    public static final String SCRIPT_DATABASE_UPDATE_2[] = {
            /* table CrDevice */
            "CREATE TABLE CrDevice ( " //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null,"
                    + "versao text not null, "
                    + "macAdress text not null,"
                    + "endereco text not null);",
    };

    /**
     * Adds the six columns that the CraneDevice create statement already has, so upgraded and
     * freshly created tables end with the same columns. SQLite accepts ADD with not null only when
     * a non-null default is given. Existing rows take these defaults.
     */
    public static final String SCRIPT_DATABASE_UPDATE_3[] = {
            /* table CraneDevice */
        "ALTER TABLE CraneDevice ADD inverteLgLt integer not null default(0);",
        "ALTER TABLE CraneDevice ADD inverteSentidoLg integer not null default(0);",
        "ALTER TABLE CraneDevice ADD inverteSentidoLt integer not null default(0);",
        "ALTER TABLE CraneDevice ADD habilitaBloqueioModulos integer not null default(255);",
        "ALTER TABLE CraneDevice ADD tipoEntradaMonitorLanca integer not null default(1);",
        "ALTER TABLE CraneDevice ADD spAlarmeMomento integer not null default(0);",
    };

    /**
     * Must run after SCRIPT_DATABASE_UPDATE_1, which creates IncSrDevice without spTempoLambda.
     * The create script already includes the column, so both paths give the same table. Older rows
     * read 0.
     */
    public static final String SCRIPT_DATABASE_UPDATE_4[] = {
            /* table IncSrDevice */
            "ALTER TABLE IncSrDevice ADD spTempoLambda integer not null default(0);",
    };

    /** Script para criação do banco de dados */
    private static final String SCRIPT_DATABASE_CREATE[] = {
            "DROP TABLE IF EXISTS CraneDevice", "DROP TABLE IF EXISTS Evento", "DROP TABLE IF EXISTS BalancaDevice",
            "DROP TABLE IF EXISTS IncSrDevice", "DROP TABLE IF EXISTS CrDevice", "DROP TABLE IF EXISTS IncG4Device",
            "DROP TABLE IF EXISTS IncG41Device",

            /* table CraneDevice */
            "CREATE TABLE CraneDevice ( " //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null, "
                    + "versao text not null, "
                    + "macAdress text not null,"
                    + "senhaForcaOperacao text not null, "
                    + "senhaConfiguracao text not null, "
                    + "tempoLigadoHoras integer not null, "
                    + "tempoLigadoMinutos integer not null,"
                    + "tempoBypassHoras integer not null, "
                    + "tempoBypassMinutos integer not null," //
                    + "autoReset integer not null, "
                    + "entrada1 integer not null, "
                    + "entrada2 integer not null,"
                    + "spAlertaInclinacaoLateral integer not null, "
                    + "spBloqueioInclinacaoLateral integer not null,"
                    + "spAlertaInclinacaoLongitudinal integer not null, "
                    + "spBloqueioInclinacaoLongitudinal integer not null,"
                    + "tipoLeituraInclinacao integer not null, "
                    + "calInclinometroLt integer not null, "
                    + "calInclinometroLg integer not null," //
                    + "spMomento integer not null, "  //  Momento
                    + "momentoNominal integer not null, "
                    + "momentoNominalReduzido," //
                    + "correcaoMomento real not null, " //
                    + "parametroMcA integer not null, "
                    + "parametroMcB integer not null, "
                    + "parametroMcC integer not null,"
                    + "parametroMcH integer not null, "
                    + "parametroMcDCamisa integer not null, "
                    + "parametroMcDHaste integer not null,"
                    + "spAnguloLanca integer not null, "
                    + "tipoLeituraMomento integer not null,"
                    + "taraLanca,"
                    + "tipoModuloPatola integer not null, "
                    + "tipoAlarmePatola integer not null, "
                    + "spMaxPressaoPdd integer not null, "
                    + "spMaxPressaoPde integer not null, "
                    + "spMaxPressaoPtd integer not null,"
                    + "spMaxPressaPte integer not null, "
                    + "spMinPressaoPdd integer not null, "
                    + "spMinPressaoPde integer not null,"
                    + "spMinPressaoPtd integer not null, "
                    + "spMinPressaoPte integer not null, "
                    + "patolasDianteiras integer not null,"
                    + "spAlertaVento integer not null, "
                    + "spBloqueioVento integer not null, "
                    + "constanteVento real not null,"
                    + "balancaHabilitada integer not null, "
                    + "spBalanca integer not null,"
                    + "inverteLgLt integer not null, "
                    + "inverteSentidoLg integer not null, "
                    + "inverteSentidoLt integer not null,"
                    + "habilitaBloqueioModulos integer not null, "
                    + "tipoEntradaMonitorLanca integer not null,"
                    + "spAlarmeMomento integer not null);",

            /* table BalancaDevice */
            "CREATE TABLE BalancaDevice (" //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null,"
                    + "versao text not null, "
                    + "macAdress text not null);",

            /* table Evento */
            "CREATE TABLE Evento ( " //
                    + "_id integer primary key autoincrement, " //
                    + "hora integer not null, "
                    + "minuto integer not null,"
                    + "dia integer not null, "
                    + "mes integer not null, "
                    + "ano integer no null, "
                    + "tipo integer not null, "
                    + "valor integer not null, "
                    + "idDevice text not null, "
                    + "novo integer not null);",

            /* table IncSrDevice */
            "CREATE TABLE IncSrDevice ( " //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null," //
                    + "versao text not null, " //
                    + "macAdress text not null," //
                    + "spAlertaInclinacaoLateral integer not null, " //
                    + "spBloqueioInclinacaoLateral integer not null," //
                    + "spAlertaInclinacaoLongitudinal integer not null, " //
                    + "spBloqueioInclinacaoLongitudinal integer not null," +
                    "spTempoLambda integer not null);",

            /* table CrDevice */
            "CREATE TABLE CrDevice ( " //
                    + "_id integer primary key autoincrement, " //
                    + "nome text not null,"
                    + "versao text not null, "
                    + "macAdress text not null,"
                    + "endereco text not null);",

        /* table IncG4Device */
        "CREATE TABLE IncG4Device ( " //
        + "_id integer primary key autoincrement, " //
        + "nome text not null, " //
        + "versao text not null, " //
        + "macAdress text not null," //
        + "senhaForcaOperacao text not null, " //
        + "senhaConfiguracao text not null, " //
        + "tempoAutoDesliga integer not null," //
        + "autoReset integer not null, " //
        + "autoLiga integer not null," //
        + "spAlertaInclinacaoLateral integer not null, " //
        + "spBloqueioInclinacaoLateral integer not null," //
        + "spAlertaInclinacaoLongitudinal integer not null, " //
        + "spBloqueioInclinacaoLongitudinal integer not null);",

        /* table IncG41Device */
        "CREATE TABLE IncG41Device ( " //
        + "_id integer primary key autoincrement, " //
        + "nome text not null, " //
        + "versao text not null, " //
        + "macAdress text not null," //
        + "senhaForcaOperacao text not null, " //
        + "senhaConfiguracao text not null, " //
        + "tempoAutoDesliga integer not null," //
        + "autoReset integer not null, " //
        + "autoLiga integer not null," //
        + "spAlertaInclinacaoLateral integer not null, " //
        + "spBloqueioInclinacaoLateral integer not null," //
        + "spAlertaInclinacaoLongitudinal integer not null, " //
        + "spBloqueioInclinacaoLongitudinal integer not null," //
        + "tempoLigado text not null, " //
        + "tempoBypass text not null," //
        + "tipoLeituraInclinacao integer not null, " //
        + "inverteLgLt integer not null, " //
        + "inverteSentidoLg integer not null, " //
        + "inverteSentidoLt integer not null," //
        + "tempoForcaOperacao integer not null, " //
        + "tempoLambda integer not null," //
        + "habilitaEntradaPto integer not null, " //
        + "habilitaEntradaCaixaBaixa integer not null," //
        + "linguagem integer not null, " //
        + "brilhoLcd integer not null);",

    };

    /** Script para remoção do banco de dados */
    private static final String SCRIPT_DATABASE_DELETE[] = {
            "DROP TABLE IF EXISTS CraneDevice",
            "DROP TABLE IF EXISTS Evento",
            "DROP TABLE IF EXISTS BalancaDevice",
            "DROP TABLE IF EXISTS IncSrDevice",
            "DROP TABLE IF EXISTS CrDevice",
            "DROP TABLE IF EXISTS IncG4Device",
            "DROP TABLE IF EXISTS IncG41Device"};

    /**
     * The column arrays below are read by position. Index n of an array is the value put at n in
     * its preencheCv method and column n in its cursor reads, so inserting a name shifts every
     * later index. Each name must also exist in its table, since query uses the array as the
     * projection.
     */
    private static final String TAG = "BancoScript";

    /**
     * Array com os nomes de todas as colunas da tabela CraneDevice.
     */
    private static final String[] colunasCraneDevice = new String[]{"_id", "nome",
            "versao", "macAdress", "senhaForcaOperacao", "senhaConfiguracao", "tempoLigadoHoras",
            "tempoLigadoMinutos", "tempoBypassHoras", "tempoBypassMinutos", "autoReset",
            "entrada1", "entrada2", "spAlertaInclinacaoLateral", "spBloqueioInclinacaoLateral",
            "spAlertaInclinacaoLongitudinal", "spBloqueioInclinacaoLongitudinal", "tipoLeituraInclinacao",
            "calInclinometroLt", "calInclinometroLg", "spMomento",
            "momentoNominal", "momentoNominalReduzido", "correcaoMomento",
            "parametroMcA", "parametroMcB", "parametroMcC","parametroMcH",
            "parametroMcDcamisa","parametroMcDhaste","spAnguloLanca",
            "tipoLeituraMomento", "taraLanca", "tipoModuloPatola", "tipoAlarmePatola", "spMaxPressaoPdd",
            "spMaxPressaoPde", "spMaxPressaoPtd", "spMaxPressaPte", "spMinPressaoPdd", "spMinPressaoPde",
            "spMinPressaoPtd", "spMinPressaoPte", "patolasDianteiras", "spAlertaVento",
            "spBloqueioVento", "constanteVento", "balancaHabilitada", "spBalanca",
            "inverteLgLt","inverteSentidoLg","inverteSentidoLt", "habilitaBloqueioModulos",
            "tipoEntradaMonitorLanca", "spAlarmeMomento"};

    /**
     * Array com os nomes de todas as colunas da tabela BalancaDevice.
     */
    private static final String[] colunasBalancaDevice = new String[]{"_id", "nome", "versao",
            "macAdress"};

    /**
     * Array com os nomes de todas as colunas da tabela Evento.
     */
    private static final String[] colunasEvento = new String[]{"_id", "hora", "minuto", "dia", "mes",
            "ano", "tipo", "valor", "idDevice", "novo"};

    /**
     * Array com os nomes de todas as colunas da tabela IncSrDevice.
     */
    private static final String[] colunasIncSrDevice = new String[]{"_id", "nome", "versao",
            "macAdress", "spAlertaInclinacaoLateral", "spBloqueioInclinacaoLateral",
            "spAlertaInclinacaoLongitudinal", "spBloqueioInclinacaoLongitudinal", "spTempoLambda"};

    /**
     * Array com os nomes de todas as colunas da tabela CrDevice.
     */
    private static final String[] colunasCrDevice = new String[]{"_id", "nome", "versao",
            "macAdress", "endereco"};

    /**
     * Array com os nomes de todas as colunas da tabela IncG4Device.
     */
    private static final String[] colunasIncG4Device = new String[]{"_id", "nome", "versao",
            "macAdress", "senhaForcaOperacao", "senhaConfiguracao", "tempoAutoDesliga", "autoReset",
            "autoLiga", "spAlertaInclinacaoLateral", "spBloqueioInclinacaoLateral",
            "spAlertaInclinacaoLongitudinal", "spBloqueioInclinacaoLongitudinal"};

    /**
     * Array com os nomes de todas as colunas da tabela IncG41Device.
     */
    private static final String[] colunasIncG41Device = new String[]{"_id", "nome", "versao",
            "macAdress", "senhaForcaOperacao", "senhaConfiguracao", "tempoAutoDesliga", "autoReset",
            "autoLiga", "spAlertaInclinacaoLateral", "spBloqueioInclinacaoLateral",
            "spAlertaInclinacaoLongitudinal", "spBloqueioInclinacaoLongitudinal", "tempoLigado", "tempoBypass",
            "tipoLeituraInclinacao","inverteLgLt", "inverteSentidoLg","inverteSentidoLt",
            "tempoForcaOperacao","tempoLambda", "habilitaEntradaPto", "habilitaEntradaCaixaBaixa",
            "linguagem", "brilhoLcd"};




    /**
     * Instancia do objeto executor do script de banco de dados
     */
    private SQLiteHelper dbHelper;

    /**
     * Instancia do objeto responsável por atualizar o banco de dados
     */
    protected SQLiteDatabase db;

    /**
     * Construtor.
     */
    public BancoScript(Context context) {
        // The helper gets the create and delete scripts. SCRIPT_DATABASE_CREATE drops all seven
        // tables before recreating them, so running it over an existing database discards every
        // stored device and event. The database is opened here, so the methods can use db without
        // calling abrir first.
        this.dbHelper = new SQLiteHelper(context, SCRIPT_DATABASE_CREATE, SCRIPT_DATABASE_DELETE);
        this.db = this.dbHelper.getWritableDatabase();
    }

    /**
     * Reopens after fechar. The LorvaliaDevice-level methods call this when db is closed. The
     * per-table inserir methods do not, so they need an open db.
     */
    public void abrir() {
        this.db = this.dbHelper.getWritableDatabase();
    }

    /**
     * Both checks make repeated calls harmless. Afterwards, only the methods that test isOpen and
     * call abrir reopen the database.
     */
    public void fechar() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
        }

        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }

    public boolean inserirLorvaliaDevice(LorvaliaDevice lorvaliaDevice) {
        if (lorvaliaDevice == null) {
            return false;
        }

        if (!this.db.isOpen()) {
            this.abrir();
        }

        // An object already of the tipo's class is inserted as it is, with all its settings, and
        // gets the generated id. Any other object has only id, nome, versao and MAC carried into a
        // new subclass object, whose constructor sets every other column. A null left in a not
        // null column makes the insert return -1, so this method returns false.
        long id = lorvaliaDevice.getId();
        String nome = lorvaliaDevice.getNome();
        int versao = lorvaliaDevice.getVersao();
        String macAddress = lorvaliaDevice.getMacAddress();
        int tipo = lorvaliaDevice.getTipo();

        // tipo do dispositivo
        switch (tipo) {
            case LorvaliaDevice.TIPO_CRANE:
                return inserirCraneDevice(lorvaliaDevice instanceof CraneDevice ? (CraneDevice) lorvaliaDevice : new CraneDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_BALANCA:
                return inserirBalancaDevice(lorvaliaDevice instanceof BalancaDevice ? (BalancaDevice) lorvaliaDevice : new BalancaDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                return inserirInclinometroSrDevice(lorvaliaDevice instanceof IncSrDevice ? (IncSrDevice) lorvaliaDevice : new IncSrDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_CR:
                return inserirCrDevice(lorvaliaDevice instanceof CRDevice ? (CRDevice) lorvaliaDevice : new CRDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCG4:
                return inserirIncG4Device(lorvaliaDevice instanceof IncG4Device ? (IncG4Device) lorvaliaDevice : new IncG4Device(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCG41:
                return inserirIncG41Device(lorvaliaDevice instanceof IncG41Device ? (IncG41Device) lorvaliaDevice : new IncG41Device(id, nome, versao, macAddress));
        }

        return false;
    }

    public boolean atualizarLorvaliaDevice(LorvaliaDevice lorvaliaDevice) {
        if (lorvaliaDevice == null) {
            return false;
        }

        if (!this.db.isOpen()) {
            this.abrir();
        }

        // Casts the caller's object instead of rebuilding it, so its runtime class must match
        // tipo. A tipo 1 object that is not a CraneDevice throws ClassCastException. An unknown
        // tipo returns false without touching the database.
        int tipo = lorvaliaDevice.getTipo();

        switch (tipo) {
            case LorvaliaDevice.TIPO_CRANE:
                return atualizarCraneDevice((CraneDevice) lorvaliaDevice);

            case LorvaliaDevice.TIPO_BALANCA:
                return atualizarBalancaDevice((BalancaDevice) lorvaliaDevice);

            case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                return atualizarInclinometroSrDevice((IncSrDevice) lorvaliaDevice);

            case LorvaliaDevice.TIPO_CR:
                return atualizarCrDevice((CRDevice) lorvaliaDevice);

            case LorvaliaDevice.TIPO_INCG4:
                return atualizarIncG4Device((IncG4Device) lorvaliaDevice);

            case LorvaliaDevice.TIPO_INCG41:
                return atualizarIncG41Device((IncG41Device) lorvaliaDevice);
        }

        return false;
    }

    /**
     * The deletar methods match on id alone; nome, versao and MAC are copied but not used in their
     * where clauses.
     */
    public boolean excluirLorvaliaDevice(LorvaliaDevice lorvaliaDevice) {
        if (lorvaliaDevice == null) {
            return false;
        }

        if (!this.db.isOpen()) {
            this.abrir();
        }

        long id = lorvaliaDevice.getId();
        String nome = lorvaliaDevice.getNome();
        int versao = lorvaliaDevice.getVersao();
        String macAddress = lorvaliaDevice.getMacAddress();
        // Events are removed first, keyed by MAC. They are removed even when tipo matches no case
        // below and the method returns false.
        this.deletarEvento(lorvaliaDevice);
        int tipo = lorvaliaDevice.getTipo();

        switch (tipo) {
            case LorvaliaDevice.TIPO_CRANE:
                return deletarCraneDevice(new CraneDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_BALANCA:
                return deletarBalancaDevice(new BalancaDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCLINOMETRO_SR:
                return deletarInclinometroSrDevice(new IncSrDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_CR:
                return deletarCrDevice(new CRDevice(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCG4:
                return deletarIncG4Device(new IncG4Device(id, nome, versao, macAddress));

            case LorvaliaDevice.TIPO_INCG41:
                return deletarIncG41Device(new IncG41Device(id, nome, versao, macAddress));
        }

        return false;
    }

    /**
     * Results come grouped by table in this order, each group sorted by nome on its own, so the
     * whole list is not sorted by nome.
     */
    public List<LorvaliaDevice> buscarLorvaliaDevices() {
        if (!this.db.isOpen()) {
            this.abrir();
        }

        List<LorvaliaDevice> lorvaliaDevices = new ArrayList<>();
        lorvaliaDevices.addAll(this.buscarCraneDevices());
        lorvaliaDevices.addAll(this.buscarInclinometroSrDevices());
        lorvaliaDevices.addAll(this.buscarBalancaDevices());
        lorvaliaDevices.addAll(this.buscarCrDevices());
        lorvaliaDevices.addAll(this.buscarIncG4Devices());
        lorvaliaDevices.addAll(this.buscarIncG41Devices());

        return lorvaliaDevices;
    }

    /**
     * insere os dados no contentValues
     * 
     * @param craneDevice objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvCraneDevice(CraneDevice craneDevice) {
        // Each index here must match the position in colunasCraneDevice. Index 0, _id, is left
        // out, so insert lets SQLite assign it and update never rewrites it.
        ContentValues cv = new ContentValues();
        // preenche o cv com os dados
        cv.put(BancoScript.colunasCraneDevice[1], craneDevice.getNome());
        cv.put(BancoScript.colunasCraneDevice[2], craneDevice.getVersao());
        cv.put(BancoScript.colunasCraneDevice[3], craneDevice.getMacAddress());
        cv.put(BancoScript.colunasCraneDevice[4], craneDevice.getSenhaForcaOperacao());
        cv.put(BancoScript.colunasCraneDevice[5], craneDevice.getSenhaConfiguracao());
        cv.put(BancoScript.colunasCraneDevice[6], craneDevice.getTempoLigadoHoras());
        cv.put(BancoScript.colunasCraneDevice[7], craneDevice.getTempoLigadoMinutos());
        cv.put(BancoScript.colunasCraneDevice[8], craneDevice.getTempoBypassHoras());
        cv.put(BancoScript.colunasCraneDevice[9], craneDevice.getTempoBypassMinutos());
        cv.put(BancoScript.colunasCraneDevice[10], craneDevice.isAutoReset());
        cv.put(BancoScript.colunasCraneDevice[11], craneDevice.getEntrada1());
        cv.put(BancoScript.colunasCraneDevice[12], craneDevice.getEntrada2());
        cv.put(BancoScript.colunasCraneDevice[13], craneDevice.getSpAlertaInclinacaoLateral());
        cv.put(BancoScript.colunasCraneDevice[14], craneDevice.getSpBloqueioInclinacaoLateral());
        cv.put(BancoScript.colunasCraneDevice[15], craneDevice.getSpAlertaInclinacaoLongitudinal());
        cv.put(BancoScript.colunasCraneDevice[16], craneDevice.getSpBloqueioInclinacaoLongitudinal());
        cv.put(BancoScript.colunasCraneDevice[17], craneDevice.getTipoLeituraInclinacao());
        cv.put(BancoScript.colunasCraneDevice[18], craneDevice.getCalInclinometroLt());
        cv.put(BancoScript.colunasCraneDevice[19], craneDevice.getCalInclinometroLg());
        cv.put(BancoScript.colunasCraneDevice[20], craneDevice.getSpMomento());
        cv.put(BancoScript.colunasCraneDevice[21], craneDevice.getMomentoNominal());
        // momentoNominalReduzido and taraLanca are declared with no type and no not null. Unlike
        // their neighbours, a null from the model is stored instead of failing the insert.
        cv.put(BancoScript.colunasCraneDevice[22], craneDevice.getMomentoNominalReduzido());
        cv.put(BancoScript.colunasCraneDevice[23], craneDevice.getCorrecaoMomento());
        cv.put(BancoScript.colunasCraneDevice[24], craneDevice.getParametroMcA());
        cv.put(BancoScript.colunasCraneDevice[25], craneDevice.getParametroMcB());
        cv.put(BancoScript.colunasCraneDevice[26], craneDevice.getParametroMcC());
        cv.put(BancoScript.colunasCraneDevice[27], craneDevice.getParametroMcH());
        // The column array spells parametroMcDcamisa and parametroMcDhaste in lower case. SQLite
        // matches column names case-insensitively, so these still hit parametroMcDCamisa and
        // parametroMcDHaste.
        cv.put(BancoScript.colunasCraneDevice[28], craneDevice.getParametroMcDCamisa());
        cv.put(BancoScript.colunasCraneDevice[29], craneDevice.getParametroMcDHaste());
        cv.put(BancoScript.colunasCraneDevice[30], craneDevice.getSpAnguloLanca());
        cv.put(BancoScript.colunasCraneDevice[31], craneDevice.getTipoLeituraMomento());
        cv.put(BancoScript.colunasCraneDevice[32], craneDevice.getTaraLanca());
        cv.put(BancoScript.colunasCraneDevice[33], craneDevice.getTipoModuloPatola());
        cv.put(BancoScript.colunasCraneDevice[34], craneDevice.getTipoAlarmePatola());
        cv.put(BancoScript.colunasCraneDevice[35], craneDevice.getSpMaxPressaoPdd());
        cv.put(BancoScript.colunasCraneDevice[36], craneDevice.getSpMaxPressaoPde());
        cv.put(BancoScript.colunasCraneDevice[37], craneDevice.getSpMaxPressaoPtd());
        // The column is spelled spMaxPressaPte in both the table and the array. A rename has to
        // change both, plus the ALTER and create scripts.
        cv.put(BancoScript.colunasCraneDevice[38], craneDevice.getSpMaxPressaoPte());
        cv.put(BancoScript.colunasCraneDevice[39], craneDevice.getSpMinPressaoPdd());
        cv.put(BancoScript.colunasCraneDevice[40], craneDevice.getSpMinPressaoPde());
        cv.put(BancoScript.colunasCraneDevice[41], craneDevice.getSpMinPressaoPtd());
        cv.put(BancoScript.colunasCraneDevice[42], craneDevice.getSpMinPressaoPte());
        cv.put(BancoScript.colunasCraneDevice[43], craneDevice.isPatolasDianteiras());
        cv.put(BancoScript.colunasCraneDevice[44], craneDevice.getSpAlertaVento());
        cv.put(BancoScript.colunasCraneDevice[45], craneDevice.getSpBloqueioVento());
        cv.put(BancoScript.colunasCraneDevice[46], craneDevice.getConstanteVento());
        cv.put(BancoScript.colunasCraneDevice[47], craneDevice.isBalancaHabilitada());
        cv.put(BancoScript.colunasCraneDevice[48], craneDevice.getSpBalanca());
        cv.put(BancoScript.colunasCraneDevice[49], craneDevice.isInverteLgLt());
        cv.put(BancoScript.colunasCraneDevice[50], craneDevice.isInverteSentidoLg());
        cv.put(BancoScript.colunasCraneDevice[51], craneDevice.isInverteSentidoLt());
        cv.put(BancoScript.colunasCraneDevice[52], craneDevice.getHabilitaBloqueioModulos());
        cv.put(BancoScript.colunasCraneDevice[53], craneDevice.getTipoEntradaMonitorLanca());
        cv.put(BancoScript.colunasCraneDevice[54], craneDevice.getSpAlarmeMomento());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo craneDevice no banco.
     *
     * @param craneDevice Dados do craneDevice a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirCraneDevice(CraneDevice craneDevice) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvCraneDevice(craneDevice);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("CraneDevice", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir craneDevice: " + craneDevice.toString());
            return false;
        }
        // Writes the generated id back, so later atualizar and deletar calls with this object
        // target the new row.
        craneDevice.setId(id);
        Log.d(TAG, "Inserindo no banco o craneDevice: " + craneDevice.toString());


        return true;
    }

    /**
     * Este método atualiza um craneDevice no banco de dados
     *
     * @param craneDevice Dados do craneDevice a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarCraneDevice(CraneDevice craneDevice) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvCraneDevice(craneDevice);
        // update returns the number of changed rows and never -1. So this returns true whenever db
        // was open, even when no row has this _id. False only means the database was closed.
        // Unlike insert, a constraint violation is thrown by update rather than reported here.
        int i = -1;

        // Atualiza o craneDevice no banco
        if (this.db.isOpen()) {
            i = this.db.update("CraneDevice", cv, "_id = " + craneDevice.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um craneDevice do banco de dados
     *
     * @param craneDevice Dados do craneDevice a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarCraneDevice(CraneDevice craneDevice) {
        // delete likewise counts 0 removed rows as success. False only means db was closed.
        int i = -1;

        // Exclui o craneDevice do banco
        if (this.db.isOpen()) {
            i = this.db.delete("CraneDevice", "_id = " + craneDevice.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os CraneDevice cadastrados no banco de dados.
     *
     * @return lista de CraneDevice.
     */
    public List<CraneDevice> buscarCraneDevices() {
        List<CraneDevice> list = new ArrayList<>();

        // Returns an empty list when db is closed. The other buscar methods query without this
        // check, so they need an open db. buscarLorvaliaDevices reopens it before calling them.
        if (this.db.isOpen()) {
            // obtem a lista de CraneDevice
            Cursor c = this.db.query("CraneDevice", BancoScript.colunasCraneDevice, null, null, null, null,
                    "nome ASC");

            // The do-while reads a row before it tests moveToNext. This count check keeps an empty
            // cursor from being read, which would throw CursorIndexOutOfBoundsException.
            if (c.getCount() > 0) {
                // move o cursor para o primeiro item
                c.moveToFirst();

                do {
                    CraneDevice craneDevice = new CraneDevice();
                    craneDevice.setId(c.getLong(0));
                    craneDevice.setNome(c.getString(1));
                    craneDevice.setVersao(c.getInt(2));
                    craneDevice.setMacAddress(c.getString(3));
                    craneDevice.setSenhaForcaOperacao(c.getString(4));
                    craneDevice.setSenhaConfiguracao(c.getString(5));
                    craneDevice.setTempoLigadoHoras(c.getLong(6));
                    craneDevice.setTempoLigadoMinutos(c.getInt(7));
                    craneDevice.setTempoBypassHoras(c.getLong(8));
                    craneDevice.setTempoBypassMinutos(c.getInt(9));
                    // ContentValues binds Boolean values as 1 or 0. Any other stored value,
                    // including NULL read as 0, maps to false.
                    if (c.getInt(10) == 1) {
                        craneDevice.setAutoReset(true);
                    } else {
                        craneDevice.setAutoReset(false);
                    }
                    craneDevice.setEntrada1(c.getInt(11));
                    craneDevice.setEntrada2(c.getInt(12));
                    craneDevice.setSpAlertaInclinacaoLateral(c.getInt(13));
                    craneDevice.setSpBloqueioInclinacaoLateral(c.getInt(14));
                    craneDevice.setSpAlertaInclinacaoLongitudinal(c.getInt(15));
                    craneDevice.setSpBloqueioInclinacaoLongitudinal(c.getInt(16));
                    craneDevice.setTipoLeituraInclinacao(c.getInt(17));
                    craneDevice.setCalInclinometroLt(c.getInt(18));
                    craneDevice.setCalInclinometroLg(c.getInt(19));
                    craneDevice.setSpMomento(c.getInt(20));
                    craneDevice.setMomentoNominal(c.getLong(21));
                    // This column has no declared type, so getLong converts whatever was stored
                    // and reads NULL as 0.
                    craneDevice.setMomentoNominalReduzido(c.getLong(22));
                    craneDevice.setCorrecaoMomento(c.getFloat(23));
                    craneDevice.setParametroMcA(c.getLong(24));
                    craneDevice.setParametroMcB(c.getLong(25));
                    craneDevice.setParametroMcC(c.getLong(26));
                    craneDevice.setParametroMcH(c.getLong(27));
                    craneDevice.setParametroMcDCamisa(c.getLong(28));
                    craneDevice.setParametroMcDHaste(c.getLong(29));
                    craneDevice.setSpAnguloLanca(c.getInt(30));
                    craneDevice.setTipoLeituraMomento(c.getInt(31));
                    craneDevice.setTaraLanca(c.getInt(32));
                    craneDevice.setTipoModuloPatola(c.getInt(33));
                    craneDevice.setTipoAlarmePatola(c.getInt(34));
                    craneDevice.setSpMaxPressaoPdd(c.getInt(35));
                    craneDevice.setSpMaxPressaoPde(c.getInt(36));
                    craneDevice.setSpMaxPressaoPtd(c.getInt(37));
                    craneDevice.setSpMaxPressaoPte(c.getInt(38));
                    craneDevice.setSpMinPressaoPdd(c.getInt(39));
                    craneDevice.setSpMinPressaoPde(c.getInt(40));
                    craneDevice.setSpMinPressaoPtd(c.getInt(41));
                    craneDevice.setSpMinPressaoPte(c.getInt(42));
                    if (c.getInt(43) == 1) {
                        craneDevice.setPatolasDianteiras(true);
                    } else {
                        craneDevice.setPatolasDianteiras(false);
                    }
                    // getShort narrows the stored integer, so values outside the short range wrap;
                    // 40000 reads as -25536.
                    craneDevice.setSpAlertaVento(c.getShort(44));
                    craneDevice.setSpBloqueioVento(c.getShort(45));
                    craneDevice.setConstanteVento(c.getFloat(46));
                    if (c.getInt(47) == 1) {
                        craneDevice.setBalancaHabilitada(true);
                    } else {
                        craneDevice.setBalancaHabilitada(false);
                    }
                    craneDevice.setSpBalanca(c.getInt(48));
                    if (c.getInt(49) == 1) {
                        craneDevice.setInverteLgLt(true);
                    } else {
                        craneDevice.setInverteLgLt(false);
                    }
                    if (c.getInt(50) == 1) {
                        craneDevice.setInverteSentidoLg(true);
                    } else {
                        craneDevice.setInverteSentidoLg(false);
                    }
                    if (c.getInt(51) == 1) {
                        craneDevice.setInverteSentidoLt(true);
                    } else {
                        craneDevice.setInverteSentidoLt(false);
                    }
                    // Rows that existed before SCRIPT_DATABASE_UPDATE_3 carry its defaults: 255
                    // for this column and 1 for tipoEntradaMonitorLanca.
                    craneDevice.setHabilitaBloqueioModulos(TypesUtil.intToByte(c.getInt(52)));
                    craneDevice.setTipoEntradaMonitorLanca(TypesUtil.intToByte(c.getInt(53)));
                    craneDevice.setSpAlarmeMomento(c.getInt(54));

                    list.add(craneDevice);

                    // move o cursor para o próximo item
                    // e retorna seu estado
                } while (c.moveToNext()); // enquanto tem itens no cursor
            }

            // fecha o cursor
            c.close();
        }

        return list;
    }

    /**
     * insere os dados no contentValues
     *
     * @param inclinometroSrDevice objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvInclinometroSrDevice(IncSrDevice inclinometroSrDevice) {
        ContentValues cv = new ContentValues();

        // preenche o cv com os dados
        cv.put(BancoScript.colunasIncSrDevice[1], inclinometroSrDevice.getNome());
        cv.put(BancoScript.colunasIncSrDevice[2], inclinometroSrDevice.getVersao());
        cv.put(BancoScript.colunasIncSrDevice[3], inclinometroSrDevice.getMacAddress());
        cv.put(BancoScript.colunasIncSrDevice[4], inclinometroSrDevice.getSpAlertaInclinacaoLateral());
        cv.put(BancoScript.colunasIncSrDevice[5],
                inclinometroSrDevice.getSpBloqueioInclinacaoLateral());
        cv.put(BancoScript.colunasIncSrDevice[6],
                inclinometroSrDevice.getSpAlertaInclinacaoLongitudinal());
        cv.put(BancoScript.colunasIncSrDevice[7],
                inclinometroSrDevice.getSpBloqueioInclinacaoLongitudinal());
        cv.put(BancoScript.colunasIncSrDevice[8], inclinometroSrDevice.getSpTempoLambda());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo incSrDevice no banco.
     *
     * @param inclinometroSrDevice Dados do incSrDevice a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirInclinometroSrDevice(IncSrDevice inclinometroSrDevice) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvInclinometroSrDevice(inclinometroSrDevice);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("IncSrDevice", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir incSrDevice: " + inclinometroSrDevice.toString());
            return false;
        }
        inclinometroSrDevice.setId(id);
        Log.d(TAG, "Inserindo no banco o incSrDevice: " + inclinometroSrDevice.toString());


        return true;
    }

    /**
     * Este método atualiza um incSrDevice no banco de dados
     *
     * @param inclinometroSrDevice Dados do incSrDevice a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarInclinometroSrDevice(IncSrDevice inclinometroSrDevice) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvInclinometroSrDevice(inclinometroSrDevice);
        int i = -1;

        // Atualiza o incSrDevice no banco
        if (this.db.isOpen()) {
            // true whenever db is open, even with no matching _id; false only when closed.
            i = this.db.update("IncSrDevice", cv, "_id = " + inclinometroSrDevice.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um incSrDevice do banco de dados
     *
     * @param inclinometroSrDevice Dados do incSrDevice a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarInclinometroSrDevice(IncSrDevice inclinometroSrDevice) {
        int i = -1;

        // Exclui o incSrDevice do banco
        if (this.db.isOpen()) {
            i = this.db.delete("IncSrDevice", "_id = " + inclinometroSrDevice.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os IncSrDevice cadastrados no banco de dados.
     *
     * @return lista de IncSrDevice.
     */
    public List<IncSrDevice> buscarInclinometroSrDevices() {
        // No isOpen check here, so a closed db makes the query throw IllegalStateException.
        // buscarLorvaliaDevices calls abrir first.
        List<IncSrDevice> list = new ArrayList<>();

        // obtem a lista de IncSrDevice
        Cursor c = this.db.query("IncSrDevice", BancoScript.colunasIncSrDevice, null, null, null, null,
                "nome ASC");

        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            do {
                IncSrDevice incSrDevice = new IncSrDevice();

                incSrDevice.setId(c.getLong(0));
                incSrDevice.setNome(c.getString(1));
                incSrDevice.setVersao(c.getInt(2));
                incSrDevice.setMacAddress(c.getString(3));
                incSrDevice.setSpAlertaInclinacaoLateral(c.getInt(4));
                incSrDevice.setSpBloqueioInclinacaoLateral(c.getInt(5));
                incSrDevice.setSpAlertaInclinacaoLongitudinal(c.getInt(6));
                incSrDevice.setSpBloqueioInclinacaoLongitudinal(c.getInt(7));
                incSrDevice.setSpTempoLambda(c.getInt(8));

                list.add(incSrDevice);
                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();

        return list;
    }

    /**
     * insere os dados no contentValues
     *
     * @param incG41Device objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvIncG41Device(IncG41Device incG41Device) {
        ContentValues cv = new ContentValues();

        // preenche o cv com os dados
        cv.put(BancoScript.colunasIncG41Device[1], incG41Device.getNome());
        cv.put(BancoScript.colunasIncG41Device[2], incG41Device.getVersao());
        cv.put(BancoScript.colunasIncG41Device[3], incG41Device.getMacAddress());
        cv.put(BancoScript.colunasIncG41Device[4], incG41Device.getSenhaForcaOperacao());
        cv.put(BancoScript.colunasIncG41Device[5], incG41Device.getSenhaConfiguracao());
        cv.put(BancoScript.colunasIncG41Device[6], incG41Device.getTempoAutoDesliga());
        cv.put(BancoScript.colunasIncG41Device[7], incG41Device.isAutoReset());
        cv.put(BancoScript.colunasIncG41Device[8], incG41Device.isAutoLiga());
        cv.put(BancoScript.colunasIncG41Device[9], incG41Device.getSpAlertaInclinacaoLateral());
        cv.put(BancoScript.colunasIncG41Device[10], incG41Device.getSpBloqueioInclinacaoLateral());
        cv.put(BancoScript.colunasIncG41Device[11], incG41Device.getSpAlertaInclinacaoLongitudinal());
        cv.put(BancoScript.colunasIncG41Device[12], incG41Device.getSpBloqueioInclinacaoLongitudinal());
        cv.put(BancoScript.colunasIncG41Device[13], incG41Device.getTempoLigado());
        cv.put(BancoScript.colunasIncG41Device[14], incG41Device.getTempoBypass());
        cv.put(BancoScript.colunasIncG41Device[15], incG41Device.getTipoLeituraInclinacao());
        cv.put(BancoScript.colunasIncG41Device[16], incG41Device.isInverteLgLt());
        cv.put(BancoScript.colunasIncG41Device[17], incG41Device.isInverteSentidoLg());
        cv.put(BancoScript.colunasIncG41Device[18], incG41Device.isInverteSentidoLt());
        cv.put(BancoScript.colunasIncG41Device[19], incG41Device.getTempoForcaOperacao());
        cv.put(BancoScript.colunasIncG41Device[20], incG41Device.getTempoLambda());
        cv.put(BancoScript.colunasIncG41Device[21], incG41Device.isHabilitaEntradaPto());
        cv.put(BancoScript.colunasIncG41Device[22], incG41Device.isHabilitaEntradaCaixaBaixa());
        cv.put(BancoScript.colunasIncG41Device[23], incG41Device.getLinguagem());
        cv.put(BancoScript.colunasIncG41Device[24], incG41Device.getBrilhoLcd());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo incG41Device no banco.
     *
     * @param incG41Device Dados do incG41Device a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirIncG41Device(IncG41Device incG41Device) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvIncG41Device(incG41Device);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("IncG41Device", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir incG41Device: " + incG41Device.toString());
            return false;
        }
        incG41Device.setId(id);
        Log.d(TAG, "Inserindo no banco o incG41Device: " + incG41Device.toString());

        return true;
    }

    /**
     * Este método atualiza um incG41Device no banco de dados
     *
     * @param incG41Device Dados do incG41Device a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarIncG41Device(IncG41Device incG41Device) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvIncG41Device(incG41Device);
        int i = -1;

        // Atualiza o incG41Device no banco
        if (this.db.isOpen()) {
            // true whenever db is open, even with no matching _id; false only when closed.
            i = this.db.update("IncG41Device", cv, "_id = " + incG41Device.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um incG41Device do banco de dados
     *
     * @param incG41Device Dados do incG41Device a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarIncG41Device(IncG41Device incG41Device) {
        int i = -1;

        // Exclui o incG41Device do banco
        if (this.db.isOpen()) {
            i = this.db.delete("IncG41Device", "_id = " + incG41Device.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os IncG41Device cadastrados no banco de dados.
     *
     * @return lista de IncG41Device.
     */
    public List<IncG41Device> buscarIncG41Devices() {
        // obtem a lista de IncG41Device
        Cursor c = this.db.query("IncG41Device", BancoScript.colunasIncG41Device, null, null, null,
                null, "nome ASC");

        List<IncG41Device> list = new ArrayList<>();

        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            do {
                IncG41Device incG41Device = new IncG41Device();

                incG41Device.setId(c.getLong(0));
                incG41Device.setVersao(c.getInt(2));
                incG41Device.setNome(c.getString(1));
                incG41Device.setMacAddress(c.getString(3));
                incG41Device.setSenhaForcaOperacao(c.getString(4));
                incG41Device.setSenhaConfiguracao(c.getString(5));
                incG41Device.setTempoAutoDesliga(c.getInt(6));
                if (c.getInt(7) == 1) {
                    incG41Device.setAutoReset(true);
                } else {
                    incG41Device.setAutoReset(false);
                }
                if (c.getInt(8) == 1) {
                    incG41Device.setAutoLiga(true);
                } else {
                    incG41Device.setAutoLiga(false);
                }
                incG41Device.setSpAlertaInclinacaoLateral(c.getInt(9));
                incG41Device.setSpBloqueioInclinacaoLateral(c.getInt(10));
                incG41Device.setSpAlertaInclinacaoLongitudinal(c.getInt(11));
                incG41Device.setSpBloqueioInclinacaoLongitudinal(c.getInt(12));
                // tempoLigado and tempoBypass are text columns and stay strings both ways, unlike
                // the separate hour and minute integers of CraneDevice.
                incG41Device.setTempoLigado(c.getString(13));
                incG41Device.setTempoBypass(c.getString(14));
                incG41Device.setTipoLeituraInclinacao(c.getInt(15));
                if (c.getInt(16) == 1) {
                    incG41Device.setInverteLgLt(true);
                } else {
                    incG41Device.setInverteLgLt(false);
                }
                if (c.getInt(17) == 1) {
                    incG41Device.setInverteSentidoLg(true);
                } else {
                    incG41Device.setInverteSentidoLg(false);
                }
                if (c.getInt(18) == 1) {
                    incG41Device.setInverteSentidoLt(true);
                } else {
                    incG41Device.setInverteSentidoLt(false);
                }
                incG41Device.setTempoForcaOperacao(c.getInt(19));
                incG41Device.setTempoLambda(c.getInt(20));
                if (c.getInt(21) == 1) {
                    incG41Device.setHabilitaEntradaPto(true);
                } else {
                    incG41Device.setHabilitaEntradaPto(false);
                }
                if (c.getInt(22) == 1) {
                    incG41Device.setHabilitaEntradaCaixaBaixa(true);
                } else {
                    incG41Device.setHabilitaEntradaCaixaBaixa(false);
                }
                incG41Device.setLinguagem(c.getInt(23));
                incG41Device.setBrilhoLcd(c.getInt(24));

                list.add(incG41Device);

                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();

        return list;
    }

    /**
     * insere os dados no contentValues
     *
     * @param incG4Device objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvIncG4Device(IncG4Device incG4Device) {
        ContentValues cv = new ContentValues();

        // preenche o cv com os dados
        cv.put(BancoScript.colunasIncG4Device[1], incG4Device.getNome());
        cv.put(BancoScript.colunasIncG4Device[2], incG4Device.getVersao());
        cv.put(BancoScript.colunasIncG4Device[3], incG4Device.getMacAddress());
        // The password is written into a text column. SQLite's text affinity stores an int 1234 as
        // '1234', which buscarIncG4Devices turns back into 1234 with Integer.parseInt.
        cv.put(BancoScript.colunasIncG4Device[4], incG4Device.getSenhaForcaOperacao());
        cv.put(BancoScript.colunasIncG4Device[5], incG4Device.getSenhaConfiguracao());
        cv.put(BancoScript.colunasIncG4Device[6], incG4Device.getTempoAutoDesliga());
        cv.put(BancoScript.colunasIncG4Device[7], incG4Device.isAutoReset());
        cv.put(BancoScript.colunasIncG4Device[8], incG4Device.isAutoLiga());
        cv.put(BancoScript.colunasIncG4Device[9], incG4Device.getSpAlertaInclinacaoLateral());
        cv.put(BancoScript.colunasIncG4Device[10], incG4Device.getSpBloqueioInclinacaoLateral());
        cv.put(BancoScript.colunasIncG4Device[11], incG4Device.getSpAlertaInclinacaoLongitudinal());
        cv.put(BancoScript.colunasIncG4Device[12], incG4Device.getSpBloqueioInclinacaoLongitudinal());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo incG4Device no banco.
     *
     * @param incG4Device Dados do incG4Device a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirIncG4Device(IncG4Device incG4Device) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvIncG4Device(incG4Device);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("IncG4Device", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir incG4Device: " + incG4Device.toString());
            return false;
        }
        incG4Device.setId(id);
        Log.d(TAG, "Inserindo no banco o incG4Device: " + incG4Device.toString());

        return true;
    }

    /**
     * Este método atualiza um incG4Device no banco de dados
     *
     * @param incG4Device Dados do incG4Device a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarIncG4Device(IncG4Device incG4Device) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvIncG4Device(incG4Device);
        int i = -1;

        // Atualiza o incG4Device no banco
        if (this.db.isOpen()) {
            // true whenever db is open, even with no matching _id; false only when closed.
            i = this.db.update("IncG4Device", cv, "_id = " + incG4Device.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um incG4Device do banco de dados
     *
     * @param incG4Device Dados do incG4Device a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarIncG4Device(IncG4Device incG4Device) {
        int i = -1;

        // Exclui o incG4Device do banco
        if (this.db.isOpen()) {
            i = this.db.delete("IncG4Device", "_id = " + incG4Device.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os IncG4Device cadastrados no banco de dados.
     *
     * @return lista de IncG4Device.
     */
    public List<IncG4Device> buscarIncG4Devices() {
        List<IncG4Device> list = new ArrayList<>();

        // obtem a lista de IncG4Device
        Cursor c = this.db.query("IncG4Device", BancoScript.colunasIncG4Device, null, null, null, null,
                "nome ASC");

        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            do {
                IncG4Device incG4Device = new IncG4Device();

                incG4Device.setId(c.getLong(0));
                incG4Device.setVersao(c.getInt(2));
                incG4Device.setNome(c.getString(1));
                incG4Device.setMacAddress(c.getString(3));
                // The senhas sit in text columns, but this model takes ints, so the text is parsed
                // back. A stored '1234' becomes 1234. Empty or non-numeric text throws
                // NumberFormatException out of this method, and no list is returned.
                incG4Device.setSenhaForcaOperacao(Integer.parseInt(c.getString(4)));
                incG4Device.setSenhaConfiguracao(Integer.parseInt(c.getString(5)));
                incG4Device.setTempoAutoDesliga(c.getInt(6));
                if (c.getInt(7) == 1) {
                    incG4Device.setAutoReset(true);
                } else {
                    incG4Device.setAutoReset(false);
                }
                if (c.getInt(8) == 1) {
                    incG4Device.setAutoLiga(true);
                } else {
                    incG4Device.setAutoLiga(false);
                }
                incG4Device.setSpAlertaInclinacaoLateral(c.getInt(9));
                incG4Device.setSpBloqueioInclinacaoLateral(c.getInt(10));
                incG4Device.setSpAlertaInclinacaoLongitudinal(c.getInt(11));
                incG4Device.setSpBloqueioInclinacaoLongitudinal(c.getInt(12));

                list.add(incG4Device);

                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();

        return list;
    }

    /**
     * insere os dados no contentValues
     *
     * @param balancaDevice objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvBalancaDevice(BalancaDevice balancaDevice) {
        ContentValues cv = new ContentValues();

        // preenche o cv com os dados
        cv.put(BancoScript.colunasBalancaDevice[1], balancaDevice.getNome());
        cv.put(BancoScript.colunasBalancaDevice[2], balancaDevice.getVersao());
        cv.put(BancoScript.colunasBalancaDevice[3], balancaDevice.getMacAddress());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo balancaDevice no banco.
     *
     * @param balancaDevice Dados do balancaDevice a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirBalancaDevice(BalancaDevice balancaDevice) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvBalancaDevice(balancaDevice);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("BalancaDevice", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir balancaDevice: " + balancaDevice.toString());
            return false;
        }
        balancaDevice.setId(id);
        Log.d(TAG, "Inserindo no banco o balancaDevice: " + balancaDevice.toString());

        return true;
    }

    /**
     * Este método atualiza um balancaDevice no banco de dados
     *
     * @param balancaDevice Dados do balancaDevice a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarBalancaDevice(BalancaDevice balancaDevice) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvBalancaDevice(balancaDevice);
        int i = -1;

        // Atualiza o balancaDevice no banco
        if (this.db.isOpen()) {
            // true whenever db is open, even with no matching _id; false only when closed.
            i = this.db.update("BalancaDevice", cv, "_id = " + balancaDevice.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um balancaDevice do banco de dados
     *
     * @param balancaDevice Dados do balancaDevice a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarBalancaDevice(BalancaDevice balancaDevice) {
        int i = -1;

        // Exclui o balancaDevice do banco
        if (this.db.isOpen()) {
            i = this.db.delete("BalancaDevice", "_id = " + balancaDevice.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os BalancaDevice cadastrados no banco de dados.
     *
     * @return lista de BalancaDevice.
     */
    public List<BalancaDevice> buscarBalancaDevices() {
        List<BalancaDevice> list = new ArrayList<>();

        // obtem a lista de BalancaDevice
        Cursor c = this.db.query("BalancaDevice", BancoScript.colunasBalancaDevice, null, null, null,
                null, "nome ASC");

        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            do {
                BalancaDevice balancaDevice = new BalancaDevice();

                balancaDevice.setId(c.getLong(0));
                balancaDevice.setNome(c.getString(1));
                balancaDevice.setVersao(c.getInt(2));
                balancaDevice.setMacAddress(c.getString(3));

                list.add(balancaDevice);
                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();

        return list;
    }


    /**
     * insere os dados no contentValues
     *
     * @param crDevice objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvCrDevice(CRDevice crDevice) {
        ContentValues cv = new ContentValues();

        // preenche o cv com os dados
        cv.put(BancoScript.colunasCrDevice[1], crDevice.getNome());
        cv.put(BancoScript.colunasCrDevice[2], crDevice.getVersao());
        cv.put(BancoScript.colunasCrDevice[3], crDevice.getMacAddress());
        cv.put(BancoScript.colunasCrDevice[4], crDevice.getEndereco());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo crDevice no banco.
     *
     * @param crDevice Dados do crDevice a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    private boolean inserirCrDevice(CRDevice crDevice) {
        // preenche o cv com os dados
        ContentValues cv = this.preencheCvCrDevice(crDevice);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("CrDevice", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir CrDevice: " + crDevice.toString());
            return false;
        }
        // inserirCrDevice is private, so CrDevice rows are inserted only through
        // inserirLorvaliaDevice.
        crDevice.setId(id);
        Log.d(TAG, "Inserindo no banco o CrDevice: " + crDevice.toString());

        return true;
    }

    /**
     * Este método atualiza um crDevice no banco de dados
     *
     * @param crDevice Dados do crDevice a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarCrDevice(CRDevice crDevice) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvCrDevice(crDevice);
        int i = -1;

        // Atualiza o crDevice no banco
        if (this.db.isOpen()) {
            // true whenever db is open, even with no matching _id; false only when closed.
            i = this.db.update("CrDevice", cv, "_id = " + crDevice.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui um crDevice do banco de dados
     *
     * @param crDevice Dados do crDevice a ser excluído.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    private boolean deletarCrDevice(CRDevice crDevice) {
        // deletarCrDevice is private, so CrDevice rows are deleted only through
        // excluirLorvaliaDevice, after that device's events.
        int i = -1;

        // Exclui o crDevice do banco
        if (this.db.isOpen()) {
            i = this.db.delete("CrDevice", "_id = " + crDevice.getId(), null);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os CrDevice cadastrados no banco de dados.
     *
     * @return lista de CRDevice.
     */
    public List<CRDevice> buscarCrDevices() {
        List<CRDevice> list = new ArrayList<>();

        // obtem a lista de CrDevice
        Cursor c = this.db.query("CrDevice", BancoScript.colunasCrDevice, null, null, null, null,
                "nome ASC");

        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            do {
                CRDevice crDevice = new CRDevice();
                new IncSrDevice();
                crDevice.setId(c.getLong(0));
                crDevice.setNome(c.getString(1));
                crDevice.setVersao(c.getInt(2));
                crDevice.setMacAddress(c.getString(3));
                // endereco is declared text, and getInt converts the stored text. '12' reads as
                // 12, and text with no leading digits reads as 0.
                crDevice.setEndereco(c.getInt(4));
                list.add(crDevice);
                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();

        return list;
    }


    /**
     * insere os dados no contentValues
     *
     * @param evento objeto com os dados a serem inseridos no banco.
     * @return os dados preenchidos no contentValues.
     */
    private ContentValues preencheCvEvento(Evento evento) {
        ContentValues cv = new ContentValues();
        // preenche o cv com os dados
        cv.put(BancoScript.colunasEvento[1], evento.getHora());
        cv.put(BancoScript.colunasEvento[2], evento.getMinuto());
        cv.put(BancoScript.colunasEvento[3], evento.getDia());
        cv.put(BancoScript.colunasEvento[4], evento.getMes());
        cv.put(BancoScript.colunasEvento[5], evento.getAno());
        cv.put(BancoScript.colunasEvento[6], evento.getTipo());
        cv.put(BancoScript.colunasEvento[7], evento.getValor());
        cv.put(BancoScript.colunasEvento[8], evento.getIdDevice());
        // novo is bound as 1 or 0, and buscarEventos reads it back as true only for 1.
        cv.put(BancoScript.colunasEvento[9], evento.isNovo());

        // retorna o cv preenchido
        return cv;
    }

    /**
     * Este método insere um novo evento no banco.
     *
     * @param evento Dados ao evento a ser inserido
     * @return Resultado da insercão. true para sucesso ou false para falha.
     */
    public boolean inserirEvento(Evento evento) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvEvento(evento);

        // Insere no banco e obtem o registro ID
        long id = this.db.insert("Evento", null, cv);

        // Teste se a operacão foi bem sucedida
        if (id == -1) {
            Log.e("TAG", "Erro ao inserir evento: " + evento.toString());
            return false;
        }
        // Unlike the device inserts, nothing is logged on success.
        evento.setId(id);
        return true;
    }

    /**
     * Este método atualiza um evento no banco de dados
     *
     * @param evento Dados do evento a ser atualizado.
     * @return Resultado da atualizacão. true para sucesso ou false para falha.
     */
    public boolean atualizarEvento(Evento evento) {
        // prepara os dados a serem inseridos
        ContentValues cv = this.preencheCvEvento(evento);
        int i = -1;

        // Atualiza o evento no banco
        if (this.db.isOpen()) {
            // Same as the device updates: true whenever db is open, even when no row has this _id.
            i = this.db.update("Evento", cv, "_id = " + evento.getId(), null);
        }

        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Este método exclui do banco de dados os eventos do dispositivo informado
     *
     * @param lorvaliaDevice dispositivo cujos eventos serão excluídos.
     * @return Resultado da exclusão. true para sucesso ou false para falha.
     */
    public boolean deletarEvento(LorvaliaDevice lorvaliaDevice) {
        // The delete count is not checked, so a device with no events still returns true when db
        // is open.
        int i = -1;

        // Exclui os eventos do dispositivo no banco
        if (this.db.isOpen()) {
            // Events are tied to their device by MAC address in idDevice, not by the device _id.
            // Events saved under a different MAC are not matched. A null MAC in this bind array
            // makes the delete throw IllegalArgumentException.
            String[] parametros = new String[]{lorvaliaDevice.getMacAddress()};
            i = this.db.delete("Evento", "idDevice = ?", parametros);
        }
        // retorna o satus da operacão
        return i != -1;
    }

    /**
     * Retorna todos os eventos cadastrados no banco de dados que estão relacionados com
     * o dispositivo informado, ou todos os eventos se ele for null.
     *
     * @param macAddress endereço MAC do dispositivo referente aos eventos.
     *
     * @return lista de eventos.
     */
    public List<Evento> buscarEventos(String macAddress) {
        // armazena o que o método retornará
        List<Evento> list = new ArrayList<>();

        // seleciona os eventos no banco de dados relacionados
        // com o dispositivo passado como argumento
        // em ordem crescente de _id
        Cursor c;
        // A null MAC returns the events of every device. _id is autoincrement, so _id ASC lists
        // events in insertion order.
        if (macAddress != null) {
            c = this.db.query("Evento", BancoScript.colunasEvento, "idDevice = ?",
                    new String[]{macAddress}, null, null, "_id ASC");
        } else {
            c = this.db.query("Evento", BancoScript.colunasEvento, null, null, null,
                    null, "_id ASC");
        }

        // verifica se existem eventos
        if (c.getCount() > 0) {
            // move o cursor para o primeiro item
            c.moveToFirst();

            // adiciona todos os itens do cursor a lista de eventos
            do {
                Evento evento = new Evento();

                // preenche o obj com os dados
                evento.setId(c.getLong(0));
                evento.setHora(c.getInt(1));
                evento.setMinuto(c.getInt(2));
                evento.setDia(c.getInt(3));
                evento.setMes(c.getInt(4));
                evento.setAno(c.getInt(5));
                // Runs after all five date setters; moved earlier, it would run on a partly filled
                // date.
                evento.atualizaDataGc();
                evento.setTipo(c.getInt(6));
                evento.setValor(c.getInt(7));
                evento.setIdDevice(c.getString(8));
                if (c.getInt(9) == 1) {
                    evento.setNovo(true);
                } else {
                    evento.setNovo(false);
                }

                list.add(evento);

                // move o cursor para o próximo item
                // e retorna seu estado
            } while (c.moveToNext()); // enquanto tem itens no cursor
        }

        // fecha o cursor
        c.close();



        return list;
    }


}
