/*
 * The Room row for one logged call: an id plus six nullable text columns. Queries use the column
 * names given here, such as screeName, not the property names.
 */
package lorvabex.common.debugmode.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One logged backend call, shown by the debug screens (table apiData). */
@Entity(tableName = "apiData")
class ApiDataModel(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "apiName") var apiName: String?,
    @ColumnInfo(name = "apiReq") var apiReq: String?,
    @ColumnInfo(name = "apiRes") var apiRes: String?,
    @ColumnInfo(name = "screeName") var screen_name: String?,
    @ColumnInfo(name = "apiDateTime") var apiDateTime: String?,
    @ColumnInfo(name = "apiEndPoint") var api_end_point: String?
) {
    /**
     * For new rows: with autoGenerate, an id of 0 tells Room to assign the next id on insert.
     */
    constructor(apiName: String?, apiReq: String?, apiRes: String?, screen_name: String?, apiDateTime: String?, api_end_point: String?) :
            this(0, apiName, apiReq, apiRes, screen_name, apiDateTime, api_end_point)
}
