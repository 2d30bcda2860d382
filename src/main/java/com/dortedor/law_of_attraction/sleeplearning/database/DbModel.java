/*
 * Wraps a SQLite database holding the store table: the open helper creates and fills it the first
 * time it is opened, read turns query cursors into StoreItemDetails lists, and update writes one
 * column of one row by _id. Callers must call open before any query or update, since db stays null
 * until then, and call close when done; each caller in this document creates its own DbModel for a
 * short open, use and close cycle.
 */
package com.dortedor.law_of_attraction.sleeplearning.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.model.StoreItemDetails;

import java.util.ArrayList;

/**
 * The store table: row 1 is the free Law of Attraction audio, then one row per SKU sold in the store.
 */
public class DbModel {
    private static final String DB_NAME = "sleeplearning.db";
    private static final String TABLE = "store";
    private static final String SKU_PREFIX = "com.dortedor.law_of_attraction.sleeplearning.";
    /**
     * The order sets the _id values: the free row gets 1, then allproducts 2, animal_attraction 3,
     * attract_love 5 and so on up to serenity_sleep_music 16.
     */
    private static final String[] SKUS = {"allproducts", "animal_attraction", "attract_good_luck", "attract_love",
            "create_opportunities", "make_new_friends", "positive_thinking", "self_esteem_boost",
            "start_your_day_right", "the_exiting_life", "unlimited_motivation", "you_and_success",
            "calm_night_sleep_music", "dreamscape_sleep_music", "serenity_sleep_music"};

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DbModel(final Context context) {
        // onCreate runs only when the database file does not exist yet, the first time open calls
        // getWritableDatabase.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, audio TEXT,"
                        + " type TEXT, downloaded INTEGER, purchased INTEGER, link TEXT, price TEXT)");
                insert(db, context.getString(R.string.law_of_attraction_audio),
                        "LOA Wealth SLS Law of Attraction App FIXED.mp3", "", 1, context.getString(R.string.free));
                for (String sku : SKUS) {
                    StringBuilder title = new StringBuilder();
                    // Capitalizes each underscore-separated word: attract_love becomes Attract
                    // Love, with audio Attract Love.mp3 and link SKU_PREFIX plus attract_love;
                    // allproducts is one word and becomes Allproducts.
                    for (String word : sku.split("_")) {
                        title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0)))
                                .append(word.substring(1));
                    }
                    insert(db, title.toString(), title + ".mp3", SKU_PREFIX + sku, 0, "");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static void insert(SQLiteDatabase db, String title, String audio, String link, int purchased, String price) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("audio", audio);
        // Every row starts with type audio and downloaded 0.
        values.put("type", "audio");
        values.put("downloaded", 0);
        values.put("purchased", purchased);
        values.put("link", link);
        values.put("price", price);
        db.insert(TABLE, null, values);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public ArrayList<StoreItemDetails> getAllData() {
        // Ordered by _id, so list index i holds the row with _id i + 1 as long as no rows are
        // deleted.
        return read(db.query(TABLE, null, null, null, null, null, "_id"));
    }

    /**
     * Rows whose title contains the key, ignoring case.
     */
    public ArrayList<StoreItemDetails> getData(String key) {
        // An empty key gives %%, which matches every row; a % or _ inside the key also acts as a
        // LIKE wildcard.
        return read(db.query(TABLE, null, "title LIKE ?", new String[]{"%" + key + "%"}, null, null, "_id"));
    }

    /**
     * Reads columns by position, relying on a null column list returning them in CREATE TABLE
     * order; the cursor is closed here, so callers pass a fresh one.
     */
    private ArrayList<StoreItemDetails> read(Cursor cursor) {
        ArrayList<StoreItemDetails> items = new ArrayList<StoreItemDetails>();
        while (cursor.moveToNext()) {
            StoreItemDetails item = new StoreItemDetails();
            item.id = cursor.getInt(0);
            item.title = cursor.getString(1);
            item.audioName = cursor.getString(2);
            item.type = cursor.getString(3);
            item.isDownloaded = cursor.getInt(4);
            item.isPurchased = cursor.getInt(5);
            item.link = cursor.getString(6);
            item.price = cursor.getString(7);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void updatePriceInfo(int id, String price) {
        update(id, "price", price);
    }

    public void updatePurchasedInfo(int id, int flag) {
        update(id, "purchased", flag);
    }

    public void updateDownLoadInfo(int id, int flag) {
        update(id, "downloaded", flag);
    }

    private void update(int id, String column, Object value) {
        ContentValues values = new ContentValues();
        // The value is stored as a string; SQLite's INTEGER affinity turns a flag such as 1 back
        // into an integer, so getInt reads it as before.
        values.put(column, String.valueOf(value));
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
