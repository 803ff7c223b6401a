/*
 * Stand-in question bank: makes the FTP folder of subject 101 from stubs/data: its legacy .db,
 * run from the SQL script sample_bank.sql, and a zip holding the image a question's HTML shows.
 * It runs inside the Android host (Robolectric), whose SQLite writes the file.
 */
package stubs;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SampleBank {
    public static final long SUBJECT_ID = 101;
    public static final String SUBJECT_TITLE = "内科护理学（示例题库）";

    /** Writes <home>/101/101.db and <home>/101/101.zip. */
    public static void write(File data, File home) throws IOException {
        File folder = new File(home, String.valueOf(SUBJECT_ID));
        folder.mkdirs();

        File db = new File(folder, SUBJECT_ID + ".db");
        db.delete();
        String script = new String(Files.readAllBytes(new File(data, "sample_bank.sql").toPath()), StandardCharsets.UTF_8);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            for (String statement : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!statement.trim().isEmpty())
                    database.execSQL(statement);
            }
        } finally {
            database.close();
        }

        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, SUBJECT_ID + ".zip")));
        try {
            zip.putNextEntry(new ZipEntry(SUBJECT_ID + "/images/"));
            zip.putNextEntry(new ZipEntry(SUBJECT_ID + "/images/cell.png"));
            zip.write(Files.readAllBytes(new File(data, "cell.png").toPath()));
            zip.closeEntry();
        } finally {
            zip.close();
        }
    }
}
