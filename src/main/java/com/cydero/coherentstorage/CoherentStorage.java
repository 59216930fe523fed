/*
 * Stores values of one type under string keys in two layers: an in-memory LruCache in front of a
 * private SharedPreferences file. put updates the cache at once and returns a Runnable that
 * serializes and writes the value, so nothing reaches disk until the caller runs it. get reads the
 * cache first, then the file, where the value is Java-serialized and Base64-encoded and, when
 * checksums are on, prefixed by a salted SHA-1 that must match. getAll merges the file's entries
 * with the cache, and delete and clearAll act on both layers.
 */
package com.cydero.coherentstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;

import com.cydero.functional.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Provide storage for key -value pair. The value stored can be processed
 * for checksum.
 *
 * @param <T> Type of data. T should be serializable.
 */
public class CoherentStorage<T> {

    /**
     * Used for every SharedPreferences lookup; the file is looked up by name on each call.
     */
    private Context mContext;

    /**
     * Width of the checksum prefix: a SHA-1 digest is 20 bytes, 28 Base64 characters, so "%32s"
     * pads it with 4 leading spaces.
     */
    private static final int CHECKSUM_SIZE = 32;

    /**
     * When true, get throws an unchecked CacheMissException instead of reading the file; false by
     * default.
     */
    private boolean errorIfCacheMiss;
    private LruCache<String, T> lruCache;
    private String sharedPrefFileName = "SharedPreferences";

    private final boolean isCheckSumOn;

    /* Salt string appended to the data before computing the checksum */
    private String salt;

    public CoherentStorage(Context context, String prefFileName, int cacheSize, String saltString,
                           boolean withCheckSum) {

        mContext = context;
        // Appends to the default name: prefFileName "User" gives the file "SharedPreferencesUser".
        sharedPrefFileName = sharedPrefFileName.concat(prefFileName);
        isCheckSumOn = withCheckSum;
        salt = saltString;

        lruCache = new LruCache<>(cacheSize);
    }

    public void setErrorIfCacheMiss(boolean errorIfCacheMiss) {
        this.errorIfCacheMiss = errorIfCacheMiss;
    }

    /**
     * Get value for the key.
     *
     * @param key Key to check the storage
     * @return value, if exists, null otherwise
     */
    public T get(String key) throws ChecksumMismatchException {
        T resultObject = null;
        // Any null from the cache is treated as a miss and falls through to the file.
        if (lruCache.get(key) != null) {
            resultObject = lruCache.get(key);

        } else {
            if (errorIfCacheMiss == true) {
                throw new CacheMissException();
            }
            // An empty string, the default for a missing key, means nothing is stored.
            String objectString = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE)
                    .getString(key, "");

            if (objectString.equals("")) {
                // not present on disk
                return resultObject;
            } else {
                // With checksums the stored text is the 32-character checksum followed by a second
                // Base64 layer over the inner Base64 text, so that layer is peeled off first; a
                // malformed layer makes get return null.
                String base64String = (isCheckSumOn) ?
                                        objectString.substring(CHECKSUM_SIZE) : objectString;
                String objectIdentifierString = null;
                try {
                    objectIdentifierString = (isCheckSumOn) ? new String(Base64.decode
                                                    (base64String, Base64.NO_WRAP)) : base64String;
                } catch (IllegalArgumentException ex) {
                    return resultObject;
                }

                if (isCheckSumOn) {
                    // checksum validation
                    String checksumStr = "";

                    try {
                        checksumStr = getCheckSum(objectIdentifierString.concat(salt));

                    } catch (UnsupportedEncodingException ex1) {
                        Timber.d(ex1, "Caught Exception computing checksum during get, " +
                                "UnsupportedEncodingException");
                    } catch (NoSuchAlgorithmException ex) {
                        Timber.d(ex, "Caught Exception computing checksum during get, " +
                                "NoSuchAlgorithmException");
                    }

                    // The checksum covers the inner Base64 text plus the salt, as on put. If
                    // computing it fails, the empty result pads to 32 spaces, which matches only a
                    // value whose checksum also failed when it was stored.
                    String checksumFromCache = objectString.substring(0, CHECKSUM_SIZE);
                    String computedChecksum = String.format(Locale.US, "%" + CHECKSUM_SIZE
                                                + "s", checksumStr);
                    if (!(checksumFromCache.equals(computedChecksum))) {
                        Timber.d("Had checksum (%s) got checksum (%s)", checksumFromCache,
                                computedChecksum);
                        throw new ChecksumMismatchException();
                    }
                }

                // convert the string to object
                try {
                    // Deserialization failures are logged and yield null, and only a non-null
                    // result is cached, so a broken entry is read from the file again on every
                    // call.
                    resultObject = base64StringToObject(objectIdentifierString);

                } catch (IOException ex) {
                    Timber.d(ex, "IO exception while converting key to object: %s", key);
                } catch (ClassNotFoundException ex) {
                    Timber.d(ex, "ClassNotFound exception while converting key to object: %s", key);
                } catch (Exception ex) {
                    Timber.d(ex, "Exception reading object for key: ", key);
                }

                if (resultObject != null) {
                    lruCache.put(key, resultObject);
                }
            }
        }

