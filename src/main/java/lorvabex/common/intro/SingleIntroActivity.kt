/*
 * Shows a first-launch intro screen with animated captions, or goes straight to a home screen when
 * the session says the intro was already seen. launchHomeScreen picks the admin, broker or client
 * activity from the session's login state, marks the intro as launched and clears the task.
 * setUpAnimatedTextUi loops two scale animations on v_progress and starts a background thread
 * that, every 1.5 s, fades textView73 out and back in, swapping its caption while it is invisible.
 * onDestroy interrupts that thread; mCount is shared by the posted fade code and its listener,
 * both on the UI thread.
 */
package lorvabex.common.intro

import android.content.Intent
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.appcompat.app.AppCompatActivity

import com.iw.manishaggarwal.R

import lorvabex.activity.AppApplication
import lorvabex.activity.LoginActivity
import lorvabex.activity.RegisterActivity
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession

import kotlinx.android.synthetic.main.activity_single_intro.*

class SingleIntroActivity : AppCompatActivity() {
    // Caption index: bumped after each fade starts and reset to 0 after caption 5, so at each
    // repeat it holds 1 to 5.
    var mCount: Int = 0
    // Set at the start of onCreate; every later read depends on it, and the !! reads in onCreate
    // throw if it is null.
    private var mSession: AppSession? = null
    // Kept so onDestroy can interrupt it; stays null when the intro is skipped, since
    // setUpAnimatedTextUi never runs then.
    private var mCaptionThread: Thread? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSession = AppSession.getInstance(this)
        // Checking for first time launch - before calling setContentView()
        if (mSession!!.hasFirstTimeAppIntroLaunched!!) {
            launchHomeScreen()
            // Return after finish() so the layout and animation setup below do not run for this
            // closing activity.
            finish()
            return
        }

        setContentView(R.layout.activity_single_intro)

        setUpAnimatedTextUi()

        // Register opens with a slide transition and login opens without one; neither finishes
        // this activity, so back returns to the intro.
        imageView41.setOnClickListener {
            val i = Intent(this@SingleIntroActivity.applicationContext, RegisterActivity::class.java)
            startActivity(i)
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
        }
        imageView42.setOnClickListener {
            val i = Intent(this@SingleIntroActivity.applicationContext, LoginActivity::class.java)
            startActivity(i)
        }

