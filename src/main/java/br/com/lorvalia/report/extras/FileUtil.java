/*
 * Writes a text report line by line through one static writer, so only one file can be open at a
 * time.
 */
package br.com.lorvalia.report.extras;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Escreve o relatório TXT na pasta "Lorvalia Report" do armazenamento externo,
 * a mesma do PDF: createBufferedWriter, depois appendLine e por fim closeWriter.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String PASTA = "Lorvalia Report";

    private static BufferedWriter bufferedWriter;

    /**
     * Returns false only when the folder is missing and cannot be created; an existing file with
     * the same name is overwritten.
     */
    public static boolean createBufferedWriter(String nomeArquivo) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), PASTA);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Erro ao criar diretório: " + dir);
            return false;
        }
        bufferedWriter = new BufferedWriter(new FileWriter(new File(dir, nomeArquivo + ".txt")));
        return true;
    }

    /**
     * Needs a successful createBufferedWriter first; output stays buffered until closeWriter.
     */
    public static void appendLine(String linha) throws IOException {
        bufferedWriter.write(linha);
        bufferedWriter.newLine();
    }

    public static void closeWriter() throws IOException {
        bufferedWriter.close();
    }
}
