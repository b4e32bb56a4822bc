/*
 * Shows a help screen listing ten question-and-answer pairs, each of which expands and collapses
 * when tapped. onAttach takes the session from whichever host it joins, ClientActivity or
 * BrokerActivity. onCreateView inflates the layout and sets up the RecyclerView. prepareFaqData
 * then reads the stored app-info JSON, splices the company name and email into a few entries, and
 * hands two parallel string arrays to FaqAdapter. The fragment must be attached to one of those
 * two activities: otherwise mSession stays null and the non-null assertions in prepareFaqData
 * throw.
 */
package lorvabex.client.fragments.help

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomTextViewRegular

import kotlinx.android.synthetic.main.fragment_faq.view.*

import org.json.JSONObject

class FaqFragment : Fragment() {

    private var mBrokerActivity: BrokerActivity? = null
    private var mClientActivity: ClientActivity? = null
    private var mSession: AppSession? = null
    private var mFaqAdapter: FaqAdapter? = null

    /**
     * Holds the parsed app info, or an empty JSONObject when none is stored.
     */
    private var mAppJSONObject: JSONObject? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves mSession null.
        if (context is ClientActivity) {
            mClientActivity = context
            mSession = AppSession.getInstance(mClientActivity)
        } else if (context is BrokerActivity) {
            mBrokerActivity = context
            mSession = AppSession.getInstance(mBrokerActivity)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mRootView = inflater.inflate(R.layout.fragment_faq, container, false);

        setRecyclerViewAdapter(mRootView)

        return mRootView
    }

    private fun prepareFaqData(mRoot: View) {
        // With no stored app info, the whole list is hidden and no adapter is set, so no questions
        // appear at all.
        if (mSession!!.appInfo == null || TextUtils.isEmpty(mSession!!.appInfo)) {
            mAppJSONObject = JSONObject()
            mRoot.rv_faq.visibility = View.GONE
        } else {
            // The JSONObject string constructor throws JSONException on malformed text, and
            // nothing here catches it.
            mAppJSONObject = JSONObject(mSession?.appInfo)
            // optString returns an empty string for a missing key, so a missing key just keeps
            // these defaults.
            var compName = ""
            var email = ""
            if (!TextUtils.isEmpty(mAppJSONObject?.optString("compName")))
                compName = mAppJSONObject!!.optString("compName")

            if (!TextUtils.isEmpty(mAppJSONObject?.optString("email")))
                email = mAppJSONObject?.optString("email")!!

            // The two arrays are paired by index: ques[i] goes with ans[i]. Q5 gets the company
            // name and a question mark appended, A5 gets the email and A6 gets the company name.
            // When the company name is empty, Q5 ends in a space followed by a question mark.
            val ques = arrayOf(getString(R.string.faq_Q1),
                    getString(R.string.faq_Q2),
                    getString(R.string.faq_Q3),
                    getString(R.string.faq_Q4),
                    getString(R.string.faq_Q5) + " $compName?",
                    getString(R.string.faq_Q6),
                    getString(R.string.faq_Q7),
                    getString(R.string.faq_Q8),
                    getString(R.string.faq_Q9),
                    getString(R.string.faq_Q10))

            val ans = arrayOf(getString(R.string.faq_A1),
                    getString(R.string.faq_A2),
                    getString(R.string.faq_A3),
                    getString(R.string.faq_A4),
                    getString(R.string.faq_A5) + " $email",
                    getString(R.string.faq_A6) + " $compName",
                    getString(R.string.faq_A7),
                    getString(R.string.faq_A8),
                    getString(R.string.faq_A9),
                    getString(R.string.faq_A10))

            // The adapter sizes the list from ques, and onBindViewHolder indexes ans at the same
            // positions, so both arrays need the same length.
            mFaqAdapter = FaqAdapter(ques, ans)
            mRoot.rv_faq.adapter = mFaqAdapter
            mRoot.rv_faq.visibility = View.VISIBLE
        }

    }

    private fun setRecyclerViewAdapter(mRoot: View) {
        // Sets up the list before prepareFaqData decides whether to fill it or hide it.
        mRoot.rv_faq.setHasFixedSize(true)
        mRoot.rv_faq.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        prepareFaqData(mRoot)
    }


    /**
     * Binds each FAQ row from the two parallel arrays passed in by prepareFaqData.
     */
    class FaqAdapter(private val ques: Array<String>,
                     private val ans: Array<String>) :
            RecyclerView.Adapter<FaqAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
            return MyViewHolder(v)
        }

        override fun getItemCount(): Int {
            return ques.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.mTvQuestions.text=ques[position]
            holder.mTvAnswers.text=ans[position]
            // Expanded state lives only in the view, not the data, so each bind starts collapsed.
            holder.mTvAnswers.visibility = View.GONE
            holder.mIvToggle.setBackgroundResource(R.drawable.menu_down)
            // The listener is set again on every bind, so it always acts on this holder's views.
            // It flips the answer's visibility and the arrow icon together, so the icon stays in
            // step with whether the answer is shown.
            holder.mCvFaq.setOnClickListener {
                if (holder.mTvAnswers.visibility == View.VISIBLE) {
                    holder.mIvToggle.setBackgroundResource(R.drawable.menu_down)
                    holder.mTvAnswers.visibility = View.GONE
                } else {
                    holder.mTvAnswers.visibility = View.VISIBLE
                    holder.mIvToggle.setBackgroundResource(R.drawable.menu_up)
                }

            }
        }


        /**
         * Looks up the row's views once when the holder is created, so later binds reuse them
         * without searching the layout again.
         */
        class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mTvQuestions: CustomTextViewRegular = itemView.findViewById(R.id.tv_ques)
            val mTvAnswers: CustomTextViewRegular = itemView.findViewById(R.id.tv_ans)
            val mCvFaq: CardView = itemView.findViewById(R.id.cv_faq)
            val mIvToggle: ImageView = itemView.findViewById(R.id.iv_toggle)
        }
    }
}
