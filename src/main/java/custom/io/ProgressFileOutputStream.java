/*
 * Writes to a file like FileOutputStream, counting the bytes passed to the array write methods.
 * After each such write it reports the running count and the expected total to the listener, if
 * one is set. When appending, the count starts at the file's current length, so a resumed transfer
 * reports overall progress rather than progress since this stream opened.
 */
package custom.io;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressFileOutputStream extends FileOutputStream
{
    private long _totalSize = 0;
    private long _localSize = 0;

    private ProgressListener mListener;

    public ProgressFileOutputStream(File file, boolean append, long total, ProgressListener callback) throws FileNotFoundException
    {
        super(file, append);
        if (append)
        {
            _localSize = file.length();
        }
        // Passed straight to the listener; this class never compares it with the count.
        _totalSize = total;
        mListener = callback;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        super.write(b, off, len);
        this._localSize += len;
        if (this.mListener != null)
            mListener.completeProgress(this._localSize,this._totalSize);
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        super.write(buffer);
        this._localSize += buffer.length;
        if (this.mListener != null)
            mListener.completeProgress(this._localSize,this._totalSize);
    }

    @Override
    protected void finalize() throws IOException
    {
        super.finalize();
        Log.e(this.getClass().getName(),"finalize:"+this._localSize);
    }

    public interface ProgressListener
    {
        void completeProgress(long localProgress, long totalSize);
    }

}
