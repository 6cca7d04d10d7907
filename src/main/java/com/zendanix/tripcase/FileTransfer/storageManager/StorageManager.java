/*
 * Declares a store of file entries that are created, checked, deleted and listed by file name,
 * notification or metadata, then released by onDestroy.
 */
package com.zendanix.tripcase.FileTransfer.storageManager;

import android.database.Cursor;

public interface StorageManager {
    Boolean fileExistInDb(String filename);
    void fileEntryCreate(String filename, String folder, String notification, String metadata);
    void fileEntryDelete(String filename);
    Boolean fileEntryPendingActionExists(String notification, String metadataFilter);

    /**
     * Returns an open Cursor, which the caller must close.
     */
    Cursor fileEntryReadPendingUploads();

    void onDestroy();
}
