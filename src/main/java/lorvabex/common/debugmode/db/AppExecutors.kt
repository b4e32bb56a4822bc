/*
 * One process-wide single-thread executor, so debug log database work leaves the main thread and
 * runs one task at a time, in submission order.
 */
package lorvabex.common.debugmode.db

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs the debug log's database writes off the main thread. */
class AppExecutors private constructor(private val diskIO: Executor) {
    fun diskIO(): Executor = diskIO

    companion object {
        @Volatile
        private var sInstance: AppExecutors? = null

        @JvmStatic
        fun getInstance(): AppExecutors =
            sInstance ?: synchronized(this) {
                // Created under the lock so that concurrent first calls share one thread.
                sInstance ?: AppExecutors(Executors.newSingleThreadExecutor()).also { sInstance = it }
            }
    }
}
