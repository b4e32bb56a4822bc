package lorvabex.client.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.iw.manishaggarwal.R

/**
 * The client's home: a toolbar over a fragment container. The client screens it hosts
 * (displayViewOther) join as they come into the build.
 */
class ClientActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_main_toolbar))
    }
}
