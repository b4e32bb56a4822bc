package lorvabex.common.piechart.data

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.iw.manishaggarwal.R
import lorvabex.activity.AppApplication
import lorvabex.utils.UtilityKotlin

/**
 * Marker of the fact-sheet NAV chart: the date and NAV of the touched point. The x value is the
 * point's index in AppApplication.sheetDataList, which the fact sheet fills with the plotted rows.
 */
class FactSheetMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val tvMarkerDate: TextView = findViewById(R.id.tv_marker_date)
    private val tvMarkerNav: TextView = findViewById(R.id.tv_marker_nav)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val index = e.x.toInt()
        tvMarkerDate.text = if (index >= 0 && index < AppApplication.sheetDataList.size) {
            UtilityKotlin.formatApiGraphMarkerDate(AppApplication.sheetDataList[index].optString("navDate"))
        } else {
            ""
        }
        tvMarkerNav.text = context.getString(R.string.Rs) + " " + String.format("%.2f", e.y)
        super.refreshContent(e, highlight)
    }
}
