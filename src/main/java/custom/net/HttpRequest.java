/*
 * Performs HTTP transfers on the calling thread or a new one, and reports each finished request to
 * the subclass through complete. The Response it passes holds the status, the body or file path,
 * and whether the request was cancelled. downloadFile streams a GET response into a file with
 * percent progress; sendRequest sends a GET, or a form-encoded POST when post data is given, and
 * reads the body as text. One volatile cancel flag serves all requests of an instance: cancel()
 * sets it, transfer loops stop when they see it, and each request copies it into its Response and
 * clears it.
 */
package custom.net;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpRequest
{
    private volatile boolean _cancel;
    public HttpRequest()
    {
        this._cancel=false;
    }
    /**
     * Runs downloadFile on a new thread, so complete and the progress callbacks arrive on that
     * thread, not the caller's.
     */
    public void downloadFileAsync(@NonNull final String url,@NonNull final File targetFile,@NonNull final IProgress listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                downloadFile(url,targetFile,listener);
            }
        }).start();
    }
    public void downloadFile(@NonNull String url, @NonNull File targetFile, @NonNull IProgress listener)
    {
        // State 0 means no HTTP status was obtained; it stays 0 when an exception occurs before a
        // response arrives.
        Response resultResponse=new Response(0);

        // Creates missing parent directories and an empty target file up front; failures here are
        // only printed, and the later FileOutputStream decides whether writing works.
        if (!targetFile.exists())
        {
            File tmp = targetFile.getParentFile();
            if (!tmp.exists()) tmp.mkdirs();
            try
            {
                targetFile.createNewFile();
            }
            catch (IOException e){e.printStackTrace();}
        }
        HttpClient client=new DefaultHttpClient();
        HttpGet getRequest=new HttpGet(url);
        InputStream is=null;
        FileOutputStream fos=null;
        try
        {
            HttpResponse response=client.execute(getRequest);
            final HttpEntity entity=response.getEntity();
            // A non-200 status returns without writing the file, but the finally block still calls
            // complete with that status and empty content.
            if(response.getStatusLine().getStatusCode()!=HttpURLConnection.HTTP_OK)
            {
                resultResponse.state=response.getStatusLine().getStatusCode();
                return;
            }

            long  totalSize=entity.getContentLength();
            // One percent of the content length. getContentLength gives a negative value when the
            // length is unknown, and progress is then reported as 0. For a length of 200000 the
            // tick is 2000, so after 1024 bytes ceil(0.512) reports 1.
            double progress=totalSize/100d;
            is=entity.getContent();
            if(is!=null)
            {
                fos = new FileOutputStream(targetFile);
                byte[] buf = new byte[1024];
                int ch = -1;
                int localSize=0;
                // Cancel is checked after each read, so a cancelled download keeps its partial
                // file and still ends with state 200 and the path; only the cancel field tells the
                // two outcomes apart.
                while ((ch = is.read(buf)) != -1 && !_cancel)
                {
                    fos.write(buf, 0, ch);
                    localSize += ch;
                    final int _p=totalSize>0?(int)Math.ceil(localSize/progress):0;
                    if (listener != null) listener.downloadProgress(_p,localSize,totalSize);
                }
            }
            fos.flush();
            fos.close();
            resultResponse.state=HttpURLConnection.HTTP_OK;
            resultResponse.content=targetFile.getAbsolutePath();
        }
        catch(IOException e)
        {
            // On an I/O failure the partial file is deleted and the message becomes the content;
            // error(e) is a hook that subclasses may override.
            resultResponse.content=e.getLocalizedMessage();
            targetFile.delete();
            this.error(e);
        }
        finally
        {
            try
            {
                if(fos!=null)fos.close();
                if(is!=null)is.close();
            }
            catch (IOException ioe){ioe.printStackTrace();}
            resultResponse.cancel=_cancel;
            _cancel=false;
            this.complete(resultResponse);
        }
    }
    public void sendAsyncRequest(final String url,final Map<String,String> postdata)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                sendRequest(url,postdata);
            }
        }).start();
    }
    public void sendRequest(String url, Map<String,String> post)
    {
        Response response=new Response(0);
        HttpURLConnection connection = null;
        InputStreamReader in=null;
        try
        {
            URL uriAPI=new URL(url);
            connection = (HttpURLConnection) uriAPI.openConnection();
            // Any non-null map, even an empty one, switches the request to POST; a null map leaves
            // the default GET.
            if(post!=null)
            {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "UTF-8");
                DataOutputStream dop = new DataOutputStream(connection.getOutputStream());
                boolean first = true;
                // Builds key=value pairs joined by '&'; only values are URL-encoded, so {"q": "a
                // b"} is sent as q=a+b.
                for (Map.Entry<String, String> entry : post.entrySet())
                {
                    if (!first) dop.writeBytes("&");
                    first = false;
                    dop.writeBytes(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(),"UTF-8"));
                }
                dop.flush();
                dop.close();
            }
            response.state=connection.getResponseCode();
            // The body is read only for status 200; other statuses complete with empty content.
            if(response.state==HttpURLConnection.HTTP_OK)
            {
                in=new InputStreamReader(connection.getInputStream());
                BufferedReader bufReader=new BufferedReader(in);
                StringBuilder sb=new StringBuilder();
                char[] buf=new char[1024];
                int count;
                // A cancel stops reading and delivers the text read so far.
                while((count=bufReader.read(buf))!=-1&&!_cancel)
                {
                    sb.append(buf,0,count);
                }
               response.content= sb.toString();
            }
        }
        catch(Exception e)
        {
            // All exceptions are caught here, including a malformed URL, and the finally block
            // still delivers the Response to complete.
            response.content=e.getLocalizedMessage();
            this.error(e);
        }
        finally
        {
            if(connection!=null)connection.disconnect();
            if(in!=null)try
            {
                in.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            response.cancel=_cancel;
            _cancel=false;
            this.complete(response);
        }

    }
    /**
     * If set while no request is running, the flag stays set and stops the next transfer, since it
     * is cleared only at the end of a request.
     */
    public void cancel(){this._cancel=true;}
    public void error(Exception e)
    {
        e.printStackTrace();
    }
    public abstract void complete(Response response);

    public interface IProgress
    {
        void downloadProgress(int progress,long index,long totalSize);
    }
    /**
     * Result holder passed to complete; toString returns only the content.
     */
    public static class Response
    {
        public int state;
        public String content;
        public boolean cancel;
        public Response(int state)
        {
            this.cancel=false;
            this.state=state;
            this.content="";
        }
        @Override
        public String toString()
        {
            return this.content;
        }
    }
}
