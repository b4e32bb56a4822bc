/*
 * Shows a list of onboarding entries taken from the "result" array of a JSON string passed in the
 * intent, and opens OnBoardingActivity for the tapped entry. onCreate runs setup, intent reading,
 * adapter creation and list filling in that order. The adapter must exist before
 * prepareOnBoardUserData calls updateList, and mJsonArray must be parsed before it is read. The
 * domain name comes from the intent or, if that extra is absent, from the session, and it is
 * forwarded together with the chosen entry.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.iw.manishaggarwal.R

import lorvabex.common.onboarding.adapter.SelectOnBoardUser
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomTextViewBold

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class SelectOnBoardingUserActivity : AppCompatActivity() {

    var mSession: AppSession? = null
    private lateinit var mSelectUserList: SelectOnBoardUser
    private lateinit var mBundle: Bundle
    private lateinit var mJsonArray: JSONArray

    private var mDomainName = ""
    private var mResultData = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_onboarding_user)
        initializer()
        getDataFromBundle()
        setAdapter()
        prepareOnBoardUserData()
    }


    private fun initializer() {
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        findViewById<CustomTextViewBold>(R.id.tv_toolbar_title).text = "Select User to Proceed"
    }

    private fun getDataFromBundle() {
        val mIntent = intent

        // The intent value wins, and the session's broker domain is only a fallback.
        mDomainName =
            if (mIntent?.hasExtra("domain_name") == true) mIntent.getStringExtra("domain_name")!! else mSession!!.userBrokerDomain

        mResultData = if (mIntent?.hasExtra("result") == true) {
            mIntent.getStringExtra("result")!!
        } else {
            ""
        }

        // Throws if "result" was absent, because the empty fallback string is not valid JSON; a
        // missing "result" array leaves mJsonArray empty.
        mJsonArray = JSONObject(mResultData).optJSONArray("result") ?: JSONArray()
    }

    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rv_on_board_user).setHasFixedSize(true)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_on_board_user).layoutManager = manager
        // The adapter starts empty, and rows arrive later from prepareOnBoardUserData.
        mSelectUserList = SelectOnBoardUser(this, ArrayList(), object : SelectOnBoardUser.OnItemClickListener {
            override fun onItemClick(position: Int) {
                try {
                    // Reads from the adapter's own list, so positions match the rows on screen. An
                    // out-of-range position or a failed start is caught and only printed.
                    val jsonObject = mSelectUserList.mDataList[position]
                    val intent = Intent(this@SelectOnBoardingUserActivity, OnBoardingActivity::class.java)
                    intent.putExtra("domain_name", mDomainName)
                    intent.putExtra("result", jsonObject.toString())
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_on_board_user).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rv_on_board_user).adapter = mSelectUserList
    }

    private fun prepareOnBoardUserData() {
        val tempList = ArrayList<JSONObject>()
        // Copies each element in array order. An empty array leaves the list empty.
        for (i in 0 until mJsonArray.length()) {
            val jsonObject = mJsonArray.getJSONObject(i)

            tempList.add(jsonObject)
        }

        // Replaces the adapter's initial empty list with the parsed entries.
        mSelectUserList.updateList(tempList)
    }

}
