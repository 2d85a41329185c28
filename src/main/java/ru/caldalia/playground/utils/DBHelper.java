package ru.caldalia.playground.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache of the news screen: the news list and the front page's cards, each row keyed by its
 * item's hashCode in id.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "playground.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table newslist (id integer primary key, url text, name text, date text, cover_image text, comments integer, likes integer, time integer);");
        db.execSQL("create table cardlist (id integer primary key, url text, title text, subtitle text, image text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
