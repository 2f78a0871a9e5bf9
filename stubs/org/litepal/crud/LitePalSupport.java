// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): save() inserts the
// object's fields as a row of the table named after its class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Date;

public class LitePalSupport {

    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.tableFor(getClass());
            ContentValues values = new ContentValues();
            for (Field f : LitePal.columns(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(f.getName(), ((Date) v).getTime());
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            // Each call inserts a new row and records no id, whereas LitePal keeps the row id and
            // updates that row on a later save.
            return db.insert(getClass().getSimpleName(), null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
