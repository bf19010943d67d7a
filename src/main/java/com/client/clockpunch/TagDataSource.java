/*
 * Reads and writes rows of the tag table through the shared database from PTApplication, turning
 * each row into a Tag with cursorToTag. Inserts read the new row back by its id, so callers get
 * the values as stored. Queries walk the cursor from the first row to past the last and close it
 * before returning, and the list queries order rows by ascending _id.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagDataSource {

    /**
     * Column set every query selects; cursorToTag reads each of these by name, so a query missing
     * one would throw.
     */
    public static String[] mAllColumns = {"_id", "name", "color",
            "hide_from_main", "hide_from_search", "break_duration",
            "break_method"};

    /**
     * Stores only name, color, break duration and break method, leaving out newTag's id and both
     * hide flags. The returned Tag is rebuilt from the inserted row, so its id is the new row id.
     */
    public static Tag saveTag(Tag newTag) {
        SQLiteDatabase db = PTApplication.getDB();
        ContentValues values = new ContentValues();
        values.put("name", newTag.getName());
        values.put("color", newTag.getColor().getValue());
        values.put("break_duration", newTag.getBreakDuration());
        values.put("break_method", newTag.getBreakMethod().getValue());
        // If the insert fails, db.insert returns -1, the query finds no row, and reading the empty
        // cursor throws; saveTags catches that to skip the tag.
        long tagId = db.insert("tag", null, values);
        Cursor cursor = db.query("tag",
                mAllColumns, "_id = " + tagId, null,
                null, null, null);

        Tag insertedTag;
        try {
            cursor.moveToFirst();
            insertedTag = cursorToTag(cursor);
        } finally {
            cursor.close();
        }
        return insertedTag;
    }

    // returns HashMap of the saved tags (key = ID of the tag passed in)
    public static HashMap<Long, Tag> saveTags(HashMap<String, Tag> newTags) {
        HashMap<Long, Tag> insertedTags = new HashMap<>();
        for (Tag tag : newTags.values()) {
            try {
                insertedTags.put(tag.getId(), saveTag(tag));
            } catch (Exception e) {
                Log.w("CLOCK PUNCH TAG", "Error while saving new tag, skipping...");
            }
        }
        return insertedTags;
    }

    /**
     * Returns null when no row has that id.
     */
    public static Tag getTagById(long tagId) {
        SQLiteDatabase db = PTApplication.getDB();
        Cursor cursor = db.query("tag",
                mAllColumns, "_id = " + tagId, null,
                null, null, null);

        cursor.moveToFirst();
        Tag tag = null;
        if (!cursor.isAfterLast()) {
            tag = cursorToTag(cursor);
        }
        cursor.close();
        return tag;
    }

    /**
     * The name is bound as a query argument rather than joined into the SQL text.
     */
    public static boolean isTagNameExists(String tagName) {
        SQLiteDatabase db = PTApplication.getDB();
        Cursor cursor = db.query("tag", mAllColumns,
                "name = ?", new String[]{tagName}, null, null, null);
        cursor.moveToFirst();
        // tag exists if a row was found
        boolean exists = !cursor.isAfterLast();
        cursor.close();
        return exists;
    }

    /**
     * Inserts a row named from the no_tag_title string through the database passed in rather than
     * PTApplication's, writing name, color and break method, and returns that row as stored.
     */
    public static Tag createAndSaveInitialTag(SQLiteDatabase db) {
        Tag newTag = new Tag();
        newTag.setName(PTApplication.getAppContext().getString(R.string.no_tag_title));
        newTag.setColor(PTUtils.TagColor.DEFAULT);
        newTag.setBreakMethod(PTUtils.BreakMethod.MANUAL);
        ContentValues values = new ContentValues();
        values.put("name", newTag.getName());
        values.put("color", newTag.getColor().getValue());
        values.put("break_method", newTag.getBreakMethod().getValue());
        long tagId = db.insert("tag", null, values);
        Cursor cursor = db.query("tag",
                mAllColumns, "_id = " + tagId, null,
                null, null, null);

        cursor.moveToFirst();
        Tag initialTag = cursorToTag(cursor);
        cursor.close();
        return initialTag;
    }

    public static List<Tag> getAllTags(boolean excludeTagsHiddenFromMain, boolean excludeTagsHiddenFromSearch) {
        SQLiteDatabase db = PTApplication.getDB();
        List<Tag> tags = new ArrayList<>();

        // Example: both flags true give "hide_from_main = 0 and hide_from_search = 0"; both false
        // leave selection null, which returns every row.
        String selection = null;
        if (excludeTagsHiddenFromMain) {
            selection = "hide_from_main = 0";
        }
        if (excludeTagsHiddenFromSearch) {
            if (selection != null) {
                selection += " and ";
            }
            else { // selection is null and need to be initialized
                selection = "";
            }
            selection += "hide_from_search = 0";
        }

        Cursor cursor = db.query("tag",
                mAllColumns, selection, null, null, null, "_id");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag tag = cursorToTag(cursor);
            tags.add(tag);
            cursor.moveToNext();
        }
        cursor.close();
        return tags;
    }

    /**
     * Skips the row with _id 1 and hands back an open cursor already on its first row, which the
     * caller must close. Returns null instead of an empty cursor.
     */
    public static Cursor getAllUserTagsAsCursor() {
        SQLiteDatabase db = PTApplication.getDB();

        String selection = "_id != 1";
        Cursor cursor = db.query("tag",
                mAllColumns, selection, null, null, null, "_id");

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    // returns HashMap of all tags (key = tag id)
    public static HashMap<Long, Tag> getAllAsHashMap() {
        SQLiteDatabase db = PTApplication.getDB();
        HashMap<Long, Tag> tags = new HashMap<>();
        Cursor cursor = db.query("tag",
                mAllColumns, null, null, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag tag = cursorToTag(cursor);
            tags.put(tag.getId(), tag);
            cursor.moveToNext();
        }
        cursor.close();
        return tags;
    }

    // returns HashMap of all tags names to IDs (key = tag name, value = tag ID)
    public static HashMap<String, Long> getAllNamesToIdsHashMap() {
        SQLiteDatabase db = PTApplication.getDB();
        HashMap<String, Long> tags = new HashMap<>();
        Cursor cursor = db.query("tag",
                mAllColumns, null, null, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tag tag = cursorToTag(cursor);
            tags.put(tag.getName(), tag.getId());
            cursor.moveToNext();
        }
        cursor.close();
        return tags;
    }

    /**
     * Same rule as above: a repeated name keeps whichever tag the map iteration reaches last.
     */
    public static HashMap<String, Long> convertIdsHashMapToNamesToIdsHashMap(HashMap<Long, Tag> idsTagsHashMap) {
        HashMap<String, Long> tagsNamesToIdsHashMap = new HashMap<>();
        for (Tag tag : idsTagsHashMap.values()) {
            tagsNamesToIdsHashMap.put(tag.getName(), tag.getId());
        }
        return tagsNamesToIdsHashMap;
    }

    /**
     * True when at least one row was removed, false for an unknown id.
     */
    public static boolean deleteTagByTagId(long tagId) {
        SQLiteDatabase db = PTApplication.getDB();
        int rowsAffected = db.delete("tag",
                "_id = " + tagId, null);

        return rowsAffected != 0;
    }

    /**
     * Writes name, color, both hide flags and break duration; the break method is not part of this
     * update. Returns the same object when exactly one row changed, and null when no row matched
     * or the update threw.
     */
    public static Tag updateTag(Tag tagToUpdate) {
        SQLiteDatabase db = PTApplication.getDB();
        ContentValues values = new ContentValues();
        values.put("name", tagToUpdate.getName());
        values.put("color", tagToUpdate.getColor().getValue());
        values.put("hide_from_main", tagToUpdate.getHideFromMain());
        values.put("hide_from_search", tagToUpdate.getHideFromSearch());
        values.put("break_duration", tagToUpdate.getBreakDuration());

        int result = 0;
        try {
            result = db.update("tag", values, "_id = " + tagToUpdate.getId(), null);
        }
        catch (Exception ignored) {}
        return (result == 1) ? tagToUpdate : null; // should affect only one row
    }

    public static Tag cursorToTag(Cursor cursor) {
        Tag tag = new Tag();
        tag.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        tag.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        PTUtils.TagColor tagColor = PTUtils.TagColor.getTagColorByColor(cursor.getInt(
                cursor.getColumnIndexOrThrow("color")));
        tag.setColor(tagColor);
        // Flags are stored as integers and read as true only for 1; any other value reads as
        // false.
        boolean hideFromMain = (cursor.getInt(cursor.getColumnIndexOrThrow("hide_from_main")) == 1);
        tag.setHideFromMain(hideFromMain);
        boolean hideFromSearch = (cursor.getInt(cursor.getColumnIndexOrThrow("hide_from_search")) == 1);
        tag.setHideFromSearch(hideFromSearch);
        tag.setBreakDuration(cursor.getInt(cursor.getColumnIndexOrThrow("break_duration")));
        int breakMethodValue = cursor.getInt(cursor.getColumnIndexOrThrow("break_method"));
        tag.setBreakMethod(PTUtils.BreakMethod.getBreakMethodByID(breakMethodValue));
        return tag;
    }

}
