/*
 * SQLiteOpenHelper for the lorvalia_report database at version 6, driven by create and delete
 * statement arrays supplied by the caller. Upgrades walk the update table one version at a time. A
 * downgrade runs the delete array and then builds the database again from the create array.
 */
package br.com.lorvalia.report.banco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Cria o banco com o script de criação e, numa versão mais nova, aplica os
 * SCRIPT_DATABASE_UPDATE_n que faltam, em ordem.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteHelper";

    private static final String NOME_BANCO = "lorvalia_report";
    /** Versão 1 é o banco antigo; cada SCRIPT_DATABASE_UPDATE_n leva à versão n + 1. */
    private static final int VERSAO_BANCO = 6;

    /**
     * Index i holds the script from version i + 1 to i + 2, so the array needs VERSAO_BANCO - 1
     * entries; raising the version needs a new entry here.
     */
    private static final String[][] SCRIPTS_UPDATE = {
            BancoScript.SCRIPT_DATABASE_UPDATE_1,
            BancoScript.SCRIPT_DATABASE_UPDATE_2,
            BancoScript.SCRIPT_DATABASE_UPDATE_3,
            BancoScript.SCRIPT_DATABASE_UPDATE_4,
            BancoScript.SCRIPT_DATABASE_UPDATE_5};

    private final String[] scriptSQLCreate;
    private final String[] scriptSQLDelete;

    public SQLiteHelper(Context context, String[] scriptSQLCreate, String[] scriptSQLDelete) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
        this.scriptSQLCreate = scriptSQLCreate;
        this.scriptSQLDelete = scriptSQLDelete;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Criando banco com sql");
        executa(db, scriptSQLCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
        Log.w(TAG, "Atualizando banco da versão " + versaoAntiga + " para " + novaVersao);
        // Example: from 3 to 6 it runs indexes 2, 3 and 4, that is updates 3, 4 and 5, each once
        // and in order.
        for (int versao = versaoAntiga; versao < novaVersao; versao++) {
            executa(db, SCRIPTS_UPDATE[versao - 1]);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
        Log.w(TAG, "Recriando banco da versão " + versaoAntiga + " para " + novaVersao);
        // All existing data is lost here: the delete script runs first, then the create script.
        executa(db, scriptSQLDelete);
        onCreate(db);
    }

    private void executa(SQLiteDatabase db, String[] script) {
        // Statements run one at a time in array order; execSQL throws on a failing statement, and
        // the rest do not run.
        for (String sql : script) {
            db.execSQL(sql);
        }
    }
}
