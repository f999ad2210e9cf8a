/*
 * Checks that the text-on-mask screen sends the typed text to the camera's effect player and then
 * removes itself. setUp adds a dynamic-proxy AREffectPlayerProvider to Koin, whose camera player
 * records each setTextOnMask argument. The test hosts the fragment in a bare activity, types the
 * text, taps done and drains the main looper before asserting.
 */
package com.fenriro.sdk.veui.ui.text

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.R
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Text on a mask: the text typed over the camera reaches the camera's effect player. */
@RunWith(RobolectricTestRunner::class)
class TextOnMaskFragmentTest {

    /**
     * Filled by the proxy player in call order, one entry per setTextOnMask call.
     */
    private val sent = mutableListOf<TextOnMaskInfo>()

    @Before
    fun setUp() {
        // A license with VE SDK support is set before any fragment is built.
        setLicense(License(supportsVeSdk = true))
        // The camera's effect player, which the native engine would run, only records the text.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EditorEffectPlayer::class.java)) { _, method, args ->
            if (method.name == "setTextOnMask") sent += args[0] as TextOnMaskInfo
            // Every call on the player returns null, whether it was recorded or not.
            null
        } as EditorEffectPlayer
        // Adds the provider to the running Koin context, which the fragment reads.
        loadKoinModules(module {
            single<AREffectPlayerProvider> {
                // Only provideCameraEffectPlayer returns the recording player; every other method
                // gets null.
                Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AREffectPlayerProvider::class.java)) { _, method, _ ->
                    if (method.name == "provideCameraEffectPlayer") player else null
                } as AREffectPlayerProvider
            }
        })
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun typedTextGoesToTheMaskAndTheScreenCloses() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.addFragment(TextOnMaskFragment.newInstance(), "TextOnMaskFragment", android.R.id.content, true)
        val view = host.supportFragmentManager.findFragmentByTag("TextOnMaskFragment")!!.requireView()

        view.requireViewById<EditText>(R.id.textOnMaskInput).setText("Hello")
        view.requireViewById<android.view.View>(R.id.textOnMaskDoneButton).performClick()
        // Runs the posted work: sending the text and removing the fragment.
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one call was made, carrying the typed text.
        assertEquals(listOf(TextOnMaskInfo("Hello")), sent)
        // A missing tag shows that the screen has closed.
        assertNull(host.supportFragmentManager.findFragmentByTag("TextOnMaskFragment"))
    }
}
