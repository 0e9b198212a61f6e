/*
 * Keeps one text file, named at construction, in the app's private files directory. writeFile and
 * writeJson store text, readFile returns it, and fileExists and deleteFile act on the same path
 * from getFileStreamPath. I/O failures are logged or printed rather than thrown, so a failed read
 * shows up only as an empty or partial string. The companion's clearCache wipes the whole files
 * and cache directories, which also removes files used by any other FileStorage.
 */
package com.zalberio.afcommonlibrary.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public final class FileStorage {

    private final Context context;

    private final String fileName;

    public static final com.zalberio.afcommonlibrary.util.FileStorage.FileStorageCompanion companion = new com.zalberio.afcommonlibrary.util.FileStorage.FileStorageCompanion();

    public FileStorage(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public final void writeFile(String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(this.context.openFileOutput(this.fileName, 0));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e);
        }

    }

    public final void writeJson(JSONObject data) {
        // A null object is written as the text "null", because String.valueOf on a null reference
        // returns that string.
        this.writeFile(String.valueOf(data));
    }

    public final String readFile() {
        try {
            InputStream inputStream = this.context.openFileInput(this.fileName);
            if (inputStream == null) {
                return "";
            }

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            // A failed read keeps what was read so far.
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }

                    // Lines are appended without separators, so a file holding "a", a newline and
                    // "b" reads back as "ab".
                    stringBuilder.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            inputStream.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after a missing file or an I/O error, so callers cannot tell those cases apart
        // from an empty file.
        return "";
    }

    public final boolean fileExists() {
        File file = this.context.getFileStreamPath(this.fileName);
        return file.exists();
    }

    public final boolean deleteFile() {
        File file = this.context.getFileStreamPath(this.fileName);
        return file.delete();
    }

    public final void overwrite(String data) {
        if (this.fileExists()) {
            this.deleteFile();
        }

        this.writeFile(data);
    }

    public static final class FileStorageCompanion {

        private FileStorageCompanion() {

        }

        /**
         * A null context does nothing; otherwise the contents of filesDir and cacheDir are deleted
         * recursively.
         */
        public final void clearCache(Context context) {
            if (context != null) {
                File filesDir = context.getFilesDir();
                if (filesDir != null) {
                    kotlin.io.FilesKt.deleteRecursively(filesDir);
                }
            }

            if (context != null) {
                File cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    kotlin.io.FilesKt.deleteRecursively(cacheDir);
                }
            }

        }
    }
}
