/*
 * Declares an empty public class with no members.
 */
package com.drarilio.clickandeat.android.user.database;

public class Queries {
}
