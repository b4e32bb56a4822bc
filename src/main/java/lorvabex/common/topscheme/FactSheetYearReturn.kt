/*
 * Holds one year's return figure for a fact sheet as mutable text.
 */
package lorvabex.common.topscheme

data class FactSheetYearReturn(var yearReturn: String)
