/*
 * Shows a bottom sheet where the user narrows a list either by category or by fund, each picked
 * from JSON data, and reports the pick through OnBottomFilterClickListener. The caller hands over
 * both JSON objects with setFilterData before the view exists. onViewCreated then builds the
 * Category/Fund switcher, fills the two pick lists from the "result" and "data" arrays, and wires
 * the buttons. A pick stores its id and name in the public fields, Apply reports them, and Reset
 * clears them. The close icon reports only when the last button pressed was Reset.
 */
package lorvabex.common.topscheme

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.iw.manishaggarwal.R

import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.utils.customView.CustomButton

import java.util.ArrayList

import org.json.JSONObject

/**
 * The listener may be null at construction; onAttach then falls back to the host activity when it
 * implements the callback.
 */
class TopSchemeFilter(private var listener: OnBottomFilterClickListener?) : BottomSheetDialogFragment() {
    // The fragment manager re-creates a shown sheet (after a rotation or a restart of the process)
    // with no arguments; that sheet reports to the activity it is attached to.
    constructor() : this(null)

    /**
     * Stays "" until an item is picked in the category list, and goes back to "" on reset, so the
     * listener receives "" for any side not chosen.
     */
    var mObjectiveId: String = ""
    var mFundId: String = ""
    var mObjectiveNameSelected: String = ""
    var mFundNameSelected: String = ""
    /**
     * Index-aligned with mObjectiveName and with the visible list built in setCategoryFilterUi,
     * and assigned only when the category JSON has a "result" key.
     */
    private lateinit var mObjectiveCode: Array<String?>
    private lateinit var mFundCode: Array<String?>
    private lateinit var mObjectiveName: Array<String?>
    private lateinit var mFundName: Array<String?>
    /**
     * Starts as an empty object, so a sheet shown without setFilterData still builds its views,
     * with empty lists.
     */
    private var mCategoryList: JSONObject = JSONObject()
    private var mFundListObj: JSONObject = JSONObject()
    private var mTopSchemeActivity: TopSchemeActivity? = null

    // "r" after a reset, "a" after an apply
    private var mClickedView: String = ""

    /**
     * The activity is kept as the context for the two list adapters, and an explicitly passed
     * listener is never replaced.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopSchemeActivity) {
            mTopSchemeActivity = context
        }
        if (listener == null && context is OnBottomFilterClickListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style has to be set here, before the dialog is created, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_top_scheme_filter, container, false)
    }

    /**
     * The data is read only once, in onViewCreated, so calling this after the sheet is shown
     * leaves the lists unchanged.
     */
    fun setFilterData(mFundObject: JSONObject, mCategory: JSONObject) {
        mFundListObj = mFundObject
        mCategoryList = mCategory
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switcher is wired first and the buttons last, after both lists have their adapters.
        setFilterDropdown()
        // Without a setFilterData call, as in a re-created sheet, both lists are empty.
        if (mCategoryList != null) setCategoryFilterUi(mCategoryList)
        if (mFundListObj != null) setFundFilterUi(mFundListObj)
        setListener()
    }

