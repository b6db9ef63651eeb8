/*
 * Writes a simple PDF report with iText into a folder on external storage. The constructor only
 * stores the names and creates the Document. ini must run next: it creates the folder, attaches
 * the writer, opens the document and writes the title and subtitle header. After that, addText and
 * addTable append content in call order. close must be the last call, because the PDF file is
 * complete only once the document is closed.
 */
package br.com.lorvalia.report.extras;

import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PdfCreator {
    private static final String TAG = "PdfCreator";
    private Document document;
    private File file;
    private String outpath, fileName, title, subtitle, completePath;

    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    public PdfCreator(String outpath, String fileName, String title, String subtitle) {
        this.outpath = outpath;
        this.fileName = fileName;
        this.title = title;
        this.subtitle = subtitle;

        document = new Document();

    }

    /**
     * Builds the path from the external storage directory plus outpath and creates missing
     * folders. A failed mkdirs is only logged, and the FileOutputStream below then throws
     * FileNotFoundException. Example: outpath "relatorios" and fileName "r1" give
     * <external>/relatorios/r1.pdf, held in both file and completePath.
     */
    public void ini() throws DocumentException, FileNotFoundException {

        String path = Environment.getExternalStorageDirectory() + "/" + outpath;
        File dir = new File(path);
        if(!dir.exists()) {
            if(dir.mkdirs()) {
                Log.d(TAG,"Diretório ok: "+path);
            } else {
                Log.e(TAG,"Erro ao criar diretório: "+path);
            }
        }

        file = new File(dir, fileName+".pdf");

        completePath = Environment.getExternalStorageDirectory() + "/" + outpath + "/" + fileName+".pdf";

        Log.i("PdfCreatorr",completePath);

        // The writer must be attached before document.open so that the opened document streams its
        // content into this file.
        PdfWriter.getInstance(document, new FileOutputStream(completePath));

        document.open();
        Paragraph preface = new Paragraph();
        // Header layout: one blank line, the title in 18 pt bold, the subtitle in 12 pt bold, then
        // one more blank line.
        addEmptyLine(preface, 1);
        // Cabeçalho
        preface.add(new Paragraph(title, catFont));

        // Sub - cabeçalho
        preface.add(new Paragraph(subtitle, smallBold));

        addEmptyLine(preface, 1);

        document.add(preface);

    }

    public void addText(String text) throws DocumentException {
        document.add(new Paragraph(text));
    }

    /**
     * header needs at least columns entries and values at least rows by columns; shorter arrays
     * throw ArrayIndexOutOfBoundsException. Cells are added row by row and the table wraps every
     * columns cells. So rows=2, columns=3 gives a header row of 3 cells plus 2 data rows of 3.
     */
    public void addTable(int rows, int columns, String[][] values, String header[]) throws DocumentException {

        PdfPTable table = new PdfPTable(columns);

        for (int i = 0; i < columns; i++) {

            PdfPCell c1 = new PdfPCell(new Phrase(header[i]));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                table.addCell(values[i][j]);
            }
        }
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
        document.add(table);
    }

    public void close() {
        document.close();

    }

    private void addEmptyLine(Paragraph paragraph, int number) {

        for (int i = 0; i < number; i++) {
            // Each blank line is a paragraph holding a single space.
            paragraph.add(new Paragraph(" "));

        }

    }

    /**
     * Null until ini has run.
     */
    public String getCompletePath() {
        return completePath;
    }

    public File getFile() {
        return file;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
     * false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
