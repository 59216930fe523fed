/*
 * Keeps a FIFO queue both in a file and in memory, as a list of each entry's serialized bytes, so
 * entries outlive the process. The constructor loads the file's records into the list, and add
 * serializes an entry with the converter and appends it to both file and list. peekUpTo
 * deserializes entries from the head within a byte budget, and removeFirst drops head entries and
 * rewrites the file from the list. All methods but toString synchronize on the queue, so list and
 * file change together.
 */
package com.cydero.analytics.queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue kept in a file, so entries outlive the process. The file holds one record per entry:
 * its length as an int, then the bytes the converter wrote. Entries are appended at the tail;
 * removing from the head rewrites the file with what is left.
 */
public class FileObjectQueue<T> implements ObjectQueue<T> {
    private final File file;
    private final Converter<T> converter;
    private final LinkedList<byte[]> records = new LinkedList<>();

    public FileObjectQueue(File file, Converter<T> converter) throws IOException {
        this.file = file;
        this.converter = converter;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        if (file.exists()) {
            readRecords();
        } else if (!file.createNewFile()) {
            throw new IOException("Cannot create queue file " + file);
        }
    }

    private void readRecords() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            while (true) {
                int length;
                try {
                    // A clean end of file between records ends the loop. A record cut short
                    // instead makes readFully throw EOFException out of the constructor.
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                byte[] record = new byte[length];
                in.readFully(record);
                records.addLast(record);
            }
        } finally {
            in.close();
        }
    }

    @Override
    public synchronized void add(T entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        converter.toStream(entry, bytes);
        byte[] record = bytes.toByteArray();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true));
        try {
            out.writeInt(record.length);
            out.write(record);
        } finally {
            out.close();
        }
        // The record joins the list only after it is written and the file closed, so a failed
        // serialization or write leaves the list unchanged.
        records.addLast(record);
    }

    @Override
    public synchronized int size() {
        return records.size();
    }

    @Override
    public synchronized void removeFirst(int n) throws IOException {
        if (n < 0 || n > records.size()) {
            throw new ArrayIndexOutOfBoundsException("Requested index " + n + " but queue has " + records.size());
        }
        for (int i = 0; i < n; i++) {
            records.removeFirst();
        }
        // Opening without append empties the file, which is then refilled from the remaining
        // records. An n of 0 still rewrites it, and removed entries stay out of the list even if
        // this write throws.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file, false));
        try {
            for (byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
    }

    @Override
    public synchronized long sizeInBytes() {
        // Counts payload bytes only, not the 4-byte length before each record. For example,
        // records of 300 and 500 bytes give 800, though the file holds 808.
        long size = 0;
        for (byte[] record : records) {
            size += record.length;
        }
        return size;
    }

    /**
     * Reads entries from the head while their total stays within maxSizeInBytes. Returns null when
     * even the first entry is bigger than that.
     */
    @Override
    public synchronized Packet<List<T>> peekUpTo(long maxSizeInBytes) throws IOException {
        long totalSize = 0;
        List<T> result = new ArrayList<>();
        for (byte[] record : records) {
            // With records of 300, 500 and 400 bytes and a limit of 1000, the first two are taken
            // and the third would make 1200, so the packet holds two entries sized 800. An empty
            // queue gives an empty packet of size 0.
            if (totalSize + record.length > maxSizeInBytes) {
                if (result.isEmpty()) {
                    return null;
                }
                break;
            }
            totalSize += record.length;
            result.add(converter.from(new ByteArrayInputStream(record)));
        }
        return new NormalPacket<>(result, totalSize);
    }

    @Override
    public String toString() {
        return "FileObjectQueue{" + file + ", " + records.size() + " entries}";
    }
}
