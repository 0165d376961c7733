package com.privenex.taflib.helpers;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageHelper {
    public static String TAG = "StorageHelper";

    public static File getAppDir(String appLabel) {
        return new File(Environment.getExternalStorageDirectory(), appLabel);
    }

    public static File getBackupDir(String appLabel) {
        return getAppDir(appLabel);
    }

    public static File getDatabaseBackupDir(String appLabel) {
        File dir = getAppDir(appLabel);
        dir.mkdirs();
        return dir;
    }

    public static boolean isStorageAvailable(boolean writable) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    public static boolean copyFile(File source, File destination) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);

            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; )
                out.write(buffer, 0, read);
            return true;
        } catch (Exception e) {
            LogHelper.logx(TAG, "copyFile", e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
        }
    }
}
