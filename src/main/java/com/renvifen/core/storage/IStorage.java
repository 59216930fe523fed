/*
 * Declares storage for objects keyed by a long id or a String key and grouped by class. Persistent
 * puts accept only Serializable values, and the contract also covers memory-only puts, deletes,
 * bulk clears and a low-memory hook. A nested config says which types skip checksums.
 */
package com.renvifen.core.storage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public interface IStorage {

	/**
	 * Boxed and primitive forms of int, boolean, long, float, double and byte; char and short are
	 * not included.
	 */
	public static List<? extends Class<?>> PRIMITIVE_TYPES = Arrays.asList(int.class, Integer.class, boolean.class , Boolean.class, long.class, Long.class, float.class, Float.class, double.class, Double.class, byte.class, Byte.class);
	public static interface StorageConfig{
		public  Class<?>[] checksumExcludedTypes();
		public  boolean checksumPrimitiveTypes();
	}
	
	public <T extends Serializable> void clearData(Class<T> klass);
	public <T> T get(long id, Class<T> klass);
	public <T> List<T> getAll(Class<T> klass);
	public <T extends Serializable> void put(long id, T item);
	public <T> void putInMemoryOnly(long id, T item);
	public <T> void delete(long id,Class<T> klass);
	public <T> void delete(String key, Class<T> klass);
	public void clearAllData();
	public void onLowMemory();
	public <T> T get(String key, Class<T> klass);
	public <T extends Serializable> void put(String key, T item);
	public <T> void putInMemoryOnly(String key, T item);
}
