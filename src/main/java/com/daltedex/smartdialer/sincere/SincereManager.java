/*
 * Records greeting events per user in a local SQLite table named occurrence and reads back the
 * newest date for a user. All instances share one static helper opened through db(), which is
 * rebuilt whenever the application context changes. saveOccurrence appends rows, and
 * getLastOccurrence picks the highest _id, so the latest insert wins whatever its date string or
 * kind.
 */
package com.daltedex.smartdialer.sincere;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltedex.smartdialer.TPApplication;

/** The sincere database: when I greeted whom ("send_hi", "send_sincere"). */
public class SincereManager {
    private static DbHelper sDbHelper;

    /** Opens (and on first use creates) the database, so later reads find it ready. */
    public void initSincereDb() {
        db();
    }

    public void saveOccurrence(String userId, String kind, String date) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("kind", kind);
        values.put("date", date);
        db().insert("occurrence", null, values);
    }

    /** The date of my last greeting to the user, or null. */
    public String getLastOccurrence(String userId) {
        // Ordering by _id DESC with limit 1 returns the row inserted last, not the greatest date,
        // and kind is not filtered.
        Cursor cursor = db().query("occurrence", new String[]{"date"}, "user_id = ?", new String[]{userId},
                null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static synchronized SQLiteDatabase db() {
        // Comparing the stored context with the current app context reopens the database against a
        // new context, closing the old helper first.
        if (sDbHelper == null || sDbHelper.mContext != TPApplication.getAppContext()) {
            if (sDbHelper != null) {
                sDbHelper.close();
            }
            sDbHelper = new DbHelper();
        }
        return sDbHelper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DbHelper() {
            super(TPApplication.getAppContext(), "sincere.db", null, 1);
            mContext = TPApplication.getAppContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE occurrence (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, kind TEXT, date TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
