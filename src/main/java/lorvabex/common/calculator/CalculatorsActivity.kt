/*
 * Presents a menu of calculators. Eight entries reopen BrokerActivity with an integer "calculator"
 * extra and a "cameFrom" value of "calculator", which lets BrokerActivity tell which entry was
 * picked. Four planner entries open WebActivity with a fixed title and a hard-coded page URL. Two
 * close controls leave the screen. Every listener is wired once from onCreate through
 * setListeners, after setContentView has made the views findable.
 */
package lorvabex.common.calculator

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.iw.manishaggarwal.R

import lorvabex.activity.WebActivity
import lorvabex.broker.activity.BrokerActivity

class CalculatorsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculators)
        setListeners()
    }

    private fun setListeners(){
        // Both close controls call onBackPressed and then finish, so they behave the same.
        findViewById<ImageView>(R.id.iv_close_calc).setOnClickListener {
            onBackPressed()
            finish()
        }
        findViewById<FloatingActionButton>(R.id.fab_close_calc).setOnClickListener {
            onBackPressed()
            finish()
        }
        // A single Intent is shared by all eight BrokerActivity listeners. Each click overwrites
        // both extras before starting the activity, so no value carries over from an earlier
        // click. A new entry added here must set both extras too, or it would send whatever the
        // last click left behind.
        val intent = Intent(this, BrokerActivity::class.java)
        findViewById<TextView>(R.id.lumpsum_cal).setOnClickListener {
            intent.putExtra("calculator", 10)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        // Sends the same value as tvExtra below, so these two entries start BrokerActivity with
        // identical extras.
        findViewById<TextView>(R.id.sip_cal).setOnClickListener {
            intent.putExtra("calculator", 3)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.cost_cal).setOnClickListener {
            intent.putExtra("calculator", 5)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.education_cal).setOnClickListener {
            intent.putExtra("calculator", 7)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.marriage_cal).setOnClickListener {
            intent.putExtra("calculator", 8)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.retirement_cal).setOnClickListener {
            intent.putExtra("calculator", 6)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.sip_tenure).setOnClickListener {
            // Web entries build a fresh Intent on each click, separate from the shared one, and
            // pass only a title and a url extra.
            val webIntent = Intent(this, WebActivity::class.java)
            webIntent.putExtra("title", "SIP Tenure")
            // The four planner URLs are hard-coded and share one host and query parameter, so
            // changing either means editing all four.
            webIntent.putExtra("url", "https://m.calc-portal.example/parameter/calculator/par_siptenure_calculatorM.jsp?bid=10003")
            startActivity(webIntent)
        }
         findViewById<TextView>(R.id.tvEmiCal).setOnClickListener {
            intent.putExtra("calculator", 4)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvExtra).setOnClickListener {
            intent.putExtra("calculator", 3)
            intent.putExtra("cameFrom", "calculator")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvSipPlanner).setOnClickListener {
            val webIntent = Intent(this, WebActivity::class.java)
            webIntent.putExtra("title", "SIP Planner")
            webIntent.putExtra("url", "https://m.calc-portal.example/parameter/calculator/par_sipcalculatorM.jsp?bid=10003")
            startActivity(webIntent)
        }
         findViewById<TextView>(R.id.tvStpPlanner).setOnClickListener {
            val webIntent = Intent(this, WebActivity::class.java)
            webIntent.putExtra("title", "STP Planner")
            webIntent.putExtra("url", "https://m.calc-portal.example/parameter/calculator/par_stpcalculatorM.jsp?bid=10003")
            startActivity(webIntent)
        }
         findViewById<TextView>(R.id.tvSwpPlanner).setOnClickListener {
            val webIntent = Intent(this, WebActivity::class.java)
            webIntent.putExtra("title", "SWP Planner")
            webIntent.putExtra("url", "https://m.calc-portal.example/parameter/calculator/par_swpcalculatorM.jsp?bid=10003")
            startActivity(webIntent)
        }
    }
}
