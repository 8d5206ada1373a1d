/*
 * Builds TitleBar the way a layout would, from XML attributes. It checks which layout resource the
 * left, right and title modes select, how the bar's views show text, colours and images, and how
 * clicks reach the delegate. Every bar gets a delegate that appends one line per callback to
 * events, so a test reads the order and the arguments of the calls from that list. setView is
 * exercised with base64 images, bad images, hiding and the fallback to the default icon. That
 * fallback is restyled only after the main looper is idled.
 */
package com.vallenix.android.zebraenglish.ui.navibar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppContextHolder
import unnamed.DisplayUtils
import unnamed.R
import unnamed.ToggleBarLayouts

@RunWith(RobolectricTestRunner::class)
class TitleBarTest {
    private lateinit var activity: Activity
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** A TitleBar as a layout inflates it, with these XML attributes. */
    private fun bar(vararg attrs: Pair<Int, String>): TitleBar {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { (attr, value) -> set.addAttribute(attr, value) }
        return TitleBar(activity, set.build()).apply {
            delegate = object : TitleBar.TitleBarDelegate {
                override fun onLeftClick() { events += "left" }
                // Records whether the view handed to the callback is the very object that
                // getRightView returns.
                override fun onRightClick(rightView: CheckedTextView) { events += "right " + (rightView === getRightView()) }
                // Records the checked state the delegate was told about.
                override fun onTitleToggle(isTitleClicked: Boolean) { events += "toggle $isTitleClicked" }
            }
        }
    }

    /**
     * Every view the bar exposes is cast to CheckedTextView; any other type would fail here.
     */
    private fun text(view: View) = (view as CheckedTextView).text.toString()

    @Test
    fun defaultBarShowsTitleAndDividerAndForwardsClicks() {
        val bar = bar(R.attr.navibarTitleText to "Poems")
        // With no mode attributes, the bar uses view_title_bar.
        assertEquals(ToggleBarLayouts.view_title_bar, bar.layoutRes)
        assertEquals("Poems", text(bar.getTitleView()))
        assertEquals(Color.BLACK, bar.getTitleView().currentTextColor)
        // The divider is added as the last child, 1 dp high.
        assertSame(bar.bottomDivider, bar.getChildAt(bar.childCount - 1))
        assertEquals(DisplayUtils.dpToPx(1f), bar.bottomDivider.layoutParams.height)

        bar.getLeftView().performClick()
        bar.getRightView().performClick()
        // The left callback comes first, and "right true" shows that the right callback received
        // the right view itself.
        assertEquals(listOf("left", "right true"), events)

        bar.setTitle("Tang")
        bar.setTitleTextColor(Color.RED)
        bar.setLeftVisibility(View.GONE)
        bar.setRightVisibility(View.INVISIBLE)
        bar.setLeftDrawableColor(Color.RED)
        assertEquals("Tang", text(bar.getTitleView()))
        assertEquals(Color.RED, bar.getTitleView().currentTextColor)
        assertEquals(View.GONE, bar.getLeftView().visibility)
        assertEquals(View.INVISIBLE, bar.getRightView().visibility)
        // The left drawable colour is applied as a colour filter on the left view's background.
        assertNotNull(bar.getLeftView().background.colorFilter)
    }

    @Test
    fun textModesPickTheirLayoutAndButtonColors() {
        val bar = bar(
            R.attr.navibarLeftMode to "text", R.attr.navibarRightMode to "text",
            R.attr.navibarLeftText to "Close", R.attr.navibarRightText to "Share"
        )
        // Text mode on both sides selects the left_right_text layout.
        assertEquals(ToggleBarLayouts.view_title_bar_left_right_text, bar.layoutRes)
        assertEquals("Close", text(bar.getLeftView()))
        assertEquals("Share", text(bar.getRightView()))
        // The enabled right text is #212121; disabling it below turns it #9E9E9E.
        assertEquals(Color.parseColor("#212121"), bar.getRightView().currentTextColor)

        bar.setRightEnabled(false)
        assertEquals(Color.parseColor("#9E9E9E"), bar.getRightView().currentTextColor)
        bar.setLeftText("Back")
        bar.setRightText("Save")
        assertEquals("Back", text(bar.getLeftView()))
        assertEquals("Save", text(bar.getRightView()))

        val rightText = bar(R.attr.navibarRightMode to "text", R.attr.navibarRightText to "Share")
        // Text mode on the right alone selects the right_text layout.
        assertEquals(ToggleBarLayouts.view_title_bar_right_text, rightText.layoutRes)
        assertEquals("Share", text(rightText.getRightView()))
    }

    @Test
    fun toggleTitleTellsTheDelegateItsNewStateAndDividerCanBeOff() {
        val bar = bar(
            R.attr.navibarRightMode to "text", R.attr.navibarTitleMode to "toggle",
            R.attr.navibarShowBottomDivider to "false"
        )
        // A toggle title combined with right text selects view_toggle_bar_right_text.
        assertEquals(ToggleBarLayouts.view_toggle_bar_right_text, bar.layoutRes)
        bar.getTitleView().performClick()
        bar.getTitleView().performClick()
        // Each click flips the checked state, and the delegate gets the state after the flip: true
        // first, then false.
        assertEquals(listOf("toggle true", "toggle false"), events)
        bar.setTitleChecked(true)
        assertTrue(bar.getTitleView().isChecked)

        // With the divider turned off, bottomDivider is null and no extra child is added, leaving
        // three.
        assertNull(bar.bottomDivider)
        assertEquals(3, bar.childCount)
    }

    @Test
    fun setViewShowsTheImageOrTheTextOrHides() {
        val bar = bar(R.attr.navibarLeftDrawable to "@drawable/ic_all_left_line")
        activity.setContentView(bar)
        val png = ByteArrayOutputStream()
        // Encodes a 144×144 PNG to pass to setView as base64.
        Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)

        // The first flag false targets the right view. When the image decodes, it becomes the
        // background and the text is cleared, so the image wins over the text.
        bar.setView(false, false, "Share", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
        val image = bar.getRightView().background as BitmapDrawable
        // The decoded bitmap carries density 480.
        assertEquals(480, image.bitmap.density)
        assertEquals("", text(bar.getRightView()))

        // When the image cannot be decoded, the background is removed and the text is shown
        // instead.
        bar.setView(false, false, "Share", "%%% not base64")
        assertNull(bar.getRightView().background)
        assertEquals("Share", text(bar.getRightView()))

        // The second flag hides the view as INVISIBLE, not GONE.
        bar.setView(false, true, "Share", null)
        assertEquals(View.INVISIBLE, bar.getRightView().visibility)

        // With neither text nor image, the left view goes back to its default icon, restyled later.
        bar.setView(true, false, null, null)
        assertEquals("", text(bar.getLeftView()))
        assertNull(bar.getLeftView().background)
        // Runs the restyle posted to the main looper; before this, the icon and padding are not
        // yet in place.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(bar.getLeftView().compoundDrawables[0])
        assertEquals(DisplayUtils.dpToPx(16f), bar.getLeftView().paddingLeft)
        bar.getLeftView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // After the restyle, the left view fades to 0.8 while pressed and returns to 1 on release.
        assertEquals(0.8f, bar.getLeftView().alpha)
        bar.getLeftView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(1f, bar.getLeftView().alpha)
    }
}
