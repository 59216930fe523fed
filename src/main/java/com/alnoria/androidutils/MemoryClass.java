/*
 * Computes the free bytes on the filesystem holding a path by multiplying available blocks by
 * block size, using Android StatFs.
 */
package com.alnoria.androidutils;

import android.os.StatFs;

public class MemoryClass
{

    public static long _DeviceFreeSpace(String path) {
        StatFs stats = new StatFs(path);
        return (stats.getAvailableBlocksLong() * stats.getBlockSizeLong());
    }


}
