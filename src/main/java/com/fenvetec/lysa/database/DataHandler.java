/*
 * Defines the SQLite schema shared by the app's data handlers as name constants and CREATE TABLE
 * strings. It also wraps an SQLiteOpenHelper that creates the teams, schedule, notifications and
 * banners tables. A subclass is built with a Context, calls open() to put the writable database in
 * the protected db field, runs its queries, then calls close(). Because the helper drops and
 * recreates every table on an upgrade, cached rows do not survive a version bump.
 */
package com.fenvetec.lysa.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DataHandler {

    protected static final String LOG = "DatabaseHelper";
    /**
     * Type and nullability fragments start with a space while COMMA_SEP has none, so concatenation
     * yields text such as bannerHash TEXT NOT NULL,bannerId INTEGER NOT NULL.
     */
    protected static final String BLOB_TYPE = " BLOB";
    protected static final String INT_TYPE = " INTEGER";
    protected static final String TEXT_TYPE = " TEXT";
    protected static final String COMMA_SEP = ",";
    /**
     * Marks a column as explicitly nullable, as with the teams table's notes column.
     */
    protected static final String NULL = " NULL";
    protected static final String NOT_NULL = " NOT NULL";

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "LeagueInfo";

    // Table Names
    protected static final String TABLE_TEAMS = "team";
    protected static final String TABLE_TEAM_EVENT_LINK = "teamEventLink";
    protected static final String TABLE_SCHEDULE = "schedule";
    protected static final String TABLE_BANNERS = "banners";
    protected static final String TABLE_NOTIFICATIONS = "notifications";

    // Common column names
    protected static final String TEAM_COLUMN_NAME_TEAM_NAME = "teamName";
    protected static final String TEAM_COLUMN_NAME_IS_FOLLOWING = "isFollowing";
    protected static final String TEAM_COLUMN_NAME_TEAM_ID = "teamid";
    protected static final String TEAM_COLUMN_NAME_ETAG = "etag";
    protected static final String SCHEDULE_COLUMN_NAME_EVENT_ID = "eventid";
    protected static final String SCHEDULE_COLUMN_NAME_LOCATION = "location";
    protected static final String SCHEDULE_COLUMN_NAME_LOCATION_ADDRESS = "locationAddress";
    protected static final String SCHEDULE_COLUMN_NAME_HOME_TEAM_NAME = "homeTeamName";
    protected static final String SCHEDULE_COLUMN_NAME_AWAY_TEAM_NAME = "awayTeamName";
    protected static final String SCHEDULE_COLUMN_NAME_NOTES = "notes";
    protected static final String SCHEDULE_COLUMN_NAME_DATE_TIME = "dateTime";


    /**
     * These names feed both CREATE_TABLE_BANNER and BannerDataHandler's reads and inserts, so
     * renaming one changes both the schema and the queries.
     */
    protected static final String BANNER_COLUMN_NAME_HASH = "bannerHash";
    protected static final String BANNER_COLUMN_NAME_ID = "bannerId";
    protected static final String BANNER_COLUMN_NAME_SCREEN = "screenNumber";
    protected static final String BANNER_COLUMN_NAME_LINK = "linkURL";
    protected static final String BANNER_COLUMN_NAME_IMG = "IMG";


    protected static final String NOTIFICATION_COLUMN_NAME_ID = "notificationId";
    protected static final String NOTIFICATION_COLUMN_NAME_TEAM = "team";
    protected static final String NOTIFICATION_COLUMN_NAME_IS_UNREAD = "isUnread";
    protected static final String NOTIFICATION_COLUMN_NAME_IS_DELETED = "isDeleted";
    protected static final String NOTIFICATION_COLUMN_NAME_MESSAGE = "message";
    /**
     * Shares the text dateTime with the schedule column, which is harmless because the two live in
     * different tables.
     */
    protected static final String NOTIFICATION_COLUMN_NAME_DATE_TIME = "dateTime";

    // Table Create Statements
    // Team table create statement
    protected static final String CREATE_TABLE_TEAMS =
            "CREATE TABLE " + TABLE_TEAMS + " ("
                    + TEAM_COLUMN_NAME_TEAM_ID + INT_TYPE + NOT_NULL + COMMA_SEP
                    + TEAM_COLUMN_NAME_TEAM_NAME + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + TEAM_COLUMN_NAME_IS_FOLLOWING + INT_TYPE + NOT_NULL + COMMA_SEP
                    + "notes" + TEXT_TYPE + NULL
                    + " )";

    // Schedule table create statement
    protected static final String CREATE_TABLE_SCHEDULE =
            "CREATE TABLE " + TABLE_SCHEDULE + " ("
                    + SCHEDULE_COLUMN_NAME_EVENT_ID + INT_TYPE + NOT_NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_DATE_TIME + INT_TYPE + NOT_NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_LOCATION + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_LOCATION_ADDRESS + TEXT_TYPE + NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_HOME_TEAM_NAME + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_AWAY_TEAM_NAME + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + SCHEDULE_COLUMN_NAME_NOTES + TEXT_TYPE + NOT_NULL
                    + " )";

    /**
     * Every banner column is NOT NULL, so an insert missing a hash, link or image fails. No
     * primary key or unique constraint exists, so the schema itself allows duplicate hashes.
     */
    protected static final String CREATE_TABLE_BANNER =
            "CREATE TABLE " + TABLE_BANNERS + " ("
            + BANNER_COLUMN_NAME_HASH + TEXT_TYPE + NOT_NULL + COMMA_SEP
            + BANNER_COLUMN_NAME_ID + INT_TYPE + NOT_NULL + COMMA_SEP
            + BANNER_COLUMN_NAME_SCREEN + INT_TYPE + NOT_NULL + COMMA_SEP
            + BANNER_COLUMN_NAME_LINK + TEXT_TYPE + NOT_NULL + COMMA_SEP
            + BANNER_COLUMN_NAME_IMG + BLOB_TYPE + NOT_NULL + " )";

    protected static final String CREATE_TABLE_NOTIFICATION =
            "CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
                    + NOTIFICATION_COLUMN_NAME_ID + INT_TYPE + NOT_NULL + COMMA_SEP
                    + NOTIFICATION_COLUMN_NAME_TEAM + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + NOTIFICATION_COLUMN_NAME_IS_UNREAD + INT_TYPE + NOT_NULL + COMMA_SEP
                    + NOTIFICATION_COLUMN_NAME_IS_DELETED + INT_TYPE + NOT_NULL + COMMA_SEP
                    + NOTIFICATION_COLUMN_NAME_MESSAGE + TEXT_TYPE + NOT_NULL + COMMA_SEP
                    + NOTIFICATION_COLUMN_NAME_DATE_TIME + INT_TYPE + NOT_NULL
                    + " )";


    /**
     * ctx is kept for building the helper, dbhelper owns the connection, and db holds the database
     * handed out by open().
     */
    protected Context ctx;
    protected DatabaseHelper dbhelper;
    protected SQLiteDatabase db;

    /**
     * Creating the helper does not open or create the database file; that waits for the first
     * getWritableDatabase call in open().
     */
    public DataHandler(Context ctx) {
        this.ctx = ctx;
        dbhelper = new DatabaseHelper(ctx);
    }

    public DataHandler open() {
        if (dbhelper == null) {
            new DatabaseHelper(ctx);
        }

        // On first use getWritableDatabase runs DatabaseHelper.onCreate. When the stored version
        // is older than DATABASE_VERSION, it runs onUpgrade instead. Calling open() again returns
        // the same handler with db refreshed.
        db = dbhelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's open database, so db must not be used again until open() is called.
     */
    public void close() {
        dbhelper.close();
    }

    /**
     * Empties a table by dropping it and running its create statement, for example
     * truncateTable(TABLE_BANNERS, CREATE_TABLE_BANNER). The two arguments must match, or the
     * table comes back with another schema. It needs open() first, since it uses db.
     */
    protected void truncateTable(String tableName, String createTableCmd) {
        // Delete old table info
        String DROP_TABLE = "DROP TABLE IF EXISTS ";
        SQLiteInstrumentation.execSQL(db, DROP_TABLE + tableName);

        // Create the table again
        SQLiteInstrumentation.execSQL(db, createTableCmd);
    }

    class Query {

        String statement;

        String[] whereArgs;
    }

    /**
     * This is an inner, non-static class, so each instance belongs to an enclosing DataHandler. It
     * fixes the file name LeagueInfo and version 1.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file is first created, and builds all four tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // creating required tables
        	SQLiteInstrumentation.execSQL(db, CREATE_TABLE_TEAMS);
        	SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SCHEDULE);
        	SQLiteInstrumentation.execSQL(db, CREATE_TABLE_NOTIFICATION);
            SQLiteInstrumentation.execSQL(db, CREATE_TABLE_BANNER);
        }

        /**
         * Drops every table, losing all cached teams, schedule, notifications and banners, then
         * rebuilds them empty through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // on upgrade drop older tables
            String DROP_TABLE = "DROP TABLE IF EXISTS ";
            SQLiteInstrumentation.execSQL(db, DROP_TABLE + TABLE_TEAMS);
            SQLiteInstrumentation.execSQL(db, DROP_TABLE + TABLE_SCHEDULE);
            SQLiteInstrumentation.execSQL(db, DROP_TABLE + TABLE_NOTIFICATIONS);
            SQLiteInstrumentation.execSQL(db, DROP_TABLE + TABLE_BANNERS);

            // create new tables
            onCreate(db);
        }
    }
}
