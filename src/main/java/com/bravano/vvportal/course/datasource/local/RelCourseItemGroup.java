/*
 * Room entity linking an item to a group within a library, in rel_course_item_group.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "rel_course_item_group")
public class RelCourseItemGroup {

    /**
     * An _id of 0, as left by the constructor, is stored as NULL on insert so SQLite picks a new
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;

    public int libraryId, groupId, itemId;

    public RelCourseItemGroup(int libraryId, int groupId, int itemId) {
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
