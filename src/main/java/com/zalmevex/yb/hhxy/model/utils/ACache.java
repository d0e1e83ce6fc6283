package com.zalmevex.yb.hhxy.model.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存: one file per key in the app's cache folder (cacheDir/ACache). Strings are stored as
 * UTF-8 text, objects by Java serialization. A value is written to a temporary file first and
 * then renamed, so a reader never sees half a value.
 */
public class ACache {

    /**
     * Keys are used directly as file names, so each key must be a valid single file name.
     */
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // Built on every get; mkdirs does nothing when the folder already exists.
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * Write failures are only logged; the caller is not told, and any earlier value under the key
     * stays.
     */
    public void put(String key, String value) {
        try {
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closed before toByteArray so the object stream's buffered data reaches bytes.
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the string stored under key, or null when there is none
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the object stored under key, or null when there is none or it cannot be read back
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        // Any read failure, including a stored class that no longer matches, gives null, the same
        // as a missing entry.
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        new File(cacheDir, key).delete();
    }

    private void write(String key, byte[] data) throws IOException {
        // The thread id in the name stops two threads writing the same key from sharing one
        // temporary file.
        File tmp = new File(cacheDir, key + "." + Thread.currentThread().getId() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // On failure the temporary file is removed and the previous entry, if any, is left as it
        // was.
        if (!tmp.renameTo(new File(cacheDir, key))) {
            tmp.delete();
            throw new IOException("cannot write cache entry " + key);
        }
    }

    private byte[] read(String key) {
        File file = new File(cacheDir, key);
        // A missing entry gives null rather than an exception.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
