/*
 * Declares the Room queries on the artworks table: a live list, insert-or-replace, lookup by id,
 * delete and a row count.
 */
package com.ralravex.pixelforge.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralravex.pixelforge.model.PixelArt

/**
 * The list query breaks ties on updatedAt by the larger id first. The non-LiveData queries block,
 * and Room refuses them on the main thread because AppDatabase never allows main-thread queries.
 */
@Dao
interface ArtworkDao {

    // Newest first
    @Query("SELECT * FROM artworks ORDER BY updatedAt DESC, id DESC")
    fun getAllArtworks(): LiveData<List<PixelArt>>

    // Saving an artwork again replaces its row
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertArtwork(artwork: PixelArt): Long

    /**
     * Gives null when no row has this id.
     */
    @Query("SELECT * FROM artworks WHERE id = :id")
    fun getArtworkById(id: Long): PixelArt?

    @Delete
    fun deleteArtwork(artwork: PixelArt)

    @Query("SELECT COUNT(*) FROM artworks")
    fun getArtworkCount(): Int
}
