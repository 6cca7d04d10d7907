package com.zendanix.tripcase.FileTransfer.storageManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zendanix.tripcase.FileTransfer.FileTransferFileContract.FileEntry;

/**
 * SQLite-backed StorageManager. Every method gets its database from the one helper, and onDestroy
 * closes that helper.
 */
public class FileDBStorageManagerImpl implements StorageManager {
    Context mContext;
    FileDBHelper mDbHelper;

    public FileDBStorageManagerImpl(Context context) {
        mContext = context;
        mDbHelper = new FileDBHelper(mContext);
    }

    @Override
    public Boolean fileExistInDb(String filename) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID
        };

        // Filter results WHERE file_name = filename
        String selection = FileEntry.COLUMN_NAME_FILENAME + " = ?";
        String[] selectionArgs = { filename };

        // Searched sorting order
        String sortOrder =
                FileEntry.COLUMN_NAME_FILENAME + " DESC";

        Cursor cursor = db.query(
                "file_entry",   // The table to query
                projection,     // The array of columns to return (pass null to get all)
                selection,      // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                sortOrder       // The sort order
        );
        // Only whether any row exists matters here, so the sort order has no effect on the result.
        Boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * file_name has no unique constraint, so creating an entry for a name that already exists adds
     * a second row.
     */
    @Override
    public void fileEntryCreate(String filename, String folder, String notification, String metadata) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("file_name", filename);
        values.put("folder", folder);
        values.put("notification", notification);
        values.put("metadata", metadata);

        // Insert the new row
        db.insert("file_entry", null, values);
    }

    @Override
    public void fileEntryDelete(String filename) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
// Define 'where' part of query.
        String selection = FileEntry.COLUMN_NAME_FILENAME + " = ?";
        String[] selectionArgs = { filename };
// Issue SQL statement.
        db.delete("file_entry", selection, selectionArgs);
    }

    @Override
    public Boolean fileEntryPendingActionExists(String notification, String metadata) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID,
                "notification",
                "metadata"
        };

        // Each argument is wrapped in %, so a row matches when its column contains the given text
        // anywhere. An empty argument matches every non-null value.
        String selection = "notification LIKE ? AND metadata LIKE ?";
        String[] selectionArgs = { "%" + notification + "%", "%" + metadata + "%" };

        Cursor cursor = db.query(
                "file_entry",   // The table to query
                projection,     // The array of columns to return (pass null to get all)
                selection,      // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                null       // The sort order
        );
        Boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    @Override
    public Cursor fileEntryReadPendingUploads() {
        // Pending uploads are the rows whose notification column contains "S3UploadReceipts".
        return fileEntryReadByNotification("S3UploadReceipts");
    }

    private Cursor fileEntryReadByNotification(String notification) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                BaseColumns._ID,
                "file_name",
                "folder",
                "notification",
                "metadata"
        };

        String selection = "notification LIKE ?";
        String[] selectionArgs = { "%" + notification + "%" };

        Cursor cursor = db.query(
                "file_entry",   // The table to query
                projection,     // The array of columns to return (pass null to get all)
                selection,      // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                null       // The sort order
        );
        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    @Override
    public void onDestroy() {
        mDbHelper.close();
    }


}
