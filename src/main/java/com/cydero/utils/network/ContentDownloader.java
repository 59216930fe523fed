/*
 * Fetches content from the app's assets or over HTTP(S), caches the raw file under remoteContent
 * and the usable result under unzipped, and reports back through a listener. acquire must run on a
 * thread with a Looper. It derives both cache paths from a hash of the URL, optionally shows a
 * progress dialog and starts a DownloadThread, and every listener callback is posted back through
 * a Handler bound to that thread. The worker reuses an existing destination, then an existing raw
 * file, and downloads only when neither exists. Zip files are extracted into the destination;
 * other files are moved there.
 */
package com.cydero.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.cydero.functional.Endomorphism;
import com.cydero.io.CopyUtils;
import com.cydero.io.FileUtils;
import com.cydero.io.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class ContentDownloader {
  private boolean prompt;
  private Activity activity;
  private Context context;
  private CopyUtils.ProgressListener progressListener;

  private File destination;
  private File downloadedFile;

  private Handler handler;

  private final int titleResId;
  private final int downloadCanceledResId;

  private String contentUrl;
  private ContentDownloadListener listener;
  private DialogInterface.OnCancelListener onCancelListener;

  private static String destinationFolderAbsolutePath = null;

  /**
   * The hash names both cache paths, so changing it makes content stored under the previous hash's
   * names unreachable.
   */
  private HashingFunction hashingFunction = HashingFunction.MD5;

  public ContentDownloader(Context context, String contentUrl, int titleResId,
      int downloadCanceledResId) {

    this.contentUrl = contentUrl;
    this.context = context;

    this.titleResId = titleResId;
    this.downloadCanceledResId = downloadCanceledResId;
  }

  public ContentDownloader withProgressDialog(Activity activity,
      final DialogInterface.OnCancelListener onCancelListener) {
    this.activity = activity;
    this.onCancelListener = onCancelListener;
    prompt = true;
    return this;
  }

  public ContentDownloader withHashingFunction(HashingFunction hashingFunction) {
    this.hashingFunction = hashingFunction;
    return this;
  }

  /**
   * Each constant wraps a string-to-string function from StringUtils, and hash simply delegates to
   * it.
   */
  public static enum HashingFunction {
    MD5(new Endomorphism<String>() {
      @Override
      public String evaluate(String o) {
        return StringUtils.md5(o);
      }
    }), SHA_1(new Endomorphism<String>() {
      @Override
      public String evaluate(String o) {
        return StringUtils.sha1(o);
      }
    });
    
    Endomorphism<String> underlyingStringEndomorphism;
    
    HashingFunction(Endomorphism<String> underlyingStringEndomorphism) {
      this.underlyingStringEndomorphism = underlyingStringEndomorphism;
    }
    
    String hash(String string) {
      return underlyingStringEndomorphism.evaluate(string);
    }
  }

  /**
   * Static and shared by all downloaders: it returns the unzipped folder under the app's files
   * directory and creates it on first use.
   */
  public static File getDestinationFolder(Context context) {
    File unzippedDirectory = new File(context.getFilesDir(), "unzipped");
    if (!unzippedDirectory.exists()) {
      unzippedDirectory.mkdir();
    }
    return unzippedDirectory;
  }

  /**
   * The destination name is the URL's hash alone, so the same URL always maps to the same path,
   * which lets run() treat an existing destination as already acquired.
   */
  private File getDestination(String contentUrl) {
    String name = hashingFunction.hash(contentUrl);
    File unzippedDirectory = getDestinationFolder(context);
    return new File(unzippedDirectory, name);
  }

  /**
   * The raw file is named with the hash followed by the URL's last path segment, for example the
   * hash plus pack.zip. This keeps the extension that isZipFile checks later.
   */
  private File getDownloadedFile(String contentUrl) {
    Uri uri = Uri.parse(contentUrl);
    String filename = hashingFunction.hash(contentUrl) + uri.getLastPathSegment();
    
    if (filename == null)
      throw new IllegalArgumentException("Invalid Url");

    File remoteContentDir = new File(context.getFilesDir(), "remoteContent");

    if (!remoteContentDir.exists()) {
      remoteContentDir.mkdir();
    }

    return new File(remoteContentDir, filename);

  }

  public void acquire(ContentDownloadListener listener) {
    if (contentUrl == null) {
      return;
    }
    Timber.v("Downloading %s", contentUrl);

    downloadedFile = getDownloadedFile(contentUrl);
    destination = getDestination(contentUrl);

    // new Handler() binds to the calling thread's Looper, and every listener callback is posted
    // through it, so a thread without a Looper is rejected.
    if (Looper.myLooper() == null) {
      throw new IllegalStateException();
    }

    handler = new Handler();
    this.listener = listener;

    DownloadProgressDialog progressDialog = null;

    // The dialog appears only after withProgressDialog supplied an activity, and it is cancelable
    // only when a cancel listener was given.
    if (prompt && activity != null) {
      progressDialog = new DownloadProgressDialog(activity,
          activity.getString(titleResId));
      final DownloadProgressDialog dialog = progressDialog;
      dialog.setOnCancelListener(onCancelListener);

      dialog.setCancelable(onCancelListener != null);
      // The listener is created only when none exists, and it forwards byte counts from the copy
      // to the dialog's update.
      if (progressListener == null) {
        progressListener = new CopyUtils.ProgressListener() {
          @Override
          public void onUpdate(int value, int total) {
            dialog.update(value, total);
          }
        };
      }

      dialog.show();
    }

    // The thread's constructor replaces the cancel listener set above with one that also
    // interrupts the worker and deletes both cache files before calling the caller's listener.
    new DownloadThread(progressDialog, onCancelListener, downloadCanceledResId)
        .start();
  }

  /**
   * Computes the destination path without checking whether it exists.
   */
  public File get() {
    return getDestination(contentUrl);
  }

  /**
   * True once the destination for this URL exists, whether it came from this run or an earlier
   * one.
   */
  public boolean isAcquired() {
    return getDestination(contentUrl).exists();
  }

  /**
   * Deletes only the processed destination and leaves any raw file under remoteContent; a delete
   * failure is logged, not thrown.
   */
  public void remove() {
    destination = getDestination(contentUrl);
    if (destination != null && destination.exists()) {
      try {
        FileUtils.delete(destination);
      } catch (IOException e) {
        Timber.e(e, "Could not delete %s", destination);
      }
    }
  }

  private void downloadFile(String contentUrl, File downloadedFile)
      throws IOException {
    InputStream in;
    OutputStream out;

    // Assets are copied without a progress listener or an onDownloading callback; only remote
    // downloads report those.
    if (isLocal(contentUrl)) {
      AssetManager assetManager = context.getAssets();
      in = assetManager.open(contentUrl);

      downloadedFile.createNewFile();
      out = new FileOutputStream(downloadedFile);
      CopyUtils.copy(in, out, handler);

    } else {

      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onDownloading();
          }
        });
      }
      
      URL url = new URL(contentUrl);

      URLConnection connection = HttpInstrumentation.openConnection(url.openConnection());

      // getContentLength is -1 when the server sends no length, and this value becomes the
      // progress total passed to the copy.
      int totalSize = connection.getContentLength();

      in = connection.getInputStream();

      downloadedFile.createNewFile();
      out = new FileOutputStream(downloadedFile);

      CopyUtils.copy(in, out, progressListener, handler, totalSize);
    }
  }

  private boolean isLocal(String contentUrl) {
    return !(contentUrl.contains("http://") || contentUrl.contains("https://"));
  }

  private File unzipFile(ZipFile zipFile, File destDir) throws IOException {
    destDir.mkdirs();

    // Entries must stay inside destDir (rejects "../" style names)
    final String destDirPath = destDir.getCanonicalPath();

    Enumeration<? extends ZipEntry> entries = zipFile.entries();

    while (entries.hasMoreElements()) {
      final ZipEntry zipEntry = entries.nextElement();

      File file = new File(destDir, zipEntry.getName());

      final String filePath = file.getCanonicalPath();
      // Appending the separator stops a sibling such as unzipped/abc2 from passing as inside
      // unzipped/abc, while an entry that resolves to destDir itself is allowed.
      if (!filePath.equals(destDirPath)
          && !filePath.startsWith(destDirPath + File.separator)) {
        throw new IOException("Zip entry outside of destination: " + zipEntry.getName());
      }

      // Directory entries create their folder, and file entries are copied from the archive into
      // the resolved file.
      if (!zipEntry.isDirectory())
        extractFile(zipFile, zipEntry, file);
      else
        file.mkdir();
    }

    return destDir;
  }

  private void extractFile(ZipFile zipFile, ZipEntry entry, File destFile)
      throws IOException {
    destFile.createNewFile();

    InputStream in = zipFile.getInputStream(entry);
    OutputStream out = new FileOutputStream(destFile);

    CopyUtils.copy(in, out, handler);
  }

  /**
   * Deleting both cache files lets a later acquire start from scratch; the failure is then
   * reported on the acquire thread.
   */
  private void onFailure() {
    Timber.e("Download Failed");
    downloadedFile.delete();
    destination.delete();
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onFailure();
      }
    });

  }

  /**
   * Both branches end at onReceived with the destination, and any IOException turns into
   * onFailure, which removes partial results.
   */
  private void onDownloaded(File downloadedFile) {
    try {
      if (isZipFile(downloadedFile)) {
        unzip(downloadedFile, destination);
      } else {
        destination.createNewFile();
        CopyUtils.move(downloadedFile, destination);
      }
      onReceived(destination);
    } catch (IOException e) {
      Timber.e("IO Exception handling downloaded file: " + e.getMessage());
      onFailure();
    }
  }

  /**
   * The check looks for .zip anywhere in the absolute path, not just the extension; a URL ending
   * in archive.zip qualifies because the name ends with that segment.
   */
  private boolean isZipFile(File downloadedFile) {
    return downloadedFile.getAbsolutePath().contains(".zip");
  }

  /**
   * The archive is closed even when extraction fails. The raw file is deleted only after
   * extraction succeeds, so on failure it is left for onFailure to remove.
   */
  private void unzip(File downloadedFile, File destination) throws IOException {
    ZipFile zipFile = new ZipFile(downloadedFile);

    try {
      unzipFile(zipFile, destination);
    } finally {
      zipFile.close();
    }

    downloadedFile.delete();
    Timber.v("%s deleted", downloadedFile);
  }

  private void onReceived(final File directory) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onReceived(directory);
      }
    });
  }

  public interface ContentDownloadListener {
    public void onDownloading();

    public void onReceived(File file);

    public void onFailure();
  }

  private class DownloadThread extends Thread {

    private DownloadProgressDialog dialog;

    private DownloadThread(DownloadProgressDialog dialog,
        final DialogInterface.OnCancelListener outerCancel,
        final int downloadCanceledResId) {
      // The cancel hook is installed only when a dialog exists. It interrupts this thread, removes
      // both cache files, shows the cancel toast and then runs the caller's listener.
      if (dialog != null) {
        this.dialog = dialog;

        this.dialog
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                interrupt();
                destination.delete();
                downloadedFile.delete();
                Toast.makeText(DownloadThread.this.dialog.getDialogContext(),
                    downloadCanceledResId, Toast.LENGTH_SHORT).show();
                if (outerCancel != null) {
                  outerCancel.onCancel(dialog);
                }
              }
            });
      }
    }

    @Override
    public void run() {
      // Cache order: a ready destination is reported at once, and a leftover raw file is processed
      // without fetching. Only when both are absent is the source read.
      if (destination.exists()) {
        dismissDialog();
        onReceived(destination);
      } else if (downloadedFile.exists()) {
        dismissDialog();
        onDownloaded(downloadedFile);
      } else {
        download();
      }
    }

    /**
     * The dialog is dismissed in both outcomes before the result is handled, and an IOException
     * goes to onFailure, which deletes the partial file.
     */
    private void download() {
      try {
        downloadFile(contentUrl, downloadedFile);
        dismissDialog();
        onDownloaded(downloadedFile);
      } catch (IOException e) {
        dismissDialog();
        Timber.e(e, "TEXT");
        onFailure();
      }
    }

    private void dismissDialog() {
      if (dialog != null) {
        dialog.dismiss();
      }
    }
  }

  public static long getDownloadedAssetsSize(Context context) {
    return getFolderSize(getDestinationFolder(context));
  }

  /**
   * Sums file lengths recursively; listFiles returns null for a non-directory or unreadable
   * folder, which counts as 0 bytes.
   */
  private static long getFolderSize(File file) {
    long size = 0;

    File[] listFiles = file.listFiles();

    if (listFiles == null) {
      return 0;
    }
    
    for (File subfile : listFiles) {
      if (subfile.isFile())
        size += subfile.length();
      else
        size += getFolderSize(subfile);
    }
    return size;
  }
}
