package com.cydero.coherentstorage;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Process-wide singleton holding one CoherentStorage per value class, plus a shared executor for
 * disk writes.
 */
public class CoherentStorageManager {
    private static CoherentStorageManager instance;
    private static Context mContext;

    private Map<Class<?>, CoherentStorage> coherentStorageMap;
    private String salt;
    private List<Class<?>> excludedTypesList;

    private ThreadPoolExecutor sExecutor;

    public static final String TAG = CoherentStorageManager.class.getCanonicalName();
    private boolean errorIfCacheMiss;

    private CoherentStorageManager(Context context, String saltString) {

        mContext = context;
        salt = saltString;
        coherentStorageMap = new HashMap<>();

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // The work queue is unbounded, so extra tasks wait in it and the pool stays at 1 thread,
        // running writes in order; the maximum of 20 is never reached.
        sExecutor = new ThreadPoolExecutor(1, 20, 10, TimeUnit.SECONDS, workQueue);
        // Idle threads, core ones included, exit after 10 seconds.
        sExecutor.allowCoreThreadTimeOut(true);
    }

    public static CoherentStorageManager getInstance(Context context, String saltString) {
        // The first call fixes the context and salt; later arguments are ignored.
        if (instance == null) {
            instance = new CoherentStorageManager(context, saltString);
        }

        return instance;
    }

    /**
     * Put an object into the storage
     *
     * @param key    Key to position the object in storage
     * @param object Data to be stored
     */
    public <T extends Serializable> void put(String key, T object) {
        // The storage is chosen by the runtime class, so a subclass instance goes to a different
        // file than its declared type.
        addToWorkerQueue(getCoherentStorage(object.getClass()).put(key, object));
    }

    public <T extends Serializable> void put(long key, T object) {
        put(String.valueOf(key), object);
    }

    /**
     * Put an object into an in memory store only
     *
     * @param key    Key to position the object in storage
     * @param object Data to be stored
     */
    public <T> void putInMemoryOnly(String key, T object) {
        // the returned disk write task is not queued
        getCoherentStorage(object.getClass()).put(key, object);
    }

    public <T> void putInMemoryOnly(long key, T object) {
        putInMemoryOnly(String.valueOf(key), object);
    }

    /**
     * Get value for the key.
     *
     * @param key       Key to check the storage
     * @param classType Class type of data
     * @return Object, if exists; else return null
     */
    public <T> T get(long key, Class<T> classType) {
        return get(Long.toString(key), classType);
    }

    public <T> T get(String key, Class<T> classType) {
        CoherentStorage<T> coherentStorage = getCoherentStorage(classType);
        T resultObject;
        try {
            // A checksum mismatch is logged and returned as null, the same as an absent key.
            resultObject = coherentStorage.get(key);
        } catch (ChecksumMismatchException ex) {
            Timber.e(ex, "Checksum Mismatch Exception");
            resultObject = null;
        }
        return resultObject;
    }

    /**
     * Returns a list of all values stored on disk and in memory.
     *
     * @param classType class of data
     * @return List of stored values
     */
    public <T> List<T> getAll(Class<T> classType) {
        CoherentStorage<T> coherentStorage = getCoherentStorage(classType);
        List<T> results = coherentStorage.getAll();
        return results != null ? results : new ArrayList<T>();
    }

    /**
     * Delete the object for the key from the storage
     *
     * @param key       Key whose associated value is to be deleted
     * @param classType Class type of data
     */
    public <T> void delete(final String key, Class<T> classType) {
        final CoherentStorage<T> coherentStorage = getCoherentStorage(classType);
        coherentStorage.delete(key);
        // Removed from disk again after the writes queued before, so none of them brings it back.
        addToWorkerQueue(new Runnable() {
            @Override
            public void run() {
                coherentStorage.deleteFromDisk(key);
            }
        });
    }

    public <T> void delete(long key, Class<T> classType) {
        delete(Long.toString(key), classType);
    }

    void addToWorkerQueue(final Runnable task) {
        sExecutor.execute(task);
    }

    /**
     * Clear cache and disk for all CoherentStorage.
     */
    public void clearAllData() {
        // Only storages created in this process are cleared; files for classes not yet used stay
        // on disk.
        for (Class<?> key : coherentStorageMap.keySet()) {
            clearData(key);
        }
    }

    /**
     * Clear cache and disk for shared preference of given class type.
     */
    public <T> void clearData(Class<T> classType) {
        final CoherentStorage cs = getCoherentStorage(classType);
        cs.clearAll();
        // Cleared again after the writes queued before, so none of them brings a value back.
        addToWorkerQueue(new Runnable() {
            @Override
            public void run() {
                cs.clearDisk();
            }
        });
    }

    /**
     * Trim the size of cache as low memory is detected.
     */
    public void onLowMemory() {
        for (Class<?> key : coherentStorageMap.keySet()) {
            CoherentStorage cs = coherentStorageMap.get(key);
            cs.trim();
        }
    }

    /**
     * Created lazily on first use of each class. The file name uses the simple class name, so
     * same-named classes in different packages share a file.
     */
    private <T> CoherentStorage<T> getCoherentStorage(Class<?> classType) {
        CoherentStorage<T> coherentStorage = coherentStorageMap.get(classType);
        if (null == coherentStorage) {
            // setExcludedTypes must be called before the first storage is created. The checksum
            // choice is fixed when each storage is created.
            boolean withCheckSum = !excludedTypesList.contains(classType);
            // default cache size is 60
            coherentStorage = new CoherentStorage<>(mContext, classType.getSimpleName(),
                                                60, salt, withCheckSum);
            coherentStorage.setErrorIfCacheMiss(errorIfCacheMiss);
            coherentStorageMap.put(classType, coherentStorage);
        }

        return coherentStorage;
    }

    /**
     * Applies to every storage, those already created and those created later.
     */
    public void setErrorIfCacheMiss(boolean errorIfCacheMiss) {
        this.errorIfCacheMiss = errorIfCacheMiss;
        for (CoherentStorage<?> coherentStorage : coherentStorageMap.values()) {
            coherentStorage.setErrorIfCacheMiss(errorIfCacheMiss);
        }
    }

    /**
     * Affects only storages created after this call.
     */
    public void setExcludedTypes(List<Class<?>> excludedTypes) {
        excludedTypesList = excludedTypes;
    }
}
