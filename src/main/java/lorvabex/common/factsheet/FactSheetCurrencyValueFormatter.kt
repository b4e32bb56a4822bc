/*
 * Formats chart values as Indian-locale currency with no fractional digits, so 1234.6 is rounded
 * to 1,235 and shown with the locale's currency symbol.
 */
package lorvabex.common.factsheet

import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.NumberFormat
import java.util.Locale

/**
 * Set IN currency for FactSheetGraph
 */
class FactSheetCurrencyValueFormatter: ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val format = NumberFormat.getCurrencyInstance(Locale("en", "in"))
        format.minimumFractionDigits = 0
        format.maximumFractionDigits = 0
        return format.format(value.toDouble())
    }

}
