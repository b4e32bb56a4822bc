package lorvabex.admin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.iw.manishaggarwal.R

/**
 * The admin's home (opened by the start, the intro and the first login for userType "admin"): a
 * toolbar over a fragment container, as nothing in the app says more of it.
 */
class AdminActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_main_toolbar))
    }
}
