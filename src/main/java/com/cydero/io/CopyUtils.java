/*
 * Copies bytes from one stream or file to another through 1024-byte buffered reads, optionally
 * reporting the running byte count. The five-argument copy does all the work: the shorter stream
 * overloads pass a null listener, and the File overloads open the streams and hand them down.
 * Progress goes straight to the listener on the copying thread when no Handler is given, otherwise
 * it is posted to the Handler. Both streams are closed when copying ends, even on failure, so
 * callers cannot reuse them.
 */
package com.cydero.io;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {
    /**
     * Receives the total bytes copied so far together with the caller's maximum, which the copy
     * loop passes through unchanged.
     */
    public interface ProgressListener {
        void onUpdate(int currentProgress, int maxProgress);
    }

    /**
     * Reads until read returns -1, adding each chunk's length to the running total, so a 2500-byte
     * stream reports 1024, 2048, then 2500. maxProgress is only forwarded, so 0 is fine when the
     * total is unknown.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream, final ProgressListener listener, Handler handler, final int maxProgress) throws IOException {
        BufferedInputStream buffIn = new BufferedInputStream(inputStream);
        BufferedOutputStream buffOut = new BufferedOutputStream(outputStream);
        byte[] inBytes=new byte[1024];
        int length=0;
        int currProgress=0;

        try {
        while( (length=buffIn.read(inBytes))!=-1 ){
            buffOut.write(inBytes,0,length);

            if(listener!=null){
                currProgress+=length;
                // The running total is copied into a final local so each posted Runnable reports
                // the value for its own chunk rather than a later one.
                final int finalProgress=currProgress;
                Runnable r = new Runnable() {
                    public void run() {
                        listener.onUpdate(finalProgress, maxProgress);
                    }
                };
                if(handler==null){
                    listener.onUpdate(finalProgress, maxProgress);
                }else {
                    handler.post(r);
                }
            }
        }
        } finally {
            // Closing the output first flushes its buffer, and the nested finally still closes the
            // input if that close throws.
            try { buffOut.close(); } finally { buffIn.close(); }
        }
    }

    public static void copy(InputStream inputStream, OutputStream outputStream, Handler handler) throws IOException {
        copy(inputStream, outputStream, null, handler, 0);
    }

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        copy(inputStream, outputStream, null);
    }

    public static void copy(File sourceFile, File destFile) throws IOException {
        InputStream inputStream = new FileInputStream(sourceFile);
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(destFile);
        } catch (IOException e) {
            // If the destination cannot be opened, the source opened above is closed here, because
            // the stream overload that would close it is never reached.
            inputStream.close();
            throw e;
        }
        copy(inputStream, outputStream);
    }


    /**
     * The delete runs only after the copy returns without throwing.
     */
    public static void move(File downloadedFile, File destination) throws IOException {
        copy(downloadedFile, destination);
        downloadedFile.delete();
    }
}
