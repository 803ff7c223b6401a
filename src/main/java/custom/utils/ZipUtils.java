/*
 * Extracts a zip archive into a folder with java.util.zip, one entry at a time.
 */
package custom.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils
{
    /**
     * Unpacks every entry of the zip, folders included, below targetDir.
     */
    public static void unzip(String zipPath, String targetDir) throws IOException
    {
        File target = new File(targetDir);
        // Closed in the outer finally even when an entry fails midway; the entries written up to
        // then stay on disk.
        ZipFile zip = new ZipFile(zipPath);
        try
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // One buffer is reused for every entry.
            byte[] buffer = new byte[4096];
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against targetDir, so "a/b.db" lands in
                // targetDir/a/b.db.
                File file = new File(target, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here too, since a zip may list a file without a separate
                // folder entry.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try
                {
                    int count;
                    while ((count = in.read(buffer)) != -1)
                        out.write(buffer, 0, count);
                }
                finally
                {
                    out.close();
                    in.close();
                }
            }
        }
        finally
        {
            zip.close();
        }
    }
}
