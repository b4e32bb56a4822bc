package lorvabex.common.orderstatus

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R

/**
 * Order history, opened from the order result. Nothing in the app says what it lists, so it is a
 * titled page only.
 */
class MyOrdersActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        setTitle(R.string.txt_my_orders)
    }
}
