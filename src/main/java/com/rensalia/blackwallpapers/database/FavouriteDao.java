/*
 * Room queries on the favourites table, keyed by picture id.
 */
package com.rensalia.blackwallpapers.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavouriteDao {

    /**
     * Gives 0 or 1, because id is the primary key.
     */
    @Query("SELECT COUNT(*) FROM favourites WHERE id = :id")
    int checkFavourite(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFavourite(Favourite favourite);

    /**
     * Deleting an id that is not stored changes nothing.
     */
    @Query("DELETE FROM favourites WHERE id = :id")
    void delFavourite(String id);

    /* Newest first */
    @Query("SELECT * FROM favourites ORDER BY time DESC")
    List<Favourite> getFavouriteList();
}
