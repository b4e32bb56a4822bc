package lorvabex.common.calculator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.iw.manishaggarwal.R
import lorvabex.client.fragments.others.ToolbarFragment
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow

/**
 * One calculator of the home and of CalculatorsActivity, hosted by BrokerActivity (or ClientActivity)
 * through displayViewCalculator(N): its inputs, Calculate, and one result, by the standard formula
 * of its name. N (argument "calculator"): 3 SIP, 4 EMI, 5 cost of delay, 6 retirement, 7 education,
 * 8 marriage, 10 lumpsum. Rates are yearly per cent, compounded monthly for monthly amounts.
 */
class CalculatorFragment : Fragment() {

    /** A calculator: its title, input labels and formula (the inputs in label order → the result's label and amount). */
    private class Spec(val title: Int, val inputs: IntArray, val result: Int, val formula: (DoubleArray) -> Double)

    private lateinit var mSpec: Spec
    private val mInputs = ArrayList<EditText>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_calculator, container, false)
        mInputs.clear()
        mSpec = spec(requireArguments().getInt(ARG_CALCULATOR))
        (childFragmentManager.findFragmentById(R.id.frag_toolBar) as ToolbarFragment)
            .setUpToolBar(getString(mSpec.title), true, false, false, false, false, false, false)
        val labels = intArrayOf(R.id.tv_calc_label1, R.id.tv_calc_label2, R.id.tv_calc_label3, R.id.tv_calc_label4, R.id.tv_calc_label5)
        val fields = intArrayOf(R.id.et_calc_input1, R.id.et_calc_input2, R.id.et_calc_input3, R.id.et_calc_input4, R.id.et_calc_input5)
        for (i in labels.indices) {
            val label = view.findViewById<TextView>(labels[i])
            val field = view.findViewById<EditText>(fields[i])
            if (i < mSpec.inputs.size) {
                label.setText(mSpec.inputs[i])
                mInputs.add(field)
            } else {
                label.visibility = View.GONE
                field.visibility = View.GONE
            }
        }
        val tvResult = view.findViewById<TextView>(R.id.tv_calc_result)
        view.findViewById<Button>(R.id.btn_calculate).setOnClickListener {
            val values = DoubleArray(mInputs.size)
            for (i in mInputs.indices) {
                val value = mInputs[i].text.toString().trim().toDoubleOrNull()
                if (value == null || value < 0) {
                    mInputs[i].error = getString(R.string.calc_error_value)
                    tvResult.text = ""
                    return@setOnClickListener
                }
                values[i] = value
            }
            val amount = mSpec.formula(values)
            if (amount.isNaN() || amount.isInfinite()) {
                tvResult.text = getString(R.string.calc_error_inputs)
                return@setOnClickListener
            }
            val formatter = NumberFormat.getCurrencyInstance(Locale("en", "in"))
            formatter.maximumFractionDigits = 0
            formatter.minimumFractionDigits = 0
            tvResult.text = getString(mSpec.result, formatter.format(amount))
        }
        return view
    }

    companion object {
        const val ARG_CALCULATOR = "calculator"

        @JvmStatic
        fun newInstance(calculator: Int): CalculatorFragment {
            val fragment = CalculatorFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_CALCULATOR, calculator) }
            return fragment
        }

        /** Future value of a monthly SIP paid at the start of each month: P × ((1+i)^m − 1) / i × (1+i). */
        fun sipFutureValue(monthly: Double, yearlyRate: Double, months: Double): Double {
            val i = yearlyRate / 12 / 100
            return if (i == 0.0) monthly * months else monthly * ((1 + i).pow(months) - 1) / i * (1 + i)
        }

        /** The monthly SIP that grows to a goal's future cost (cost today inflated over the years). */
        private fun goalSip(costToday: Double, years: Double, inflation: Double, yearlyRate: Double): Double =
            costToday * (1 + inflation / 100).pow(years) / sipFutureValue(1.0, yearlyRate, years * 12)

        private fun spec(calculator: Int): Spec = when (calculator) {
            4 -> Spec(R.string.calc_emi, intArrayOf(R.string.calc_in_loan, R.string.calc_in_interest, R.string.calc_in_tenure),
                R.string.calc_out_emi) { v ->
                // EMI = P × i × (1+i)^m / ((1+i)^m − 1)
                val i = v[1] / 12 / 100
                val m = v[2] * 12
                if (i == 0.0) v[0] / m else v[0] * i * (1 + i).pow(m) / ((1 + i).pow(m) - 1)
            }
            5 -> Spec(R.string.calc_cost, intArrayOf(R.string.calc_in_monthly, R.string.calc_in_return, R.string.calc_in_years, R.string.calc_in_delay),
                R.string.calc_out_cost) { v ->
                // What starting v[3] months late loses by the same end date.
                sipFutureValue(v[0], v[1], v[2] * 12) - sipFutureValue(v[0], v[1], maxOf(v[2] * 12 - v[3], 0.0))
            }
            6 -> Spec(R.string.calc_retirement, intArrayOf(R.string.calc_in_expenses, R.string.calc_in_years_to_retire, R.string.calc_in_years_retired, R.string.calc_in_inflation),
                R.string.calc_out_corpus) { v ->
                // Yearly expenses at retirement (today's, inflated) for every year of retirement.
                v[0] * 12 * (1 + v[3] / 100).pow(v[1]) * v[2]
            }
            7 -> Spec(R.string.calc_education, intArrayOf(R.string.calc_in_cost_education, R.string.calc_in_years_goal, R.string.calc_in_inflation, R.string.calc_in_return),
                R.string.calc_out_goal_sip) { v -> goalSip(v[0], v[1], v[2], v[3]) }
            8 -> Spec(R.string.calc_marriage, intArrayOf(R.string.calc_in_cost_marriage, R.string.calc_in_years_goal, R.string.calc_in_inflation, R.string.calc_in_return),
                R.string.calc_out_goal_sip) { v -> goalSip(v[0], v[1], v[2], v[3]) }
            10 -> Spec(R.string.calc_lumpsum, intArrayOf(R.string.calc_in_lumpsum, R.string.calc_in_return, R.string.calc_in_years),
                R.string.calc_out_value) { v -> v[0] * (1 + v[1] / 100).pow(v[2]) }
            else -> Spec(R.string.calc_sip, intArrayOf(R.string.calc_in_monthly, R.string.calc_in_return, R.string.calc_in_years),
                R.string.calc_out_value) { v -> sipFutureValue(v[0], v[1], v[2] * 12) }
        }
    }
}
