package com.zendanix.tripcase.FileTransfer.storageManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanix.tripcase.FileTransfer.FileTransferFileContract.FileEntry;

/**
 * Opens the file-transfer database. Its one table, file_entry, holds a row per file and the
 * notification that row is waiting for.
 */
public class FileDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value runs onUpgrade on existing installs, which empties the table.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "FileTransferFile.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /*
        TABLE STRUCTURE
        _id INTEGER PRIMARY KEY
        file_name TEXT
        folder TEXT
        notification (The notification that is waiting for the file like S3UploadReceipts) TEXT
        metadata TEXT
    */

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE file_entry (" +
                    "_id INTEGER PRIMARY KEY," +
                    FileEntry.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
                    FileEntry.COLUMN_NAME_FOLDER + TEXT_TYPE + COMMA_SEP +
                    FileEntry.COLUMN_NAME_NOTIFICATION + TEXT_TYPE + COMMA_SEP +
                    FileEntry.COLUMN_NAME_METADATA + TEXT_TYPE +
                    " )";

    // Drop the table when we update!
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS file_entry";

    public FileDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any version change throws away every stored row: the table is dropped and rebuilt empty, so
     * pending entries do not survive an upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        // Re-create the database
        onCreate(db);
    }
}
