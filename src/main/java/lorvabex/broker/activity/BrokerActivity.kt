package lorvabex.broker.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.iw.manishaggarwal.R

/**
 * The broker's home and the logged-out home: a toolbar over a fragment container. Its home
 * fragment and the calculator screens (extras `calculator`, `cameFrom`) join as they come into the
 * build.
 */
class BrokerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_main_toolbar))
    }
}
