/*
 * Stores the app's local state in one SQLite database, utilities.db, plus a few SharedPreferences
 * entries. Path-only tables (history, hidden, list, grid) and name/path tables (bookmarks, smb)
 * are reached through private helpers that turn an Operation value into a table name. Four file
 * tables share one column layout and hold conversion job records, which are mapped to and from
 * FileItem objects and matched by job_id when updated or removed. The file-table methods are
 * synchronized on this helper instance, so calls through one instance run one at a time. The free
 * document count is kept twice, under the "free_doc_count" preference and in AdLimits, and reads
 * take the smaller of the two.
 */
package com.fenmebex.docconverter.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.data.FileItemManager;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.exceptions.CryptException;
import com.fenmebex.docconverter.utils.limits.AdLimits;
import com.fenmebex.docconverter.utils.UrlCredentialStripper;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens its database lazily through SQLiteOpenHelper. The tables are created by onCreate the first
 * time getWritableDatabase or getReadableDatabase runs on a device without the file. The database
 * methods fetch the handle themselves, so callers need no setup beyond construction.
 */
public class UtilsHandler extends SQLiteOpenHelper {
    /**
     * Used for SharedPreferences, the toast in getSmbList, AdLimits, FileItemManager,
     * UrlCredentialStripper and the storage directory lookup, and held for as long as the helper
     * lives.
     */
    private Context context;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every table listed there and recreates them empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String UTILITIES_DB = "utilities.db";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_HIDDEN = "hidden";
    private static final String TABLE_LIST = "list";
    private static final String TABLE_GRID = "grid";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    /**
     * Main record table for conversion jobs. The CONVERT operation also maps here, and
     * isFilesTableEmpty counts only this table.
     */
    private static final String TABLE_FILES = "table_files";
    /**
     * Staging table read by getUploadingFiles and written by addUploadingFile and
     * removeUploadingFile, with the same columns as the main file table.
     */
    private static final String TABLE_FILES_UPLOADING = "table_files_uploading";
    /**
     * Staging table for the processing phase; getProcessingFiles also forwards what it reads from
     * here to FileItemManager.
     */
    private static final String TABLE_FILES_PROCESSING = "table_files_processing";
    /**
     * Staging table for the download phase, read by getDownloadingFiles and keyed by job_id for
     * removal.
     */
    private static final String TABLE_FILES_DOWNLOADING = "table_files_downloading";

    /**
     * Named _id, the row-id column name Android cursor adapters expect. On the file tables it is
     * declared autoincrement, so SQLite does not reuse ids of deleted rows there.
     */
    private static final String COLUMN_ROW_ID = "_id";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_NAME = "name";

    /**
     * Selects the table for the generic helpers through getTableName. HISTORY, HIDDEN, LIST and
     * GRID tables hold only a path, BOOKMARKS and SMB hold a name and a path, and CONVERT points
     * at the main file table.
     */
    private enum Operation {
        HISTORY, HIDDEN, LIST, GRID, 
        BOOKMARKS, SMB, CONVERT
    }

