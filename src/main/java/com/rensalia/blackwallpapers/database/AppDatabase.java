/*
 * Room database with the single favourites table, built once and shared through a synchronized
 * getInstance.
 */
package com.rensalia.blackwallpapers.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Version 1 with no exported schema. Any change to Favourite's columns needs a new version and a
 * migration before Room will open the database.
 */
@Database(entities = {Favourite.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "favourites.db";
    private static AppDatabase INSTANCE;

    /**
     * The favourites screen reads the list on the main thread, so main-thread queries are allowed.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            // Built on the application context, so the shared instance holds no activity.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }

    public abstract FavouriteDao favouriteDao();
}
