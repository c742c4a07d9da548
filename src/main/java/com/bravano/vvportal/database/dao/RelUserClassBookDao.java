/*
 * Declares the Room queries for rel_user_class_book, which ties a user and a book, together with
 * its book company, to a classroom: an insert with replace, deletes by user and book or by user
 * alone, and a single-row lookup.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.bravano.vvportal.entity.RelUserClassBook;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface RelUserClassBookDao {

    @Insert(onConflict = REPLACE)
    void insert(RelUserClassBook bean);

    @Query("DELETE FROM rel_user_class_book WHERE userId = :user AND bookId = :bookId AND bookCompanyId = :bookCompanyId")
    void clearByUserAndBook(int user, int bookId, int bookCompanyId);

    @Query("DELETE FROM rel_user_class_book WHERE userId = :user")
    void clearByUser(int user);

    /**
     * Returns one row or null; when several rows match, only the first is returned.
     */
    @Query("SELECT * FROM rel_user_class_book WHERE userId = :user AND bookId = :bookId AND bookCompanyId = :bookCompanyId")
    RelUserClassBook findById(int user, int bookId, int bookCompanyId);
}
