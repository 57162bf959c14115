// Small replacement for NoHttp's DBCookieStore written for this project (not the library): cookies kept in SQLite, handed to okhttp.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieJar {
    private final SQLiteOpenHelper helper;
    private boolean enable = true;

    public DBCookieStore(Context context) {
        helper = new SQLiteOpenHelper(context, "nohttp_cookie.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cookie (name TEXT, domain TEXT, path TEXT, url TEXT, header TEXT,"
                        + " PRIMARY KEY (name, domain, path))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /** A cookie that comes already expired removes the stored one. */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (!enable) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Cookie cookie : cookies) {
            String[] key = {cookie.name(), cookie.domain(), cookie.path()};
            db.execSQL("DELETE FROM cookie WHERE name = ? AND domain = ? AND path = ?", key);
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                db.execSQL("INSERT INTO cookie (name, domain, path, url, header) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{cookie.name(), cookie.domain(), cookie.path(), url.toString(), cookie.toString()});
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> found = new ArrayList<>();
        if (!enable) {
            return found;
        }
        try (Cursor rows = helper.getReadableDatabase().rawQuery("SELECT url, header FROM cookie", null)) {
            while (rows.moveToNext()) {
                Cookie cookie = Cookie.parse(HttpUrl.get(rows.getString(0)), rows.getString(1));
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    found.add(cookie);
                }
            }
        }
        return found;
    }
}
