/*
 * Keeps one process-wide SQLite connection in a static field and offers static calls for the
 * orders and addresses tables. setdb must run once with a Context before any other method, because
 * every other method uses db directly and fails with a NullPointerException while it is null.
 * Address reads and writes are passed to TableAddress with this connection. Order inserts, the
 * address match check and the status update are done here. The nested OpenHelper creates both
 * tables when the database file is new.
 */
package com.drarilio.clickandeat.android.user.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.drarilio.clickandeat.android.user.location.Address;

import java.util.ArrayList;

public class DBHelper {
    /**
     * Shared by all static methods. It is set once by setdb and reused afterwards, so Context
     * arguments on later setdb calls are ignored.
     */
    private static SQLiteDatabase db = null;
    private static final String DATABASE_NAME = "cneu.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database opens.
     */
    private static final int DATABASE_VERSION = 4;

    private DBHelper() {
    }

    public static boolean setdb(Context context) {
        if (db == null) {
            OpenHelper openHelper = new OpenHelper(context);
            // getWritableDatabase creates the file and runs OpenHelper.onCreate the first time it
            // opens.
            db = openHelper.getWritableDatabase();
        }
        return false;
    }

    public static boolean insertOrder(String id, String uuid) {
        try {
            String sql = "insert into orders(id, uuid,status,\"order\") values (?,?,?,?)";

            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.bindString(1, id);
            insertStmt.bindString(2, uuid);
            // executeInsert returns the new row id, or -1 on failure, so only a positive id counts
            // as success. A duplicate id breaks the primary key and ends in the catch, which
            // returns false.
            long count = insertStmt.executeInsert();

            insertStmt.close();
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean insertAddress(Address address) {
        return TableAddress.insertAddress(db, address);
    }

    public static ArrayList<Address> selectAddressesList() {
        return TableAddress.selectAddressesList(db);
    }

    public static Address selectAddress(String id) {
        return TableAddress.selectAddress(db, id);
    }

    public static boolean deleteAddress(String id) {
        return TableAddress.deleteAddress(db, id);
    }

    public static boolean updateAddress(Address address, String id) {
        return TableAddress.updateAddress(db, address, id);
    }

    /**
     * Matches every stored field except id, so two addresses that differ only in title count as
     * the same address. Values are compared as text, so a latitude written with different digits
     * does not match.
     */
    public static boolean AddressExists(Address address) {
        Cursor cursor = db.query("addresses", new String[]{"id, number,road,city, area, post_code, lat, lng, country, door, floor"},
                "number=?"
                        + " AND road=?"
                        + " AND city=?"
                        + " AND area=?"
                        + " AND post_code=?"
                        + " AND lat=?"
                        + " AND lng=?"
                        + " AND country=?"
                        + " AND door=?"
                        + " AND floor=?",
                new String[]{address.getNumber(), address.getRoad(), address.getCity(), address.getArea(),
                        address.getCode(), address.getLat(), address.getLng(), address.getCountry(),
                        address.getDoor(), address.getFloor()}, null, null, null);
        // moveToFirst is true when at least one row matched.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public static long updateStatus(String id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Returns the count of changed rows, which is 0 when no order has this id.
        return DBHelper.db.update("orders", cv, "id=?", new String[]{id});
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                DBTables.createTableOrders(db);
                TableAddress.createTable(db);
            } catch (Exception e) {
                throw new Error("Unable to create Tables " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Creating tables that already exist fails inside each create method, and that method
            // returns false instead of throwing. The existing tables and their rows stay as they
            // are.
            onCreate(db);
        }
    }
}