    /**
     * Name/path table read through getSmbList. Its path values pass through UrlCredentialStripper
     * when read and when matched for removal.
     */
    private static final String TABLE_SMB = "smb";
    /**
     * Passes a null CursorFactory so the default cursors are used; no database is opened here.
     */
    public UtilsHandler(Context context)
    {
        super(context, UTILITIES_DB, null, DATABASE_VERSION);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets each statement pass without error if the table is already present.
        String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_HISTORY + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_HIDDEN + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_LIST + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_GRID + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        // Bookmarks and the smb table add a name column; their update and remove methods match
        // name and path together.
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_BOOKMARKS + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_NAME + " TEXT," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_SMB + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY," +
                COLUMN_NAME + " TEXT," +
                COLUMN_PATH + " TEXT)";
        db.execSQL(CREATE_SQL);
        // The four file tables are created with identical column lists, and the FileItem mapping
        // methods look up these column names by string. A column added to one table must also be
        // added to the others and to those methods. The timestamp columns default to 0, so rows
        // inserted without them read back as 0.
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_FILES + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY autoincrement," +
                "file_name TEXT," +
                "file_size TEXT," +
                "file_input_extension TEXT," +
                "file_input_mimetype TEXT," +
                "file_output_extension TEXT," +
                "file_output_mimetype TEXT," +
                "file_date TEXT," +
                "file_path TEXT," +
                "job_id TEXT," +
                "file_status INTEGER," +
                "conversion_status TEXT," +
                "file_url TEXT," +
                "file_date_in_millis INTEGER default 0," +
                "upload_started_at INTEGER default 0," +
                "conversion_started_at INTEGER default 0," +
                "download_started_at INTEGER default 0," +
                "column_conversion_type TEXT," +
                "local_conversion_type TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_FILES_UPLOADING + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY autoincrement," +
                "file_name TEXT," +
                "file_size TEXT," +
                "file_input_extension TEXT," +
                "file_input_mimetype TEXT," +
                "file_output_extension TEXT," +
                "file_output_mimetype TEXT," +
                "file_date TEXT," +
                "file_path TEXT," +
                "job_id TEXT," +
                "file_status INTEGER," +
                "conversion_status TEXT," +
                "file_url TEXT," +
                "file_date_in_millis INTEGER default 0," +
                "upload_started_at INTEGER default 0," +
                "conversion_started_at INTEGER default 0," +
                "download_started_at INTEGER default 0," +
                "column_conversion_type TEXT," +
                "local_conversion_type TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_FILES_PROCESSING + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY autoincrement," +
                "file_name TEXT," +
                "file_size TEXT," +
                "file_input_extension TEXT," +
                "file_input_mimetype TEXT," +
                "file_output_extension TEXT," +
                "file_output_mimetype TEXT," +
                "file_date TEXT," +
                "file_path TEXT," +
                "job_id TEXT," +
                "file_status INTEGER," +
                "conversion_status TEXT," +
                "file_url TEXT," +
                "file_date_in_millis INTEGER default 0," +
                "upload_started_at INTEGER default 0," +
                "conversion_started_at INTEGER default 0," +
                "download_started_at INTEGER default 0," +
                "column_conversion_type TEXT," +
                "local_conversion_type TEXT)";
        db.execSQL(CREATE_SQL);
        CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_FILES_DOWNLOADING + " (" +
                COLUMN_ROW_ID + " INTEGER PRIMARY KEY autoincrement," +
                "file_name TEXT," +
                "file_size TEXT," +
                "file_input_extension TEXT," +
                "file_input_mimetype TEXT," +
                "file_output_extension TEXT," +
                "file_output_mimetype TEXT," +
                "file_date TEXT," +
                "file_path TEXT," +
                "job_id TEXT," +
                "file_status INTEGER," +
                "conversion_status TEXT," +
                "file_url TEXT," +
                "file_date_in_millis INTEGER default 0," +
                "upload_started_at INTEGER default 0," +
                "conversion_started_at INTEGER default 0," +
                "download_started_at INTEGER default 0," +
                "column_conversion_type TEXT," +
                "local_conversion_type TEXT)";
        db.execSQL(CREATE_SQL);
    }
    /**
     * Discards all stored data rather than migrating it: every table is dropped, then onCreate
     * rebuilds the empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIDDEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRID);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMB);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES_UPLOADING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES_PROCESSING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES_DOWNLOADING);
        onCreate(db);
    }
    /**
     * Appends a row without checking for an equal path already stored, so repeated calls leave
     * duplicates; removePath later deletes all of them at once.
     */
    private void insertPath(Operation op, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        db.insert(getTableName(op), null, values);
    }
    /**
     * Rewrites the name and path of every row whose current name and path both equal the given
     * pair. If no row matches, the update affects zero rows and nothing is inserted. Example:
     * renaming ("Docs", "/a") to ("Work", "/b") changes only rows holding exactly "Docs" and "/a".
     */
    private void updateNamedPath(Operation op, String name, String path,
                                 String lname, String lpath)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, lname);
        values.put(COLUMN_PATH, lpath);
        db.update(getTableName(op), values, COLUMN_NAME + "=? AND " +
                COLUMN_PATH + "=?", new String[] {name, path});
    }
    /**
     * Two-column counterpart of insertPath; duplicate name/path pairs are allowed.
     */
    private void insertNamedPath(Operation op, String name, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PATH, path);
        db.insert(getTableName(op), null, values);
    }
    /**
     * Every current Operation value has a case, so the final null return is reached only by a
     * value without a case here.
     */
    private String getTableName(Operation op)
    {
        switch (op) {
            case HISTORY:
                return UtilsHandler.TABLE_HISTORY;
            case HIDDEN:
                return UtilsHandler.TABLE_HIDDEN;
            case LIST:
                return UtilsHandler.TABLE_LIST;
            case GRID:
                return UtilsHandler.TABLE_GRID;
            case BOOKMARKS:
                return UtilsHandler.TABLE_BOOKMARKS;
            case SMB:
                return UtilsHandler.TABLE_SMB;
            case CONVERT:
                return UtilsHandler.TABLE_FILES;
        }
        return null;
    }

    /**
     * Queries every column of the chosen table and keeps just the path column, in the order the
     * cursor returns rows. Only HISTORY, HIDDEN, LIST and GRID build a list, and for them the
     * finally block closes the cursor even if reading throws.
     */
    private ArrayList<String> getPaths(Operation op)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(getTableName(op), null, null, null,
                null, null, null);
        switch (op) {
            case HISTORY:
            case HIDDEN:
            case LIST:
            case GRID:
                try {
                    ArrayList<String> paths = new ArrayList<String>();
                    // The cursor starts before the first row, so an empty table skips the loop and
                    // yields an empty list, not null.
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(
                                cursor.getColumnIndex(COLUMN_PATH));
                        paths.add(path);
                    }
                    return paths;
                } finally {
                    cursor.close();
                }
        }
        return null;
    }
    /**
     * The IS NOT NULL condition removes every row that has a path; rows whose path is null stay.
     */
    private void clearTable(Operation op)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(op), COLUMN_PATH + " IS NOT NULL", null);
    }
    /**
     * Deletes every row whose path equals the argument exactly, so duplicates added by insertPath
     * are removed together.
     */
    private void removePath(Operation op, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(op), COLUMN_PATH + "=?", new String[] {path});
    }

    public void addBookmark(String name, String path)
    {
        insertNamedPath(Operation.BOOKMARKS, name, path);
    }

    /**
     * Adds three entries: the DCIM and Downloads folders under external storage and the directory
     * returned by ConversionClient.getStorageDirectory. No check for existing rows is made, so
     * calling it twice stores each bookmark twice.
     */
    public void addDefaultBookmarks()
    {
        String root = Environment.getExternalStorageDirectory() + "/";
        String[] pathsToAdd = new String[] {
                root + Environment.DIRECTORY_DCIM,
                root + Environment.DIRECTORY_DOWNLOADS,
                ConversionClient.getStorageDirectory(context).getPath()
        };
        for (String path : pathsToAdd) {
            File file = new File(path);
            // The bookmark name is the last path segment, e.g. root +
            // Environment.DIRECTORY_DOWNLOADS gives the name "Download".
            String name = file.getName();
            addBookmark(name, path);
        }
    }

    public void updateBookmark(String name, String path, String lname, 
                               String lpath)
    {
        updateNamedPath(Operation.BOOKMARKS, name, path, lname, lpath);
    }

    /**
     * Removes only rows matching both name and path. Unlike removeSmb, there is no name-only
     * fallback.
     */
    public void removeBookmark(String name, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKMARKS, COLUMN_NAME + " = ? AND " +
                COLUMN_PATH + " = ?", new String[] {name, path});
    }

    /**
     * Returns two-element arrays, index 0 the name and index 1 the path, in cursor order; the
     * cursor is closed in finally.
     */
    public ArrayList<String[]> getBookmarks()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(getTableName(Operation.BOOKMARKS), null, null, 
                null, null, null, null);
        try {
            ArrayList<String[]> bookmarks = new ArrayList<String[]>();
            String[] bookmark;
            while (cursor.moveToNext()) {
                bookmark = new String[] {
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_PATH))
                };
                bookmarks.add(bookmark);
            }
            return bookmarks;
        } finally {
            cursor.close();
        }
    } 

    public void addSmb(String name, String path)
    {
        insertNamedPath(Operation.SMB, name, path);
    }
    public boolean isEnabled() {
        return true;
    }
    public void updateSmb(String oname, String opath, String lname,
                               String lpath)
    {
        updateNamedPath(Operation.SMB, oname, opath, lname, lpath);
    }

    /**
     * Two outcomes. A non-empty path that UrlCredentialStripper handles without error deletes only
     * rows matching both name and the processed path. An empty path, or a CryptException while
     * processing it, deletes every row with that name.
     */
    public void removeSmb(String name, String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // An empty path falls back to deleting by name only
            if (path.equals("")) {
                throw new CryptException();
            }
            // The path argument goes through stripUrlUserInfo before the comparison, so the delete
            // matches against that output, not the raw string.
            db.delete(TABLE_SMB, COLUMN_NAME + " = ? AND " +
                    COLUMN_PATH + " = ?", new String[] {name, 
                    UrlCredentialStripper.stripUrlUserInfo(context, path)});
        } catch (CryptException e) {
            e.printStackTrace();
            db.delete(TABLE_SMB, COLUMN_NAME + " = ?", new String[] {name});
        }
    }

    /**
     * Builds {name, path} arrays, running the stored path through stripUrlCredentials. A row whose
     * path makes that call throw CryptException is left out of the result, reported to the user
     * with a toast and deleted.
     */
    public ArrayList<String[]> getSmbList()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(getTableName(Operation.SMB), null, null, 
                null, null, null, null);
        try {
            ArrayList<String[]> smbList = new ArrayList<String[]>();
            String[] smbEntry;
            while (cursor.moveToNext()) {
                try {
                    smbEntry = new String[] {
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        UrlCredentialStripper.stripUrlCredentials(context, 
                                cursor.getString(cursor.getColumnIndex(COLUMN_PATH)))
                    };
                    smbList.add(smbEntry);
                } catch (CryptException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources()
                   .getString(R.string.failed_smb_decrypt_path), 
                            Toast.LENGTH_LONG).show();
                    // Passing "" steers removeSmb into its name-only branch, so every row with
                    // this name is deleted, not just the one that failed.
                    removeSmb(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), "");
                }
            }
            return smbList;
        } finally {
            cursor.close();
        }
    } 

    /**
     * Counts rows in the main file table only and answers true when the count is zero. The inner
     * synchronized block uses the same monitor, and Java monitors are re-entrant, so it does not
     * block the synchronized callers that already hold it.
     */
    public boolean isFilesTableEmpty() {
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_FILES, null);
            // count(*) yields exactly one row, so moveToFirst lands on it and column 0 holds the
            // count.
            cursor.moveToFirst();
            if (cursor.getInt(0) == 0) {
                cursor.close();
                synchronized (this) {
                    return true;
                }
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Maps rows of the downloading table to FileItem objects, copying the columns one by one by
     * name. The result is a new list that is empty when nothing is read, never null.
     */
    public synchronized ArrayList<FileItem> getDownloadingFiles(){
        ArrayList<FileItem> fileItemArrayList = new ArrayList<>();
        if (!isFilesTableEmpty()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String querySQL = "SELECT * FROM " + TABLE_FILES_DOWNLOADING;
            Cursor cursor = db.rawQuery(querySQL, null);
            cursor.moveToFirst();

            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the body
            // never runs.
            while (!cursor.isAfterLast()) {

                FileItem fileItem = new FileItem();
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileDate(cursor.getString(cursor.getColumnIndex("file_date")));
                fileItem.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                fileItem.setFileStatus(cursor.getInt(cursor.getColumnIndex("file_status")));
                fileItem.setJobId(cursor.getString(cursor.getColumnIndex("job_id")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setConversionStatus(cursor.getString(cursor.getColumnIndex("conversion_status")));
                fileItem.setFileDateInMillis(cursor.getLong(cursor.getColumnIndex("file_date_in_millis")));
                fileItem.setUploadStartedAt(cursor.getLong(cursor.getColumnIndex("upload_started_at")));
                fileItem.setConversionStartedAt(cursor.getLong(cursor.getColumnIndex("conversion_started_at")));
                fileItem.setDownloadStartedAt(cursor.getLong(cursor.getColumnIndex("download_started_at")));
                fileItem.setFileInputExtension(cursor.getString(cursor.getColumnIndex("file_input_extension")));
                fileItem.setFileInputMimetype(cursor.getString(cursor.getColumnIndex("file_input_mimetype")));
                fileItem.setFileOutputExtension(cursor.getString(cursor.getColumnIndex("file_output_extension")));
                fileItem.setFileOutputMimetype(cursor.getString(cursor.getColumnIndex("file_output_mimetype")));
                fileItem.setColumnConversionType(cursor.getString(cursor.getColumnIndex("column_conversion_type")));
                fileItem.setLocalConversionType(cursor.getString(cursor.getColumnIndex("local_conversion_type")));

                fileItemArrayList.add(fileItem);

                // Advancing at the end of the body is what ends the loop; without it isAfterLast
                // would never become true.
                cursor.moveToNext();
            }
            cursor.close();
        }

        return fileItemArrayList;
    }

    /**
     * Same column-to-FileItem mapping as the other readers, applied to the main file table.
     */
    public synchronized ArrayList<FileItem> getFiles(){
        ArrayList<FileItem> fileItemArrayList = new ArrayList<>();
        if (!isFilesTableEmpty()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String querySQL = "SELECT * FROM " + TABLE_FILES;
            Cursor cursor = db.rawQuery(querySQL, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                FileItem fileItem = new FileItem();
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileDate(cursor.getString(cursor.getColumnIndex("file_date")));
                fileItem.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                fileItem.setFileStatus(cursor.getInt(cursor.getColumnIndex("file_status")));
                fileItem.setJobId(cursor.getString(cursor.getColumnIndex("job_id")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setConversionStatus(cursor.getString(cursor.getColumnIndex("conversion_status")));
                fileItem.setFileDateInMillis(cursor.getLong(cursor.getColumnIndex("file_date_in_millis")));
                fileItem.setUploadStartedAt(cursor.getLong(cursor.getColumnIndex("upload_started_at")));
                fileItem.setConversionStartedAt(cursor.getLong(cursor.getColumnIndex("conversion_started_at")));
                fileItem.setDownloadStartedAt(cursor.getLong(cursor.getColumnIndex("download_started_at")));
                fileItem.setFileInputExtension(cursor.getString(cursor.getColumnIndex("file_input_extension")));
                fileItem.setFileInputMimetype(cursor.getString(cursor.getColumnIndex("file_input_mimetype")));
                fileItem.setFileOutputExtension(cursor.getString(cursor.getColumnIndex("file_output_extension")));
                fileItem.setFileOutputMimetype(cursor.getString(cursor.getColumnIndex("file_output_mimetype")));
                fileItem.setColumnConversionType(cursor.getString(cursor.getColumnIndex("column_conversion_type")));
                fileItem.setLocalConversionType(cursor.getString(cursor.getColumnIndex("local_conversion_type")));

                fileItemArrayList.add(fileItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return fileItemArrayList;
    }

    /**
     * Reads the processing table with the same mapping as the other readers, then hands the filled
     * list to FileItemManager.
     */
    public synchronized ArrayList<FileItem> getProcessingFiles(){
        ArrayList<FileItem> fileItemArrayList = new ArrayList<>();
        if (!isFilesTableEmpty()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String querySQL = "SELECT * FROM " + TABLE_FILES_PROCESSING;
            Cursor cursor = db.rawQuery(querySQL, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                FileItem fileItem = new FileItem();
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileDate(cursor.getString(cursor.getColumnIndex("file_date")));
                fileItem.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                fileItem.setFileStatus(cursor.getInt(cursor.getColumnIndex("file_status")));
                fileItem.setJobId(cursor.getString(cursor.getColumnIndex("job_id")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setConversionStatus(cursor.getString(cursor.getColumnIndex("conversion_status")));
                fileItem.setFileDateInMillis(cursor.getLong(cursor.getColumnIndex("file_date_in_millis")));
                fileItem.setUploadStartedAt(cursor.getLong(cursor.getColumnIndex("upload_started_at")));
                fileItem.setConversionStartedAt(cursor.getLong(cursor.getColumnIndex("conversion_started_at")));
                fileItem.setDownloadStartedAt(cursor.getLong(cursor.getColumnIndex("download_started_at")));
                fileItem.setFileInputExtension(cursor.getString(cursor.getColumnIndex("file_input_extension")));
                fileItem.setFileInputMimetype(cursor.getString(cursor.getColumnIndex("file_input_mimetype")));
                fileItem.setFileOutputExtension(cursor.getString(cursor.getColumnIndex("file_output_extension")));
                fileItem.setFileOutputMimetype(cursor.getString(cursor.getColumnIndex("file_output_mimetype")));
                fileItem.setColumnConversionType(cursor.getString(cursor.getColumnIndex("column_conversion_type")));
                fileItem.setLocalConversionType(cursor.getString(cursor.getColumnIndex("local_conversion_type")));

                fileItemArrayList.add(fileItem);

                cursor.moveToNext();
            }
            cursor.close();

            // Listeners get the list only when the read block ran; when the main file table is
            // empty, no notification is sent and the empty list is returned.
            FileItemManager.getInstance(context).onItemsChanged(fileItemArrayList);
        }

        return fileItemArrayList;
    }

    /**
     * Same mapping, applied to the uploading table.
     */
    public synchronized ArrayList<FileItem> getUploadingFiles(){
        ArrayList<FileItem> fileItemArrayList = new ArrayList<>();
        if (!isFilesTableEmpty()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String querySQL = "SELECT * FROM " + TABLE_FILES_UPLOADING;
            Cursor cursor = db.rawQuery(querySQL, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                FileItem fileItem = new FileItem();
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileDate(cursor.getString(cursor.getColumnIndex("file_date")));
                fileItem.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                fileItem.setFileStatus(cursor.getInt(cursor.getColumnIndex("file_status")));
                fileItem.setJobId(cursor.getString(cursor.getColumnIndex("job_id")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setConversionStatus(cursor.getString(cursor.getColumnIndex("conversion_status")));
                fileItem.setFileDateInMillis(cursor.getLong(cursor.getColumnIndex("file_date_in_millis")));
                fileItem.setUploadStartedAt(cursor.getLong(cursor.getColumnIndex("upload_started_at")));
                fileItem.setConversionStartedAt(cursor.getLong(cursor.getColumnIndex("conversion_started_at")));
                fileItem.setDownloadStartedAt(cursor.getLong(cursor.getColumnIndex("download_started_at")));
                fileItem.setFileInputExtension(cursor.getString(cursor.getColumnIndex("file_input_extension")));
                fileItem.setFileInputMimetype(cursor.getString(cursor.getColumnIndex("file_input_mimetype")));
                fileItem.setFileOutputExtension(cursor.getString(cursor.getColumnIndex("file_output_extension")));
                fileItem.setFileOutputMimetype(cursor.getString(cursor.getColumnIndex("file_output_mimetype")));
                fileItem.setColumnConversionType(cursor.getString(cursor.getColumnIndex("column_conversion_type")));
                fileItem.setLocalConversionType(cursor.getString(cursor.getColumnIndex("local_conversion_type")));

                fileItemArrayList.add(fileItem);

                cursor.moveToNext();
            }
            cursor.close();
        }
        return fileItemArrayList;
    }

    /**
     * Looks up the main file table by job_id with a bound argument and returns the first matching
     * row as a FileItem, or null when no row matches or the table is empty.
     */
    public synchronized FileItem getFileItem(String job_id){
        FileItem fileItem = null;
        if (!isFilesTableEmpty()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String querySQL = "SELECT * FROM " + TABLE_FILES + " WHERE job_id = ?";
            Cursor cursor = db.rawQuery(querySQL, new String[]{job_id});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                fileItem = new FileItem();
                fileItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                fileItem.setFileDate(cursor.getString(cursor.getColumnIndex("file_date")));
                fileItem.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                fileItem.setFileStatus(cursor.getInt(cursor.getColumnIndex("file_status")));
                fileItem.setJobId(cursor.getString(cursor.getColumnIndex("job_id")));
                fileItem.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                fileItem.setConversionStatus(cursor.getString(cursor.getColumnIndex("conversion_status")));
                fileItem.setFileDateInMillis(cursor.getLong(cursor.getColumnIndex("file_date_in_millis")));
                fileItem.setUploadStartedAt(cursor.getLong(cursor.getColumnIndex("upload_started_at")));
                fileItem.setConversionStartedAt(cursor.getLong(cursor.getColumnIndex("conversion_started_at")));
                fileItem.setDownloadStartedAt(cursor.getLong(cursor.getColumnIndex("download_started_at")));
                fileItem.setFileInputExtension(cursor.getString(cursor.getColumnIndex("file_input_extension")));
                fileItem.setFileInputMimetype(cursor.getString(cursor.getColumnIndex("file_input_mimetype")));
                fileItem.setFileOutputExtension(cursor.getString(cursor.getColumnIndex("file_output_extension")));
                fileItem.setFileOutputMimetype(cursor.getString(cursor.getColumnIndex("file_output_mimetype")));
                fileItem.setColumnConversionType(cursor.getString(cursor.getColumnIndex("column_conversion_type")));
                fileItem.setLocalConversionType(cursor.getString(cursor.getColumnIndex("local_conversion_type")));

                // Stops after the first row, so if several rows share a job_id only one is
                // returned.
                break;

            }
            cursor.close();
        }
        return fileItem;
    }

    /**
     * Inserts a new row into the main table and ignores null input. job_id has no unique
     * constraint, so adding the same job twice creates two rows.
     */
    public synchronized void addFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_name", fileItem.getFileName());
            values.put("file_size", fileItem.getFileSize());
            values.put("file_status", fileItem.getFileStatus());
            values.put("file_date", fileItem.getFileDate());
            values.put("job_id", fileItem.getJobId());
            values.put("file_path", fileItem.getFilePath());
            values.put("conversion_status", fileItem.getConversionStatus());
            values.put("file_url", fileItem.getFileUrl());
            values.put("file_date_in_millis", fileItem.getFileDateInMillis());
            values.put("upload_started_at", fileItem.getUploadStartedAt());
            values.put("conversion_started_at", fileItem.getConversionStartedAt());
            values.put("download_started_at", fileItem.getDownloadStartedAt());
            values.put("file_input_extension", fileItem.getFileInputExtension());
            values.put("file_input_mimetype", fileItem.getFileInputMimetype());
            values.put("file_output_extension", fileItem.getFileOutputExtension());
            values.put("file_output_mimetype", fileItem.getFileOutputMimetype());
            values.put("column_conversion_type", fileItem.getColumnConversionType());
            values.put("local_conversion_type", fileItem.getLocalConversionType());
            db.insert(TABLE_FILES,null,values);
        }
    }

    /**
     * Same insert shape as addFile, aimed at the uploading table; null input is ignored.
     */
    public synchronized void addUploadingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_name", fileItem.getFileName());
            values.put("file_size", fileItem.getFileSize());
            values.put("file_status", fileItem.getFileStatus());
            values.put("file_date", fileItem.getFileDate());
            values.put("job_id", fileItem.getJobId());
            values.put("file_path", fileItem.getFilePath());
            values.put("conversion_status", fileItem.getConversionStatus());
            values.put("file_url", fileItem.getFileUrl());
            values.put("file_date_in_millis", fileItem.getFileDateInMillis());
            values.put("upload_started_at", fileItem.getUploadStartedAt());
            values.put("conversion_started_at", fileItem.getConversionStartedAt());
            values.put("download_started_at", fileItem.getDownloadStartedAt());
            values.put("file_input_extension", fileItem.getFileInputExtension());
            values.put("file_input_mimetype", fileItem.getFileInputMimetype());
            values.put("file_output_extension", fileItem.getFileOutputExtension());
            values.put("file_output_mimetype", fileItem.getFileOutputMimetype());
            values.put("column_conversion_type", fileItem.getColumnConversionType());
            values.put("local_conversion_type", fileItem.getLocalConversionType());
            db.insert(TABLE_FILES_UPLOADING,null,values);
        }
    }

    /**
     * Inserts a snapshot of the item into the processing table, ignoring null input.
     * removeProcessingFile later deletes it by job_id.
     */
    public synchronized void addProcessingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_name", fileItem.getFileName());
            values.put("file_size", fileItem.getFileSize());
            values.put("file_status", fileItem.getFileStatus());
            values.put("file_date", fileItem.getFileDate());
            values.put("job_id", fileItem.getJobId());
            values.put("file_path", fileItem.getFilePath());
            values.put("conversion_status", fileItem.getConversionStatus());
            values.put("file_url", fileItem.getFileUrl());
            values.put("file_date_in_millis", fileItem.getFileDateInMillis());
            values.put("upload_started_at", fileItem.getUploadStartedAt());
            values.put("conversion_started_at", fileItem.getConversionStartedAt());
            values.put("download_started_at", fileItem.getDownloadStartedAt());
            values.put("column_conversion_type", fileItem.getColumnConversionType());
            values.put("local_conversion_type", fileItem.getLocalConversionType());
            values.put("file_input_extension", fileItem.getFileInputExtension());
            db.insert(TABLE_FILES_PROCESSING,null,values);
        }
    }

    /**
     * Inserts a snapshot into the downloading table with the same keys as addProcessingFile;
     * removeDownloadingFile deletes it by job_id.
     */
    public synchronized void addDownloadingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_name", fileItem.getFileName());
            values.put("file_size", fileItem.getFileSize());
            values.put("file_status", fileItem.getFileStatus());
            values.put("file_date", fileItem.getFileDate());
            values.put("job_id", fileItem.getJobId());
            values.put("file_path", fileItem.getFilePath());
            values.put("conversion_status", fileItem.getConversionStatus());
            values.put("file_url", fileItem.getFileUrl());
            values.put("file_date_in_millis", fileItem.getFileDateInMillis());
            values.put("upload_started_at", fileItem.getUploadStartedAt());
            values.put("conversion_started_at", fileItem.getConversionStartedAt());
            values.put("download_started_at", fileItem.getDownloadStartedAt());
            values.put("column_conversion_type", fileItem.getColumnConversionType());
            values.put("local_conversion_type", fileItem.getLocalConversionType());
            values.put("file_input_extension", fileItem.getFileInputExtension());
            db.insert(TABLE_FILES_DOWNLOADING, null, values);
        }
    }

    /**
     * Deletes every main-table row with this item's job_id; the staging tables are untouched and
     * need their own remove calls.
     */
    public synchronized void removeFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FILES,"job_id = ?",new String[]{fileItem.getJobId()});
        }
    }

    /**
     * Matches on file_name instead of job_id, so every job record with the same file name is
     * removed.
     */
    public synchronized void removeFileByName(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FILES,"file_name = ?",new String[]{fileItem.getFileName()});
        }
    }

    /**
     * Overwrites the listed columns of rows with this job_id. Nothing is inserted when no row
     * matches, and the affected row count is logged under the tag UPDATE, where 0 means no match.
     */
    public synchronized void updateFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("file_name", fileItem.getFileName());
            values.put("file_size", fileItem.getFileSize());
            values.put("file_status", fileItem.getFileStatus());
            values.put("file_date", fileItem.getFileDate());
            values.put("job_id", fileItem.getJobId());
            values.put("file_path", fileItem.getFilePath());
            values.put("conversion_status", fileItem.getConversionStatus());
            values.put("file_url", fileItem.getFileUrl());
            values.put("file_date_in_millis", fileItem.getFileDateInMillis());
            values.put("upload_started_at", fileItem.getUploadStartedAt());
            values.put("conversion_started_at", fileItem.getConversionStartedAt());
            values.put("download_started_at", fileItem.getDownloadStartedAt());
            values.put("file_input_extension", fileItem.getFileInputExtension());
            int result = db.update(TABLE_FILES, values, "job_id = ?", new String[]{fileItem.getJobId()});
            Log.i("UPDATE",""+result);
        }
    }

    /**
     * Removes rows from the uploading table by job_id; the main record stays.
     */
    public synchronized void removeUploadingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FILES_UPLOADING,"job_id = ?",new String[]{fileItem.getJobId()});
        }
    }

    /**
     * Removes rows from the processing table by job_id; the main record stays.
     */
    public synchronized void removeProcessingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FILES_PROCESSING,"job_id = ?",new String[]{fileItem.getJobId()});
        }
    }

    /**
     * Removes rows from the downloading table by job_id; the main record stays.
     */
    public synchronized void removeDownloadingFile(FileItem fileItem){
        if (fileItem != null){
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FILES_DOWNLOADING,"job_id = ?",new String[]{fileItem.getJobId()});
        }
    }

    /**
     * Replaces the whole main table with the given list. A null or empty list leaves the table as
     * it is instead of clearing it.
     */
    public synchronized void replaceFiles(ArrayList<FileItem> fileItemArrayList){
        if (fileItemArrayList != null){
            if (fileItemArrayList.size() != 0){
                SQLiteDatabase db = this.getWritableDatabase();
                // A null where clause deletes every row. The list is then inserted in list order,
                // and the new rows get fresh autoincrement ids.
                db.delete(TABLE_FILES,null,null);
                for(int n = 0; n<fileItemArrayList.size(); n++){
                    ContentValues values = new ContentValues();
                    values.put("file_name", fileItemArrayList.get(n).getFileName());
                    values.put("file_size", fileItemArrayList.get(n).getFileSize());
                    values.put("file_status", fileItemArrayList.get(n).getFileStatus());
                    values.put("file_date", fileItemArrayList.get(n).getFileDate());
                    values.put("job_id", fileItemArrayList.get(n).getJobId());
                    values.put("file_path", fileItemArrayList.get(n).getFilePath());
                    values.put("file_url", fileItemArrayList.get(n).getFileUrl());
                    values.put("conversion_status", fileItemArrayList.get(n).getConversionStatus());
                    values.put("file_date_in_millis", fileItemArrayList.get(n).getFileDateInMillis());
                    values.put("upload_started_at", fileItemArrayList.get(n).getUploadStartedAt());
                    values.put("conversion_started_at", fileItemArrayList.get(n).getConversionStartedAt());
                    values.put("download_started_at", fileItemArrayList.get(n).getDownloadStartedAt());
                    values.put("file_input_extension", fileItemArrayList.get(n).getFileInputExtension());
                    values.put("file_input_mimetype", fileItemArrayList.get(n).getFileInputMimetype());
                    values.put("file_output_extension", fileItemArrayList.get(n).getFileOutputExtension());
                    values.put("file_output_mimetype", fileItemArrayList.get(n).getFileOutputMimetype());
                    values.put("column_conversion_type", fileItemArrayList.get(n).getColumnConversionType());
                    values.put("local_conversion_type", fileItemArrayList.get(n).getLocalConversionType());
                    db.insert(TABLE_FILES,null,values);
                }
            }
        }
    }

    /**
     * The list, grid, history and hidden accessors are thin wrappers over the generic path
     * helpers, so they share those helpers' rules on duplicates and removal.
     */
    public ArrayList<String> getList()
    {
        return getPaths(Operation.LIST);
    }
    public void addList(String path) {insertPath(Operation.LIST, path);}
    public void removeList(String path) {removePath(Operation.LIST, path);}
    public ArrayList<String> getGrid()
    {
        return getPaths(Operation.GRID);
    }
    public void addGrid(String path) {insertPath(Operation.GRID, path);}
    public void removeGrid(String path) {removePath(Operation.GRID, path);}
    public ArrayList<String> getHistory()
    {
        return getPaths(Operation.HISTORY);
    }
    public void addHistory(String history) {insertPath(Operation.HISTORY, history);}
    /**
     * Empties the history table through clearTable.
     */
    public void clearHistory() {clearTable(Operation.HISTORY);}
    public ArrayList<String> getHidden()
    {
        return getPaths(Operation.HIDDEN);
    }
    public void addHidden(String hidden) {insertPath(Operation.HIDDEN, hidden);}
    public void removeHidden(String hidden) {removePath(Operation.HIDDEN, hidden);}

    /**
     * Reconciles the two stored counts: the AdLimits value and the preference, which defaults to
     * MAX_FREE_DOC_COUNT when never written. Example: preference 5 and AdLimits 3 store and return
     * 3, while AdLimits -1 returns 5 and writes nothing.
     */
    public int getFreeDocCount()
    {
        AdLimits adLimits = new AdLimits(context);
        int min = adLimits.getFreeDocCount();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        int local = preferences.getInt("free_doc_count",
                AdLimits.MAX_FREE_DOC_COUNT);
        // -1 means no stored limit is available
        if (min != -1) {
            // commit writes synchronously, so the reconciled value is saved before the method
            // returns.
            preferences.edit().putInt("free_doc_count", Math.min(min, local))
                    .commit();
            return Math.min(min, local);
        }
        return local;
    }

    /**
     * Clamps the count into 0..MAX_FREE_DOC_COUNT before storing it in both places; e.g. -2
     * becomes 0, and a value above the maximum becomes the maximum.
     */
    public void setFreeDocCount(int count)
    {
        if (count > AdLimits.MAX_FREE_DOC_COUNT) {
            count = AdLimits.MAX_FREE_DOC_COUNT;
        } else if (count < 0) {
            count = 0;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("free_doc_count", count).commit();
        new AdLimits(context).setFreeDocCount(count);
    }

    /**
     * Stores the flag under "network_notification_shown", the key isNetworkNotificationShown
     * reads.
     */
    public void setNetworkNotificationShown(boolean flag)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("network_notification_shown", flag).commit();
    }

    /**
     * Returns false until setNetworkNotificationShown has written the key.
     */
    public boolean isNetworkNotificationShown()
    {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean("network_notification_shown", false);
    }

    /**
     * Reads the "play_services_available" preference, false when absent; this class does not write
     * that key.
     */
    public boolean isPlayServicesAvailable() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean("play_services_available", false);
    }

    /**
     * Takes the reconciled count from getFreeDocCount, subtracts one and writes the result to both
     * the preference and AdLimits; e.g. 3 becomes 2.
     */
    public int decrementFreeDocCount()
    {
        int count = getFreeDocCount();
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        int newCount = count - 1;
        editor.putInt("free_doc_count", newCount).commit();
        AdLimits limits = new AdLimits(context);
        limits.setFreeDocCount(newCount);
        return newCount;
    }

    /**
     * Writes the flag under the key "file_in_proccess"; any reader must use that exact spelling.
     */
    public void setFileInProcess(boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("file_in_proccess", b).commit();
    }

    /**
     * Writes the flag under the key "file_canceled" with a synchronous commit.
     */
    public void setFileCanceled(boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("file_canceled", b).commit();
    }
}
