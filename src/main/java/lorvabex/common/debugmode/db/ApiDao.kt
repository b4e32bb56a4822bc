/*
 * Room access to the apiData table: single-row insert, delete and update, clearing all rows, and
 * two full reads in different orders.
 */
package lorvabex.common.debugmode.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ApiDao {
    @Insert
    fun insertApiData(apiData: ApiDataModel)

    @Delete
    fun deleteApiData(apiData: ApiDataModel)

    @Update
    fun updateApiData(apiData: ApiDataModel)

    @Query("DELETE FROM apiData")
    fun deleteAll()

    /**
     * apiDateTime is text, so newest-first holds only while the stored strings sort in time order.
     */
    @Query("Select * from apiData order by apiDateTime desc")
    fun getApiDate(): List<ApiDataModel>

    @Query("Select * from apiData order by id")
    fun getApisData(): LiveData<List<ApiDataModel>>
}
