/*
 * Adapts the IStorage contract onto one CoherentStorageManager and forwards each storage call
 * unchanged. It also turns a StorageConfig into the manager's list of types excluded from
 * checksums. One process-wide instance is created on the first getInstance call, and its
 * constructor applies the default config before any caller can reach it.
 */
package com.renvifen.core.storage;

import android.content.Context;

import com.cydero.coherentstorage.CoherentStorageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageProxy implements IStorage {

	private static StorageProxy INSTANCE;
	private final CoherentStorageManager manager;

	private StorageProxy(Context context, String passphrase) {
		manager =  CoherentStorageManager.getInstance(context, passphrase);
		setStorageConfig(null);
	}
	
	/**
	 * Creates the instance lazily, so the context and passphrase matter only on the first call;
	 * later calls return the existing proxy whatever they pass.
	 */
	public static IStorage getInstance(Context context, String passphrase) {
		if (INSTANCE == null) {
			INSTANCE = new StorageProxy(context,passphrase);
		}
		return INSTANCE;
	}
	
	@Override
	public <T extends Serializable> void clearData(Class<T> clazz) {
		manager.clearData(clazz);
	}

	@Override
	public <T> T get(long id, Class<T> klass) {
		return manager.get(id, klass);
	}
	
	@Override
	public <T> List<T> getAll(Class<T> klass) {
		return manager.getAll(klass);
	}

    @Override
	public <T> T get(String key, Class<T> klass) {
		return manager.get(key, klass);
	}
	
	@Override
	public <T> void delete(String key, Class<T> klass) {
		 manager.delete(key, klass);
	}
	
	@Override
	public <T> void delete(long id, Class<T> klass) {
		 manager.delete(id, klass);
	}

    @Override
	public <T extends Serializable> void put(long id, T item) {
		manager.put(id, item);
	}
	
	@Override
	public <T extends Serializable> void put(String key, T item) {
		manager.put(key, item);
	}
	@Override
	public <T> void putInMemoryOnly(String key, T item) {
		manager.putInMemoryOnly(key, item);
	}

	@Override
	public <T> void putInMemoryOnly(long id, T item) {
		manager.putInMemoryOnly(id, item);
	}


	@Override
	public void clearAllData() {
		manager.clearAllData();
	}

	@Override
	public void onLowMemory() {
		manager.onLowMemory();
	}

	/**
	 * Replaces the manager's exclusion list with one built from the config; passing null restores
	 * the default, which excludes every PRIMITIVE_TYPES entry.
	 */
	public void setStorageConfig(StorageConfig storageConfig) {
		List<Class<?>> excludedTypesList = buildExcludedTypesList(storageConfig);
		manager.setExcludedTypes(excludedTypesList);
	}

	private List<Class<?>> buildExcludedTypesList(StorageConfig storageConfig) {
		List<Class<?>> excludedTypesList;
		
		excludedTypesList = new ArrayList<Class<?>>();
		// Example: a config returning {String.class} with checksumPrimitiveTypes() false yields
		// String followed by the twelve primitive and boxed types; with true it yields just
		// String, and a null array adds nothing.
		if (storageConfig == null) {
			excludedTypesList.addAll(PRIMITIVE_TYPES);
		} else {
			
			Class<?>[] checksumExcludedTypes = storageConfig.checksumExcludedTypes();
			if(checksumExcludedTypes != null){
				excludedTypesList.addAll(Arrays.asList(checksumExcludedTypes));
			}
			boolean checksumPrimitiveTypes = storageConfig.checksumPrimitiveTypes();
			if(!checksumPrimitiveTypes){
				excludedTypesList.addAll(PRIMITIVE_TYPES);
			}
			
		}
		return excludedTypesList;
	}

}
