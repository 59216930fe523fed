/*
 * Declares one JNI-backed native method that takes a size in megabytes.
 */
package com.cydero.androidnativeutils;

public class NativeMemoryAllocator {

    public native void allocateMemory(int sizeInMB);
}
