/*
 * Copies content behind a Uri into a local java.io.File. from resolves a display name with
 * getFileName, splits it with splitFileName into a temp-file prefix and suffix, and creates the
 * temp file. It then renames the file to the display name inside the temp directory and streams
 * the content in with copy. Both streams are closed in finally blocks, and the file is marked for
 * deletion on JVM exit.
 */
package com.ixrano.mStoHRM.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static final int EOF = -1;
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * Copies the content behind a Uri into a temporary file.
     *
     * <pre>
     * FileUtil.from(this, inputUri)
     * </pre>
     *
     * @param context The context
     * @param inputUri The Uri to query
     * @throws IOException
     *
     */
    public static File from(Context context, Uri inputUri) throws IOException {
        // The stream is opened before the outer try, so the finally closes it on every exit path,
        // including when naming or file creation throws.
        InputStream inputStream = context.getContentResolver().openInputStream(inputUri);
        try {
            String fileName = getFileName(context, inputUri);
            String[] splitName = splitFileName(fileName);
            // createTempFile needs a prefix of at least three characters, so shorter names such as
            // "a.pdf" are padded.
            String prefix = splitName[0].length() < 3 ? splitName[0] + "___" : splitName[0];
            File tempFile = File.createTempFile(prefix, splitName[1]);
            tempFile = rename(tempFile, fileName);
            tempFile.deleteOnExit();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The exception is rethrown after printing, so the caller sees the failure while
                // the outer finally still closes the input stream.
                throw e;
            }
            try {
                if (inputStream != null) {
                    FileUtil.copy(inputStream, out);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            return tempFile;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Reads at most 8192 bytes at a time until read returns -1 and writes each chunk. Neither
     * stream is closed here. For example, reads of 8192, 8192 and 3616 bytes return 20000.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[FileUtil.DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (FileUtil.EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Splits at the last dot and keeps the dot with the extension: "report.final.pdf" gives
     * ["report.final", ".pdf"], "README" gives ["README", ""], and ".bashrc" gives ["",
     * ".bashrc"].
     */
    public static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[]{name, extension};
    }

    /**
     * For content Uris the provider's display name is used. Otherwise, or if the query fails or
     * finds no row, the Uri path is used. Only the text after the last separator is kept, so
     * "/storage/docs/a.txt" yields "a.txt".
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
        }

        int cut = result.lastIndexOf(File.separator);
        if (cut != -1) {
            result = result.substring(cut + 1);
        }

        return result;
    }

    /**
     * The names "." and "..", and any name containing a separator, are refused and the file is
     * returned unchanged, so the result stays in the original file's directory.
     */
    public static File rename(File file, String newName) {
        if (".".equals(newName) || "..".equals(newName) || newName.contains(File.separator)) {
            return file;
        }
        File newFile = new File(file.getParent(), newName);
        if (!newFile.equals(file)) {
            // An existing file with the target name is deleted first so that renameTo can take its
            // place.
            if (newFile.exists() && newFile.delete()) {
                Log.e("FileUtil", "Delete old " + newName + " file");
            }
            if (file.renameTo(newFile)) {
                Log.e("FileUtil", "Rename file to " + newName);
            }
        }
        return newFile;
    }

}
