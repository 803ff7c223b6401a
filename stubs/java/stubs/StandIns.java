/*
 * Starts the stand-ins of the outside servers once per host process: the catalog and licence
 * HTTP server, and the FTP server with the sample question bank. Tests and the start command
 * call start() first.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;

public class StandIns {
    private static File home = null;

    public static synchronized void start() throws Exception {
        if (home != null)
            return;
        File data = new File("stubs/data");
        File folder = Files.createTempDirectory("examwinner-ftp").toFile();
        SampleBank.write(data, folder);
        new HttpStandIn(new File(data, "catalog.json").getPath());
        new FtpStandIn(folder);
        home = folder;
    }

    /** The FTP server's folder, holding a folder per subject id. */
    public static File home() {
        return home;
    }
}
