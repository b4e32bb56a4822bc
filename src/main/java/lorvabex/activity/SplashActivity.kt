package lorvabex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.iw.manishaggarwal.R

/**
 * The launcher. The app restarts here (debug mode, session expiry, login); it routes by the
 * session to the intro, the app lock and the home of the user type as those screens join the build.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }
}