        // Skip link: uses the same routing as a returning user, which also records the intro as
        // seen.
        textView74.setOnClickListener {
            launchHomeScreen()
        }
    }

    override fun onDestroy() {
        // The interrupt either breaks Thread.sleep with InterruptedException or fails the
        // isInterrupted check, so the thread stops posting caption work.
        mCaptionThread?.interrupt()
        mCaptionThread = null
        super.onDestroy()
    }

    // Logged-in admin goes to AdminActivity, broker to BrokerActivity, and any other login type,
    // null included, to ClientActivity; a logged-out user goes to BrokerActivity. Each branch sets
    // COMING_FROM_PATH, records the intro as launched, starts the target and finishes.
    private fun launchHomeScreen() {

        // Comparing with true treats a null session or null flag as logged out.
        if (mSession?.hasLoging == true) {
            when (mSession?.loginType) {
                "admin" -> {
                    val intent = Intent(applicationContext, AdminActivity::class.java )
                    // The admin branch stores broker here, the same value as the broker branch.
                    AppApplication.COMING_FROM_PATH = "broker"
                    // NEW_TASK with CLEAR_TASK empties the task before the target starts, so back
                    // from the home screen leaves the app instead of returning here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION

                    // Recording this makes the next onCreate take the early-return path.
                    mSession?.setHasFirstTimeAppIntroLaunched(true)
                    startActivity(intent)
                    finish()
                }
                "broker" -> {
                    val intent = Intent(applicationContext, BrokerActivity::class.java )
                    AppApplication.COMING_FROM_PATH = "broker"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION

                    mSession?.setHasFirstTimeAppIntroLaunched(true)
                    startActivity(intent)
                    finish()
                }
                else -> {
                    val intent = Intent(applicationContext, ClientActivity::class.java )
                    AppApplication.COMING_FROM_PATH = "client"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION

                    mSession?.setHasFirstTimeAppIntroLaunched(true)
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            val intent = Intent(applicationContext, BrokerActivity::class.java)
            AppApplication.COMING_FROM_PATH = "broker"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION

            mSession?.setHasFirstTimeAppIntroLaunched(true)
            startActivity(intent)
            finish()
        }
    }

    // The four-argument ScaleAnimation pivots on the view's top-left: the grow step takes width
    // from 0 to full while height goes from 1.0 to 1.15 over 1200 ms, and the shrink step reverses
    // it.
    private fun setUpAnimatedTextUi() {

        val mAnimationFadeIn: Animation
        mAnimationFadeIn = ScaleAnimation(
            0.0f,
            1.0f,
            1.0f,
            1.15f)


        val mAnimationFadeOut = ScaleAnimation(
            1.0f,
            0.0f,
            1.15f,
            1.0f)

        mAnimationFadeIn.duration = 1200L
        mAnimationFadeOut.duration = 1200L



        // Each end listener starts the other animation, so v_progress grows and shrinks in an
        // endless 2400 ms cycle.
        v_progress.animation = mAnimationFadeIn
        mAnimationFadeIn.start()

        mAnimationFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                v_progress.animation = mAnimationFadeOut
                mAnimationFadeOut.start()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })

        mAnimationFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                v_progress.animation = mAnimationFadeIn
                mAnimationFadeIn.start()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })

        // This thread posts to the UI thread every 1.5 s until it is interrupted in onDestroy.
        mCaptionThread = object : Thread() {
            override fun run() {
                try {
                    // An interrupt that lands outside sleep is caught by this check; one during
                    // sleep throws instead, and the catch below ends run.
                    while (!isInterrupted) {
                        Thread.sleep(1500)
                        // View changes have to run on the UI thread, so each tick posts a new fade
                        // there.
                        runOnUiThread {
                            // Alpha goes from 1 to 0 over 1000 ms, then one reverse repeat brings
                            // it back to 1, 2000 ms in all; the repeat falls at full transparency,
                            // where the caption is swapped.
                            val mAnimationFadeIn = AlphaAnimation(1.0f, 0.0f)
                            mAnimationFadeIn.duration = 1000L         // animation duration
                            mAnimationFadeIn.repeatCount = 1          // animation repeat count
                            mAnimationFadeIn.repeatMode = Animation.REVERSE   // repeat animation in reverse order

                            // Swap the text each time the animation repeats.
                            mAnimationFadeIn.setAnimationListener(object :
                                Animation.AnimationListener {
                                override fun onAnimationRepeat(animation: Animation?) {
                                    // Trace: the first tick starts the fade with mCount 0 and
                                    // raises it to 1, so intro_txt_retire shows at the repeat;
                                    // after case 5 sets 0, the next tick's increment makes it 1
                                    // again.
                                    when (mCount) {
                                        1 -> {
                                            textView73.text =
                                                getString(R.string.intro_txt_retire)
                                        }
                                        2 -> {
                                            textView73.text =
                                                getString(R.string.intro_txt_child_edu)
                                        }
                                        3 -> {
                                            textView73.text =
                                                getString(R.string.intro_txt_child_marriage)
                                        }
                                        4 -> {
                                            textView73.text =
                                                getString(R.string.intro_txt_dream_holiday)
                                        }
                                        5 -> {
                                            textView73.text =
                                                getString(R.string.intro_txt_build_wealth)
                                            mCount = 0
                                        }
                                    }
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                }

                                override fun onAnimationStart(animation: Animation?) {
                                }
                            })

                            textView73.startAnimation(mAnimationFadeIn)
                            // Runs right after startAnimation, about 1000 ms before the repeat, so
                            // the listener sees the raised value.
                            mCount++
                        }
                    }
                } catch (ie: InterruptedException) {
                }

            }
        }
        // Runs only when the intro is shown, because onCreate returns before setUpAnimatedTextUi
        // when the intro was already seen.
        mCaptionThread?.start()
    }

}
