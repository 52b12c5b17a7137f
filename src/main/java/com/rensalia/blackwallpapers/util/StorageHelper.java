/*
 * Finds and manages folders for pictures and temporary files. It resolves a
 * Pictures/<directory_name> folder, either inside a storage tree granted through the storage
 * access framework or under the public Pictures directory. It also asks the media scanner to index
 * a file, and it measures and empties the app cache plus a "sharing" temp folder. Both measuring
 * and emptying walk directories recursively through getDirSize and deleteDir.
 */
package com.rensalia.blackwallpapers.util;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.rensalia.blackwallpapers.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class StorageHelper {
    private static final String TAG = "StorageHelper";

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean grantedStorageUri(Context context){
        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        // Any persisted grant counts, whichever tree it points to.
        return !persistedUriPermissions.isEmpty();
    }

    public static DocumentFile getAppSdDirectory(Context context){
        if (grantedStorageUri(context)) {
            // Uses the first persisted grant in the list returned by the resolver.
            UriPermission uriPermission = context.getContentResolver().getPersistedUriPermissions().get(0);
            return getAppSdDirectory(context, uriPermission.getUri());
        } else {
            return null;
        }
    }

    /**
     * Walks from the tree root to Pictures and then to the directory_name folder, creating each
     * one when findFile misses it. Returns null if the tree cannot be opened or Pictures cannot be
     * made, and also when creating the app folder fails.
     */
    private static DocumentFile getAppSdDirectory(Context context, Uri uriPermission){
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uriPermission);

        DocumentFile pictureDir;

        // Create pictures directory if it does not exist
        if (documentFile != null) {
            pictureDir = documentFile.findFile(Environment.DIRECTORY_PICTURES);
        } else {
            pictureDir = null;
        }

        if (pictureDir == null && documentFile != null) {
            pictureDir = documentFile.createDirectory(Environment.DIRECTORY_PICTURES);
        }

        // Create app directory under pictures if it does not exist
        if (pictureDir != null) {
            DocumentFile appDir = pictureDir.findFile(context.getString(R.string.directory_name));

            if (appDir == null) {
                appDir = pictureDir.createDirectory(context.getString(R.string.directory_name));
            }

            return appDir;
        } else {
            return null;
        }
    }

    /* Scans file */
    public static void scanFile(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The file URI tells the media scanner which single file to index so galleries can list
        // it.
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /* Get album */
    public static File getAlbum(Context context, String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs returns false both when the folder already exists and when creation fails, so the
        // returned File may not exist; only a fresh creation is logged.
        if (file.mkdirs()) {
            Log.w(TAG, String.format("Created directory: %s", file.getAbsolutePath()));
        }
        return file;
    }

    /* Checks if the cache and temporary directories hold any data */
    public static boolean canClearCache(@NonNull Context context) {
        File cacheDir = context.getCacheDir();
        // getTemporaryDir also creates the sharing folder if it is missing.
        File sharedDir = getTemporaryDir(context);

        long cacheSize = getDirSize(cacheDir) + getDirSize(sharedDir);
        // Zero-length files add nothing, so folders holding only empty files report nothing to
        // clear.
        return cacheSize > 0;
    }

    /* Clears cache and temporary files */
    public static void clearCache(@NonNull Context context) {
        File cacheDir = context.getCacheDir();
        File sharedDir = getTemporaryDir(context);

        // Measured before cleaning so the toast can report how much was held.
        long cacheSize = getDirSize(cacheDir) + getDirSize(sharedDir);

        // The contents are removed, but the cache and sharing folders themselves stay.
        cleanDir(cacheDir);
        cleanDir(sharedDir);

        Toast.makeText(context, context.getString(R.string.message_cache_clear, humanReadableByteCount(cacheSize)), Toast.LENGTH_SHORT).show();
    }

    /* Cleans directory and sub directories */
    private static void cleanDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File fileToDelete : files) {
                deleteDir(fileToDelete);
            }
        }
    }

    /* Gets directory size */
    private static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                // Only file lengths are summed; subfolders are measured by recursion.
                size += file.isFile() ? file.length() : getDirSize(file);
            }
        }

        return size;
    }

    /* Format bytes for humans */
    private static String humanReadableByteCount(long bytes) {
        int unit = 1000;
        if (bytes < unit) return bytes + " B";
        // Example: 1500 bytes gives log(1500)/log(1000) ≈ 1.06, so exp is 1, the prefix is k and
        // the result is 1.5 kB; Locale.ENGLISH keeps the dot as the decimal separator.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = "kMGTPE".charAt(exp - 1) + "";
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /* Deletes directory and sub directories */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }

        // Children are deleted depth-first before the folder itself, since delete() removes only
        // empty directories.
        if (dir.isDirectory()) {
            String[] children = dir.list();

            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    // Stops at the first child that cannot be removed and reports false, leaving
                    // later siblings in place.
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    /* Creates and returns a sharing temporary directory */
    private static File getTemporaryDir(@NonNull Context context) {
        // Falls back to the internal cache when getExternalCacheDir returns null because external
        // storage is unavailable.
        File storageDir = context.getExternalCacheDir();

        if (storageDir == null) {
            storageDir = context.getCacheDir();
        }

        File tempDir = new File(storageDir, "sharing");

        // Create if not exists
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            Log.e(TAG, "Failed to create directory: " + tempDir.getAbsolutePath());
        }

        return tempDir;
    }
}
