/*
 * Puts a bundled, read-only SQLite database of Wi-Fi places in the app's database directory.
 * createDatabase copies the asset of the same name into place, and openDatabase opens that copy.
 * createDatabase has to run before openDatabase, because opening read-only does not create a
 * missing file.
 */
package com.blogspot.cydelia.wififree.controller.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class ServerHelper: the server database bundled in assets, copied to the database path
 */
public class ServerHelper {
    private static final String DATABASE_NAME = "wifi_server.db";
    private Context context;

    public ServerHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the bundled database on first use; an existing copy is kept.
     */
    public void createDatabase() {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) {
            return;
        }
        // The database directory may not exist yet when no database has been created in it, and
        // FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        try {
            InputStream input = context.getAssets().open(DATABASE_NAME);
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset, so the loop copies it in 8192-byte chunks
            // until then.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();
        } catch (Exception e) {
            // The failure is only logged under the wifi_free tag and not rethrown, so the caller
            // gets no signal from this method.
            Log.d("wifi_free", "Server database: " + e.toString());
        }
    }

    public SQLiteDatabase openDatabase() {
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }
}
