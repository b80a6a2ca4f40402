package com.velsara.android.audiocycle.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store of favourite tracks and of the play history (last play, play count), keyed by
 * MediaStore audio id. Rows are ordered by their AUTOINCREMENT id: a favourite keeps the place where it was
 * added, a play moves the track to the newest row of the history.
 */
public class FavoritesManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final int VERSION = 1;

    private static final String FAVORITES = "favorites";
    private static final String HISTORY = "history";
    private static final String SONG_ID = "song_id";
    private static final String PLAY_COUNT = "play_count";

    private static FavoritesManager sInstance;

    private final Context appContext;

    private FavoritesManager(Context appContext) {
        super(appContext, DATABASE_NAME, null, VERSION);
        this.appContext = appContext;
    }

    public static synchronized FavoritesManager getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new FavoritesManager(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_ID + " INTEGER NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE " + HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_ID + " INTEGER NOT NULL UNIQUE, " + PLAY_COUNT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addFavorite(long songId) {
        final ContentValues values = new ContentValues(1);
        values.put(SONG_ID, songId);
        getWritableDatabase().insertWithOnConflict(FAVORITES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized void removeFavorite(long songId) {
        getWritableDatabase().delete(FAVORITES, SONG_ID + "=?", new String[]{String.valueOf(songId)});
    }

    public synchronized boolean isFavorite(long songId) {
        final Cursor cursor = getReadableDatabase().query(FAVORITES, new String[]{SONG_ID},
                SONG_ID + "=?", new String[]{String.valueOf(songId)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Favourites in the order they were added. */
    public synchronized long[] getFavoriteIds() {
        return queryIds(FAVORITES, "_id ASC");
    }

    /** Records one play of the track: it becomes the most recent one and its play count goes up by one. */
    public synchronized void addPlay(long songId) {
        final SQLiteDatabase db = getWritableDatabase();
        final String[] args = {String.valueOf(songId)};
        db.beginTransaction();
        try {
            int count = 0;
            final Cursor cursor = db.query(HISTORY, new String[]{PLAY_COUNT}, SONG_ID + "=?", args,
                    null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            db.delete(HISTORY, SONG_ID + "=?", args);
            final ContentValues values = new ContentValues(2);
            values.put(SONG_ID, songId);
            values.put(PLAY_COUNT, count + 1);
            db.insert(HISTORY, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Played tracks, the most recently played first. */
    public synchronized long[] getRecentIds() {
        return queryIds(HISTORY, "_id DESC");
    }

    /** Played tracks, the most played first (ties: the more recent first). */
    public synchronized long[] getMostPlayedIds() {
        return queryIds(HISTORY, PLAY_COUNT + " DESC, _id DESC");
    }

    /** Forgets the tracks in both lists (e.g. after they were deleted). */
    public synchronized void removeTracks(long[] songIds) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (long id : songIds) {
                final String[] args = {String.valueOf(id)};
                db.delete(FAVORITES, SONG_ID + "=?", args);
                db.delete(HISTORY, SONG_ID + "=?", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long[] queryIds(String table, String orderBy) {
        final Cursor cursor = getReadableDatabase().query(table, new String[]{SONG_ID},
                null, null, null, null, orderBy);
        try {
            final long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }
}
