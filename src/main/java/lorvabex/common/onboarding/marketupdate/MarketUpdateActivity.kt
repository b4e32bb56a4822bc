/*
 * Fetches market index data from Config.MARKET_UPDATE with a Volley POST and lists each entry of
 * the IndexData array vertically. onCreate builds the adapter with an empty list before the
 * request starts, so the response listener can call updateList on it. A non-cancelable progress
 * dialog stays up until the success or error listener dismisses it. Only a response whose Status
 * is "True", in any case, fills the list; any other response or error leaves it empty.
 */
package lorvabex.common.onboarding.marketupdate

import lorvabex.activity.AppApplication
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.iw.manishaggarwal.R

import lorvabex.utils.Config

import kotlinx.android.synthetic.main.activity_market_update.*

import org.json.JSONObject

class MarketUpdateActivity : AppCompatActivity() {
    /**
     * Assigned in setAdapter and read in the response callback; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter : RecyclerViewDataAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_update)

        setUpToolBar()
        setAdapter()
        callMyFolioApi()
    }
    private fun setUpToolBar() {
        tv_toolbar_title.text = getString(R.string.menu_market_update)
        iv_back_on_board.setOnClickListener { view: View? -> onBackPressed() }
    }
    private fun setAdapter() {
        val recycleView1: RecyclerView = findViewById(R.id.recycleView1)
        val layoutManager1 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleView1.setNestedScrollingEnabled(true)
        recycleView1.setLayoutManager(layoutManager1)
        // Starts empty, so nothing shows until a successful response arrives.
        adapter = RecyclerViewDataAdapter(
            this,
            ArrayList<JSONObject>()
        )
        recycleView1.setAdapter(adapter)

    }
    private fun callMyFolioApi()
    {
        // Indeterminate and not cancelable, so the back key cannot close it; only the listeners
        // dismiss it.
        var mBar = ProgressDialog.show(this, null, null, true, false)
        mBar.setContentView(R.layout.progress_layout)
        // A transparent window background leaves only the custom progress_layout visible.
        mBar?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val URL = Config.MARKET_UPDATE
        try {
            val jsObject = JSONObject()
            jsObject.put("Bid","00000")
            val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, URL, jsObject,
                    Response.Listener { response: JSONObject ->
                        mBar!!.dismiss()
                        // A fresh list is built for each response and passed to the adapter whole.
                        val switchList_get: ArrayList<JSONObject> = arrayListOf()

                        try {
                            // ignoreCase is true, so "true" and "TRUE" also pass.
                            if (response.optString("Status").equals("True", true)) {
                                // optJSONArray returns null when IndexData is missing; length()
                                // then throws, the catch below only logs it, and the list stays as
                                // it was.
                                val jsonArray = response.optJSONArray("IndexData")
                                for (i in 0 until jsonArray.length()) {
                                    switchList_get.add(jsonArray.optJSONObject(i))
                                }
                                adapter.updateList(switchList_get)


                            }
                        }
                        catch (ex: Exception){
                            ex.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error: VolleyError? ->

                        mBar!!.dismiss()
                    })
            // In Volley the timeout is in milliseconds, so each attempt waits up to 50 seconds;
            // the policy reports a retry count of 1.
            jsonObjectRequest.retryPolicy = object : RetryPolicy {
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    throw error
                }

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 1
                }
            }
            // The request goes on the app's shared request queue.
            val queue = AppApplication.requestQueue(this)
            queue.add(jsonObjectRequest)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
