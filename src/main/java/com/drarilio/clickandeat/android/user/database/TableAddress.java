/*
 * Holds the SQL for the addresses table as static helpers that take the open database from the
 * caller. Each Address field is stored in its own column, and the title is used as the row's id,
 * the primary key, so titles must be unique. Reads map the eleven columns back by position, so the
 * column list in each query and the order of the setters must stay in step. Inserts and updates
 * report failure as false instead of throwing.
 */
package com.drarilio.clickandeat.android.user.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarilio.clickandeat.android.user.location.Address;

import java.util.ArrayList;

public class TableAddress {
    public static final String TABLE_ADDRESSES = "addresses";

    public static boolean createTable(SQLiteDatabase db) {
        try {
            // Every column is TEXT, including lat and lng, so coordinates are stored and compared
            // as strings.
            db.execSQL("CREATE TABLE " + TABLE_ADDRESSES
                    + " (id TEXT PRIMARY KEY," +
                    "number TEXT, " +
                    "road TEXT, " +
                    "city TEXT," +
                    "area TEXT," +
                    "post_code TEXT," +
                    "lat TEXT," +
                    "lng TEXT," +
                    "country TEXT," +
                    "door TEXT," +
                    "floor TEXT)");
            return true;
        } catch (Exception ex) {
            // Also reached when the table already exists, so calling this again from onUpgrade
            // leaves the stored rows alone.
            return false;
        }

    }

    public static boolean insertAddress(SQLiteDatabase db, Address address) {
        SQLiteStatement insertStmt = null;
        try {
            String sql = "insert into " + TABLE_ADDRESSES
                    + "(id, number,road,city, area, post_code, lat, lng, country, door, floor) values (?,?,?,?,?,?,?,?,?,?,?)";

            insertStmt = db.compileStatement(sql);
            // The title goes into id. If that title is already stored, the primary key is broken,
            // the insert throws, and the method returns false.
            insertStmt.bindString(1, address.getTitle());
            insertStmt.bindString(2, address.getNumber());
            insertStmt.bindString(3, address.getRoad());
            insertStmt.bindString(4, address.getCity());
            insertStmt.bindString(5, address.getArea());
            insertStmt.bindString(6, address.getCode());
            insertStmt.bindString(7, address.getLat());
            insertStmt.bindString(8, address.getLng());
            insertStmt.bindString(9, address.getCountry());
            insertStmt.bindString(10, address.getDoor());
            insertStmt.bindString(11, address.getFloor());
            // bindString throws on a null value, so any null field also ends in the catch and
            // returns false.
            long count = insertStmt.executeInsert();
            insertStmt.close();
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Closes the statement on the failure path too, because the try only closes it after
            // an insert that completes normally.
            if (insertStmt != null) insertStmt.close();
            return false;
        }
    }

    public static ArrayList<Address> selectAddressesList(SQLiteDatabase db) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        // The column list is one comma-joined string placed in the SELECT as written, so positions
        // 0 to 10 below follow this order.
        Cursor cursor = db.query(TABLE_ADDRESSES,
                new String[]{"id, number,road,city, area, post_code, lat, lng, country, door, floor"},
                null, null, null, null, null);
        // An empty table skips the loop and returns an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                Address address = new Address();
                address.setTitle(cursor.getString(0));
                address.setNumber(cursor.getString(1));
                address.setRoad(cursor.getString(2));
                address.setCity(cursor.getString(3));
                address.setArea(cursor.getString(4));
                address.setCode(cursor.getString(5));
                address.setLat(cursor.getString(6));
                address.setLng(cursor.getString(7));
                address.setCountry(cursor.getString(8));
                address.setDoor(cursor.getString(9));
                address.setFloor(cursor.getString(10));
                addresses.add(address);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return addresses;
    }

    public static Address selectAddress(SQLiteDatabase db, String id) {
        Address address = new Address();
        // When no row has this id, the cursor is empty and the method returns the blank Address
        // created above instead of null.
        Cursor cursor = db.query(TABLE_ADDRESSES,
                new String[]{"id, number,road,city, area, post_code, lat, lng, country, door, floor"},
                "id=?", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            address.setTitle(cursor.getString(0));
            address.setNumber(cursor.getString(1));
            address.setRoad(cursor.getString(2));
            address.setCity(cursor.getString(3));
            address.setArea(cursor.getString(4));
            address.setCode(cursor.getString(5));
            address.setLat(cursor.getString(6));
            address.setLng(cursor.getString(7));
            address.setCountry(cursor.getString(8));
            address.setDoor(cursor.getString(9));
            address.setFloor(cursor.getString(10));
        }
        cursor.close();
        return address;
    }

    public static boolean deleteAddress(SQLiteDatabase db, String id) {
        // delete returns the number of removed rows, and because id is the primary key this is 0
        // or 1.
        return db.delete(TABLE_ADDRESSES, "id=?", new String[]{id}) > 0;
    }

    /**
     * Only id, door and floor are written; other columns keep their stored values. Writing the
     * title into id renames the key, and a clash with another row's id leaves the row as it was
     * and gives false.
     */
    public static boolean updateAddress(SQLiteDatabase db, Address address, String id) {
        ContentValues cv = new ContentValues();
        cv.put("id", address.getTitle());
        cv.put("door", address.getDoor());
        cv.put("floor", address.getFloor());
        // Example: renaming row "Work" to the id "Home" when "Home" already exists updates no row
        // under CONFLICT_IGNORE, so updated is 0.
        int updated = db.updateWithOnConflict(TABLE_ADDRESSES, cv, "id=?", new String[]{id}, SQLiteDatabase.CONFLICT_IGNORE);
        return updated > 0;
    }
}
