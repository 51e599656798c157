/*
 * Creates the orders table, with a text id key and text uuid, status and order columns, and
 * reports success as a boolean instead of throwing.
 */
package com.drarilio.clickandeat.android.user.database;

import android.database.sqlite.SQLiteDatabase;

public class DBTables {
    public static final String TABLE_ORDERS = "orders";

    public static boolean createTableOrders(SQLiteDatabase db) {
        try {
            // order is quoted because ORDER is an SQL keyword.
            db.execSQL("CREATE TABLE " + TABLE_ORDERS
                    + " (id TEXT PRIMARY KEY," +
                    "uuid TEXT, " +
                    "status TEXT, " +
                    "\"order\" TEXT)");
            return true;
        } catch (Exception ex) {
            return false;
        }

    }
}