    /**
     * Each element of "result" must carry "objectiveid" and "objective", otherwise getString
     * throws JSONException. For example,
     * [{"objectiveid":"7","objective":"Equity"},{"objectiveid":"9","objective":"Debt"}] gives
     * codes ["7","9"] and names ["Equity","Debt"].
     */
    private fun setCategoryFilterUi(it: JSONObject) {
        val categoryList: ArrayList<String> = arrayListOf()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category).requestFocus()
        if (it.has("result")) {
            val mCategory = it.getJSONArray("result")
            mObjectiveCode = arrayOfNulls(mCategory.length())
            mObjectiveName = arrayOfNulls(mCategory.length())
            for (i in 0 until mCategory.length()) {
                val mObj = mCategory.getJSONObject(i)
                mObjectiveCode[i] = mObj.getString("objectiveid")
                mObjectiveName[i] = mObj.getString("objective")
                // getString returns a non-null value, so every index is added and categoryList[i]
                // keeps matching mObjectiveCode[i].
                mObjectiveName[i]?.let { it1 -> categoryList.add(it1) }
            }

            var adapter: ArrayAdapter<String>? = null
            mTopSchemeActivity?.let {
                adapter = ArrayAdapter(it, R.layout.list_item, categoryList)
            }

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
                .setAdapter(adapter)

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
                .onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    val selectedItem = parent.getItemAtPosition(position) as String
                    // The match is by text, not by position, because typing filters the dropdown
                    // and shifts positions. With "De" typed, "Debt" appears at position 0 but the
                    // loop finds index 1, giving mObjectiveId "9". If two names are the same, the
                    // first one wins.
                    for (i in 0 until categoryList.size) {
                        if (categoryList[i] == selectedItem) {
                            mObjectiveId = mObjectiveCode[i].toString()
                            mObjectiveNameSelected = mObjectiveName[i].toString()
                            break
                        }
                    }
                }

        }
    }

    /**
     * Works like setCategoryFilterUi, but reads the "data" array with the keys "fundid" and
     * "fundName" and fills mFundCode and mFundName.
     */
    private fun setFundFilterUi(it: JSONObject) {
        val categoryList: ArrayList<String> = arrayListOf()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).requestFocus()

        if (it.has("data")) {
            val mFund = it.getJSONArray("data")
            mFundCode = arrayOfNulls(mFund.length())
            mFundName = arrayOfNulls(mFund.length())
            for (i in 0 until mFund.length()) {
                val mObj = mFund.getJSONObject(i)
                mFundCode[i] = mObj.getString("fundid")
                mFundName[i] = mObj.getString("fundName")
                mFundName[i]?.let { it1 -> categoryList.add(it1) }
            }

            var adapter: ArrayAdapter<String>? = null
            mTopSchemeActivity?.let {
                adapter = ArrayAdapter(it, R.layout.list_item, categoryList)
            }

            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setAdapter(adapter)
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    val selectedItem = parent.getItemAtPosition(position) as String
                    // The same match by text, so a filtered list still maps to the right fund id.
                    for (i in 0 until categoryList.size) {
                        if (categoryList[i] == selectedItem) {
                            mFundId = mFundCode[i].toString()
                            mFundNameSelected = mFundName[i].toString()
                            break
                        }
                    }
                }

        }
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.imageView17).setOnClickListener {
            // After a reset, closing reports the cleared "" values so the host can drop its
            // earlier filter. After an apply, or with no button pressed, the sheet just closes.
            if (mClickedView == "r") {
                listener?.onCategoryClick(
                    mObjectiveId,
                    mObjectiveNameSelected,
                    mFundId,
                    mFundNameSelected
                )
                dismiss()
            } else {
                dismiss()
            }

        }

        // Reset clears the pick but leaves the sheet open. The host learns of it only through the
        // close icon or Apply.
        requireView().findViewById<CustomButton>(R.id.tv_reset_filter).setOnClickListener {
            mClickedView = "r"
            onResetFilter()
        }

        // Reports both sides at once, so a category and a fund picked in turn are sent together,
        // with "" for any side never picked.
        requireView().findViewById<CustomButton>(R.id.tv_apply_filter).setOnClickListener {
            mClickedView = "a"
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
                .setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
                .clearFocus()
            // The selection fields are not cleared here, so the values sent are the last picks
            // even though the text boxes are emptied below.
            listener?.onCategoryClick(
                mObjectiveId,
                mObjectiveNameSelected,
                mFundId,
                mFundNameSelected
            )
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
                .setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
                .setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
                .clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
                .clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).clearFocus()
            dismiss()
        }
    }

    /**
     * Empties all three text boxes and the four selection fields. The Category/Fund panel
     * visibility stays as it was.
     */
    private fun onResetFilter() {
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
            .setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
            .setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
            .clearFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_category)
            .clearFocus()
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_top_fund).clearFocus()
        mObjectiveId = ""
        mFundId = ""
        mObjectiveNameSelected = ""
        mFundNameSelected = ""
    }

    /**
     * Chooses which pick list is visible. Only the two fixed entries exist, so the else branch
     * means "Fund".
     */
    private fun setFilterDropdown() {
        val items = listOf(
            "Category",
            "Fund",
        )
        val adapter = ArrayAdapter(requireContext(), R.layout.list_item, items)
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
            .setAdapter(adapter)
        requireView().findViewById<AutoCompleteTextView>(R.id.tv_select_filter)
            .onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val selectedItem = parent.getItemAtPosition(position) as String
                // With the comparison ignoring case, "category" would match too. Only one input
                // layout is visible at a time, but both stored selections stay in place.
                if (selectedItem.equals("Category", ignoreCase = true)) {
                    requireView().findViewById<TextInputLayout>(R.id.til_select_cat).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility = View.GONE
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.til_select_cat).visibility = View.GONE
                    requireView().findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility = View.VISIBLE
                }
            }
    }

    companion object {
        /**
         * Fixed tag string for this sheet.
         */
        const val TAG = "TopSchemeFilter"
    }
}
