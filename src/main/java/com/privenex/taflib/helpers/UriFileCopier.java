package com.privenex.taflib.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for copying between Uri and File objects.
 */
public final class UriFileCopier {

    /**
     * Copies data from a File to a Uri.
     *
     * @param context    Context for content resolver access
     * @param sourceFile The file to copy data from
     * @param destUri    The destination Uri to copy the data to
     * @return true if successful, false otherwise
     */
    public static boolean copyFileToUri(Context context, File sourceFile, Uri destUri) {
        // A missing source file fails at once, before the destination is queried or opened.
        if (!sourceFile.exists()) {
            return false;
        }

        // Check if destination Uri exists and is accessible
        if (!uriExists(context, destUri)) {
            return false;
        }

        FileInputStream fileIn = null;
        OutputStream out = null;

        try {
            fileIn = new FileInputStream(sourceFile);
            out = context.getContentResolver().openOutputStream(destUri);

            byte[] buffer = new byte[8192];
            int bytesRead;

            // Copies in 8 KB chunks. The loop ends when read returns -1 at end of stream.
            while ((bytesRead = fileIn.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            // Closing inside the try lets an error in the final write turn the result into false.
            // The close in finally then repeats on an already closed stream.
            out.close();
            return true;
        } catch (Exception e) {
            
        } finally {
            try {
                if (fileIn != null) fileIn.close();
            } catch (IOException e) {
                
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                
            }
        }
        // Reached only after an exception. Any error yields false, including a null stream from
        // the resolver, which throws on first use.
        return false;
    }

    /**
     * Copies data from a Uri to a File.
     *
     * @param context        Context for content resolver access
     * @param sourceUri      The source Uri to copy data from
     * @param destinationFile The file to copy data to (recreated before copying)
     * @return true if successful, false otherwise
     */
    public static boolean copyUriToFile(Context context, Uri sourceUri, File destinationFile) {
        // Check if Uri exists and is accessible
        if (!uriExists(context, sourceUri)) {
            return false;
        }

        InputStream in = null;
        FileOutputStream fileOut = null;

        try {
            // Delete existing file if present
            if (destinationFile.exists()) {
                // Old content is discarded before copying, so a failed copy leaves the destination
                // empty or partly written rather than as it was.
                destinationFile.delete();
            }

            // Create new file
            destinationFile.createNewFile();

            in = context.getContentResolver().openInputStream(sourceUri);
            fileOut = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = in.read(buffer)) > 0) {
                fileOut.write(buffer, 0, bytesRead);
            }
            // As in copyFileToUri, closing here lets a failure during close report false.
            fileOut.close();

            return true;

        } catch (Exception e) {
            
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                
            }
            try {
                if (fileOut != null) fileOut.close();
            } catch (IOException e) {
                
            }
        }
        return false;
    }

    // A Uri counts as existing when a query on it returns at least one row
    private static boolean uriExists(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor throws here and counts as not existing, as does a provider that
            // rejects the query; an existing Uri with zero rows also fails.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

}
