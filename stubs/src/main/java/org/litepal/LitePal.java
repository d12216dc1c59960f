// Stand-in for LitePal (not served): only the members this app calls.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        if (sHelper != null) sHelper.close();
        sHelper = null;
    }

    // Tables are created by their users ("create table if not exists").
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