        return resultObject;
    }

    /**
     * Returns a list of all values stored on disk and in memory.
     *
     * @return List of stored values
     */
    public List<T> getAll() {
        List<T> results = new ArrayList<>();
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        Map<String, ?> values = sharedPrefs.getAll();
        if (values != null) {
            Set<String> keys = values.keySet();
            // Every file key goes through get, which also loads it into the cache; null results
            // and checksum mismatches are skipped.
            for (String key : keys) {
                try {
                    T object = get(key);
                    if (object != null) {
                        results.add(object);
                    }
                } catch (ChecksumMismatchException e) {
                    Timber.d(e, "CheckSumMismatchException in getAll for key: %s", key);
                }
            }
        }
        // Cache entries are then added unless an equal value is already listed, which picks up
        // values whose disk write has not run yet.
        Map<String, T> snapshot = lruCache.snapshot();
        for (String key : lruCache.snapshot().keySet()) {
            T object = snapshot.get(key);
            if (!results.contains(object)) {
                results.add(object);
            }
        }
        return results;
    }

    /**
     * Put the value into the memory cache. Associates the specified value with the
     * specified key.
     * <p/>
     * Returns a task that writes the value to disk, meant to run on a worker thread.
     *
     * @param key   Key to put
     * @param value Value to put
     */
    public Runnable put(final String key, final T value) {
        // The cache is updated before the task exists, so get sees the value immediately even if
        // the task never runs.
        lruCache.put(key, value);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Lowers the priority of whichever thread runs the task; value is serialized
                    // at this point, not when put was called, so changes made to the object in
                    // between are what get written.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    String output = serializationFunction.evaluate(value);

                    SharedPreferences sharedPrefs = mContext.getSharedPreferences(sharedPrefFileName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(key, output);
                    // apply updates the preferences in memory at once and writes the file
                    // asynchronously.
                    editor.apply();
                } catch (Exception ex) {
                    // Any failure, including the RuntimeException from serialization, is logged
                    // and leaves the previously stored text in place.
                    String cause = String.format("Failed to serialize and write for file %s and key %s", sharedPrefFileName, key);
                    Timber.d(ex, cause);
                }
            }
        };
        return task;
    }

    /**
     * Turns a value into the stored text: Base64 of its Java serialization, and with checksums on,
     * the padded checksum followed by that text Base64-encoded again.
     */
    private final Function<T, String> serializationFunction = new Function<T, String>() {
        @Override
        public String evaluate(T value) {
            String objectString = "";
            try {
                // Java serialization, then Base64. On IOException the exception is rethrown and
                // nothing is stored.
                objectString = objectToBase64String(value);
            } catch (IOException e) {
                Timber.d("Caught Exception computing checksum for object %s during put, IOException", value.toString());
                throw new RuntimeException(e);
            }

            // Checksum
            if (isCheckSumOn) {
                String checkSum = "";
                try {
                    checkSum = getCheckSum(objectString.concat(salt));
                } catch (UnsupportedEncodingException ex0) {
                    Timber.d(ex0, "Caught Exception computing checksum during put, UnsupportedEncodingException");
                } catch (NoSuchAlgorithmException ex) {
                    Timber.d(ex, "Caught Exception computing checksum during put, NoSuchAlgorithmException");
                }

                // The checksum is computed over the inner text plus the salt before the outer
                // encoding, matching what get recomputes after decoding.
                objectString = String.format(Locale.US, "%" + CHECKSUM_SIZE + "s", checkSum)
                        + Base64.encodeToString(objectString.getBytes(), Base64.DEFAULT);
            }

            return objectString;
        }

        private String objectToBase64String(T value) throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(value);
            // Closing flushes the ObjectOutputStream's buffered data, so it must come before
            // toByteArray or the bytes would be incomplete.
            oos.close();
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        }
    };

    /**
     * Delete the object for the key from the storage
     *
     * @param key Key to be deleted
     */
    public void delete(String key) {
        // Only the cache removal is immediate; the file edit goes through apply.
        lruCache.remove(key);
        deleteFromDisk(key);
    }

    void deleteFromDisk(String key) {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clear cache.
     */
    void clearCache() {
        lruCache.evictAll();
    }

    /**
     * Clear disk.
     */
    void clearDisk() {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Clear both cache and disk.
     */
    void clearAll() {
        clearCache();
        clearDisk();
    }

    /**
     * Trim the size of cache as low memory is detected.
     */
    void trim() {
        // Only the cache is trimmed, to a size of 5; the file keeps every entry, so get reloads
        // trimmed values from it.
        lruCache.trimToSize(5);
    }

    private String getCheckSum(String message)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md;

        md = MessageDigest.getInstance("SHA-1");
        // String.getBytes uses the platform default charset, so for non-ASCII text the digest
        // depends on it.
        byte[] sha1Instance = message.getBytes();
        md.update(sha1Instance, 0, sha1Instance.length);

        byte[] sha1Hash = md.digest();

        return Base64.encodeToString(sha1Hash, Base64.NO_WRAP);
    }

    private T base64StringToObject(String objectString)
            throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(objectString, Base64.NO_WRAP);
        ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(data));

        // The cast is unchecked, so a stored object of another class is not detected here.
        T o = (T) ois.readObject();
        ois.close();

        return o;
    }

}
