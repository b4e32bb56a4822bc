/*
 * Holds one Room database per process for the debug log. It is opened lazily from the application
 * context, so the static field keeps no activity alive.
 */
package lorvabex.common.debugmode.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's debug log of backend calls; ApiDataBase_Impl is its checked-in generated code. */
@Database(entities = [ApiDataModel::class], version = 1, exportSchema = false)
abstract class ApiDataBase : RoomDatabase() {
    abstract fun apiDao(): ApiDao

    companion object {
        private const val DATABASE_NAME = "api_data_db"

        @Volatile
        private var sInstance: ApiDataBase? = null

        @JvmStatic
        fun getInstance(context: Context): ApiDataBase =
            sInstance ?: synchronized(this) {
                sInstance ?: Room.databaseBuilder(context.applicationContext, ApiDataBase::class.java, DATABASE_NAME)
                    .build().also { sInstance = it }
            }
    }
}
