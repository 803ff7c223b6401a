/*
 * Wraps an Apache Commons Net FTPClient to connect with stored credentials, list directories and
 * download single files with resume, progress and cancellation. connect must create the client
 * before getListFiles or downloadFile are used, since both call the client field directly.
 * disconnect closes and drops the client, and ftpConnect calls it first so each connect starts
 * fresh. The volatile cancel flag lets another thread stop a download between reads, and
 * downloadFile clears it when it finishes.
 */
package custom.net;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPManager {

    public enum ExceptionType
    {

    }

    private FTPClient _client;
    /**
     * Holds the IOException from the last failed connect; a later successful connect does not
     * clear it.
     */
    public  Exception lastException;
    private String    _host;
    private String    _user;
    private String    _pass;
    private int       _port;
    private volatile boolean _cancel =false;
    public FTPManager(String host,int port,String user,String pass)
    {
        _user=user;
        _pass=pass;
        _host=host;
        _port=port;
    }
    public void disconnect()
    {

        // Logout failures are ignored so the socket is still closed, and the client field is
        // cleared whether or not it was connected.
        if(_client!=null&&_client.isConnected())
        {

            try
            {
                _client.logout();
            }
            catch(IOException e)
            {
                // the connection is closed below in any case
            }
            finally
            {
                try
                {
                    _client.disconnect();
                }
                catch(IOException e)
                {
                    System.out.println("FTP disconnect error");
                }
            }

        }
        _client=null;
    }
    /**
     * Returns false instead of throwing and leaves the cause in lastException.
     */
    public boolean connect()
    {
        try
        {
            ftpConnect();
        }catch(IOException e)
        {
            lastException=e;
            return false;
        }
        return true;
    }
    private void ftpConnect()throws IOException
    {
        disconnect();
        _client=new FTPClient();
        _client.setControlEncoding("UTF-8");
        // Timeouts are in milliseconds: 15 seconds to open the control connection, two hours for
        // data connections, and 5 seconds as the client's default timeout.
        _client.setConnectTimeout(15000);
        _client.setDataTimeout(7200000);
        _client.setDefaultTimeout(5000);
        _client.connect(_host, _port);

        int reply=_client.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply))
        {
            throw new IOException("ftp connect fail : "+reply);
        }
        _client.login(_user,_pass);
        reply=_client.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply))
        {
            // A failed login closes the connection before throwing, so connect returns false with
            // no session open.
            _client.disconnect();
            throw new IOException("ftp login fail : "+reply);

        }
        // Passive mode has the client open each data connection itself, and binary type transfers
        // file bytes without line-ending conversion.
        _client.enterLocalPassiveMode();
        _client.setFileType(FTP.BINARY_FILE_TYPE);
    }
    public void downloadPath(String ftpPath)
    {
        this.disconnect();
        _client=new FTPClient();
        try
        {
            _client.connect(this._host,this._port);
            _client.login(this._user,this._pass);


        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Returns an empty array rather than null when listing fails, so callers can iterate the
     * result without a check.
     */
    public FTPFile[] getListFiles(String path)
    {
        FTPFile[] ftpFiles=new FTPFile[0];
        try
        {
            ftpFiles = _client.listFiles(path);
        }catch(IOException e){e.printStackTrace();}
        return ftpFiles;
    }
    public void cancel(){this._cancel=true;}
    /**
     * Downloads one remote file into targetFile and returns true only for a complete, uncancelled
     * transfer. Every exit, including the early validation failures, calls
     * listener.downloadComplete exactly once, and the exception is null only on success.
     */
    public boolean downloadFile(@NonNull String ftpPath,
                                @NonNull FTPFile ftpFile,
                                @NonNull File targetFile,
                                @NonNull IProgress listener)
    {
        boolean success=false;
        if(!ftpFile.isFile())
        {
            listener.downloadComplete(ftpFile,null,new Exception("目标路径不是文件"));
            return success;
        }
        long ftpFileSize=ftpFile.getSize();
        double sizeTick;
        if(ftpFileSize<=0)
        {
            listener.downloadComplete(ftpFile,null,new Exception("目标文件大小为 0"));
            return success;
        }
        if(!targetFile.getParentFile().exists())
        {
            if(!targetFile.getParentFile().mkdirs())
            {
                listener.downloadComplete(ftpFile,targetFile.getParentFile(),new Exception("无法创建目录"+targetFile.getParentFile().getAbsolutePath()));
                return success;
            }
        }
        long   offset=0;
        long  localFileSize=0;
        // An existing local file no longer than the remote one is kept, and the transfer resumes
        // at its length; a longer one is deleted and downloaded from zero.
        if(targetFile.exists())
        {
            localFileSize=targetFile.length();

            if(localFileSize>ftpFileSize)
            {
                File file=new File(targetFile.getAbsolutePath());
                if(file.delete())
                {
                    localFileSize=0;
                }
                else
                {
                    listener.downloadComplete(ftpFile,file,new Exception("无法删除文件"+targetFile.getAbsolutePath()));
                    return success;
                }
            }
            offset=localFileSize;

        }

        OutputStream outputStream;
        try
        {
            // Append mode places the new bytes after the part already on disk.
            outputStream=new FileOutputStream(targetFile,true);
        }
        catch (FileNotFoundException e)
        {
            listener.downloadComplete(ftpFile,targetFile,e);
            return success;
        }
        InputStream is;
        try
        {
            // The restart offset has the server send the file from that byte on, matching the
            // appended local file.
            _client.setRestartOffset(offset);
            is=_client.retrieveFileStream(ftpPath+"/"+ftpFile.getName());
        }
        catch(IOException e)
        {
            try{outputStream.close();}catch(IOException ignored){}
            listener.downloadComplete(ftpFile,targetFile,e);
            return success;
        }
        byte[] _b=new byte[4096];
        IOException readException=null;

        try
        {
            long lastProgress=0;
            // sizeTick is one percent of the remote size, and localFileSize starts at the resume
            // offset, so progress is the overall percentage. For a 100000-byte file the tick is
            // 1000, and after a first 4096-byte read from zero, ceil(4.096) reports 5. Progress is
            // sent only when this whole percentage changes.
            sizeTick=ftpFileSize/100d;
            while (is!=null)
            {
                int    ch;
                if((ch = is.read(_b)) == -1) break;
                outputStream.write(_b, 0, ch);
                localFileSize += ch;
                long  progress=(long)Math.ceil(localFileSize/sizeTick);
                if (progress!=lastProgress)
                {
                    lastProgress= progress;
                    listener.downloadProgress(lastProgress,localFileSize,ftpFile);
                    System.out.println(localFileSize+"/"+ftpFileSize);
                }

                // Cancel is checked after each written block, so the block read just before
                // cancel() is still written to the file.
                if(_cancel)break;
            }

            if(is!=null&&!_cancel)success=true;
            _cancel=false;
        }
        catch (IOException e)
        {
            readException=e;
        }
        finally
        {
            System.out.println(localFileSize+"/"+ftpFileSize+" over1");

            Exception ftpException=null;
            try
            {
                outputStream.flush();
                outputStream.close();
                if(is!=null)is.close();
                // completePendingCommand reads the server's transfer-complete reply, which has to
                // happen after the data stream is closed and before the client sends another
                // command.
                if(!_client.completePendingCommand())
                {
                    ftpException=new Exception("无法关闭下载流");
                }
                else
                {
                    if(!success)
                    {
                        ftpException=new Exception("用户取消下载");
                    }
                }
            }
            catch(IOException e) {ftpException=e;}
            finally
            {
                // A read error takes priority over close or reply errors, and success clears any
                // error, so the listener gets a null exception.
                if(readException!=null)
                {
                    ftpException=readException;
                }
                if(success)
                {
                    ftpException=null;
                }
                listener.downloadComplete(ftpFile,targetFile,ftpException);
                _cancel=false;
            }
        }
        return success;
    }
    public interface IProgress
    {
        void downloadProgress(long progress,long currentSize,FTPFile file);
        void downloadComplete(FTPFile ftpFile,File targetFile,Exception exception);
    }

}
