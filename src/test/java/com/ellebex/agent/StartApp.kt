package com.ellebex.agent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellebex.agent.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The start: Robolectric, the app's host here, creates SmsAgentApplication from the manifest and
 * launches the launcher activity as Android does; the visible texts of the first screen are
 * printed. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun launcherScreenComesUp() {
        TestApp.initWorkManager()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = visibleTexts(activity.window.decorView)
        println("=== ${activity.title} — first screen ===")
        texts.forEach { println("  $it") }
        assertTrue(texts.any { it.contains("No credentials", ignoreCase = true) })
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
