/*
 * Launches SplashActivity under Robolectric over an empty database and checks both start paths. On
 * a first launch the loading view shows, the data is copied and the session flag is set. When the
 * flag is already set, the loading view stays hidden. In both cases the splash finishes after
 * starting MainActivity.
 */
package com.eltemex.monhue

import android.view.View
import com.eltemex.monhue.activities.MainActivity
import com.eltemex.monhue.activities.SplashActivity
import com.eltemex.monhue.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() = resetDatabase()

    @Test
    fun firstLaunchCopiesTheDataAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.containerLoading).visibility)
        // waitFor idles the main looper until the splash has finished itself, after which its
        // started intent can be read.
        waitFor { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(SessionManager(RuntimeEnvironment.getApplication()).isCopyData)
    }

    @Test
    fun laterLaunchHidesTheLoadingAndOpensTheMainScreen() {
        // Setting the flag before launch makes the splash take the path of a later launch.
        SessionManager(RuntimeEnvironment.getApplication()).isCopyData = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.containerLoading).visibility)
        waitFor { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
