/*
 * Stand-in for the question-bank FTP server: Apache FtpServer on loopback, with the user and
 * password the app sends (RegisterActivity.getSubjectDownloadList), serving a folder per subject
 * id. start() points the app's server.ftp.host and server.ftp.port properties at it.
 */
package stubs;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpStandIn {
    static final String USER = "FTP_USER";
    static final String PASSWORD = "FTP_PASSWORD";

    private final FtpServer server;

    public FtpStandIn(File home) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // With no authorities, Apache FtpServer grants this user no write permission, so the
        // folder can be read but not uploaded to.
        user.setAuthorities(Collections.<Authority>emptyList());
        users.save(user);
        serverFactory.setUserManager(users);

        server = serverFactory.createServer();
        server.start();
        System.setProperty("server.ftp.host", "127.0.0.1");
        System.setProperty("server.ftp.port", String.valueOf(listener.getPort()));
    }
}
