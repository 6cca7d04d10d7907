package com.zendanix.tripcase.FileTransfer;

import android.provider.BaseColumns;

/**
 * Table and column names for the pending-transfer table; FileTransfer reads cursor rows by these
 * names.
 */
public final class FileTransferFileContract {

    // To prevent someone from accidentally instantiating the contract class,
    // give it a private empty constructor.
    private FileTransferFileContract() {}

    /* Inner class that defines the table contents */
    public static class FileEntry implements BaseColumns {
        public static final String TABLE_NAME = "file_entry";
        public static final String COLUMN_NAME_NOTIFICATION = "notification";
        public static final String COLUMN_NAME_FILENAME = "file_name";
        public static final String COLUMN_NAME_FOLDER = "folder";
        public static final String COLUMN_NAME_METADATA = "metadata";
    }

}
