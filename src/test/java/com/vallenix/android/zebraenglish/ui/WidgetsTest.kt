/*
 * Builds widgets inside a Robolectric activity and checks what a user would see. It covers the
 * failed-tip view, pressable layouts fading while pressed, fake-bold text, the aspect-ratio
 * relative layout and the toggle-bar view binding. Attributes come from Robolectric's
 * attribute-set builder, so each view is constructed as if it had been inflated from XML. Touches
 * are sent as single raw MotionEvents through dispatchTouchEvent. FakeBoldRecordingTextView
 * replaces the text paint so that the fake-bold flag can be read back.
 */
package com.vallenix.android.zebraenglish.ui

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bramenia.android.common.widget.pressable.PressableFrameLayout
import com.bramenia.android.common.widget.pressable.PressableLinearLayout
import com.bramenia.android.common.widget.pressable.PressableTextView
import com.bramenia.android.common.widget.text.FakeBoldableTextView
import com.vallenix.android.zebraenglish.ui.layout.AspectRatio
import com.vallenix.android.zebraenglish.ui.layout.YtkRelativeLayout
import com.zebra.flowinfinite.commonui.databinding.ViewToggleBarRightTextBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.R
import unnamed.ToggleBarDrawables
import unnamed.ToggleBarIds

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private lateinit var activity: Activity

    @Before
    fun start() {
        // setup() drives the activity through create, start and resume, so a finish() call from a
        // widget shows up as isFinishing.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Each pair is an attribute id and its value as it would be written in XML.
     */
    private fun attrs(vararg attrs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { attrs.forEach { (attr, value) -> addAttribute(attr, value) } }.build()

    /**
     * Builds one event at (1, 1) with down and event times of 0. A press and its release are
     * therefore two separate calls.
     */
    private fun View.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    @Test
    fun failedTipShowsItsTipAndImageBackClosesAndTapRunsDelegate() {
        val view = FailedTipView(activity, attrs())
        var taps = 0
        view.delegate = { taps++ }
        view.setTip("Load failed, tap to retry")
        view.setImageResource(ToggleBarDrawables.ic_all_left_line)
        val tip = view.findViewById<TextView>(ToggleBarIds.text_failed_tip)
        assertEquals("Load failed, tap to retry", tip.text.toString())
        // Index 1 of compoundDrawables is the top drawable, so the image set above is placed above
        // the tip text.
        assertNotNull(tip.compoundDrawables[1])

        // A click anywhere on the view runs the delegate exactly once.
        view.performClick()
        assertEquals(1, taps)
        val back = view.findViewById<ImageView>(ToggleBarIds.image_failed_back)
        back.performClick()
        // The back image finishes the host activity.
        assertTrue(activity.isFinishing)
        view.setShowBackButton(false)
        assertEquals(View.GONE, back.visibility)
    }

    @Test
    fun pressableViewsFadeWhilePressedAndOnlyWhenClickable() {
        // These attributes override the default alphas, and the normal alpha is applied at
        // construction, before any touch.
        val layout = PressableLinearLayout(activity, attrs(R.attr.tutor_pressAlpha to "0.3", R.attr.tutor_normalAlpha to "0.9"))
        // Only a clickable view fades; the frame at the end shows the non-clickable case.
        layout.isClickable = true
        assertEquals(0.9f, layout.alpha)
        layout.touch(MotionEvent.ACTION_DOWN)
        assertEquals(0.3f, layout.alpha)
        layout.touch(MotionEvent.ACTION_UP)
        assertEquals(0.9f, layout.alpha)

        val text = PressableTextView(activity, attrs()).apply { isClickable = true }
        text.touch(MotionEvent.ACTION_DOWN)
        // With no attributes, the press alpha is 0.5 and the normal alpha is 1.
        assertEquals(0.5f, text.alpha)
        // CANCEL restores the normal alpha just as UP does.
        text.touch(MotionEvent.ACTION_CANCEL)
        assertEquals(1f, text.alpha)

        // Not clickable: no release would follow the press, so it stays as it is.
        val frame = PressableFrameLayout(activity, attrs())
        frame.touch(MotionEvent.ACTION_DOWN)
        assertEquals(1f, frame.alpha)
    }

    @Test
    fun fakeBoldFollowsTheAttribute() {
        // setFakeBoldText on the recording paint stores the flag, so this reads what the view
        // decided from the attribute.
        assertTrue(FakeBoldRecordingTextView(activity, attrs(R.attr.tutor_fakeBold to "true")).paint.fakeBold)
        assertFalse(FakeBoldRecordingTextView(activity, attrs()).paint.fakeBold)
    }

    @Test
    fun relativeLayoutKeepsItsAspectRatio() {
        val layout = YtkRelativeLayout(activity)
        // With useWidth, the height is derived from the width: 401 × 0.75 = 300.75, measured as
        // 300, so the fraction is dropped.
        layout.setRatio(AspectRatio().apply { ratio = 0.75; useWidth = true })
        layout.measure(View.MeasureSpec.makeMeasureSpec(401, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(401, layout.measuredWidth)
        assertEquals(300, layout.measuredHeight)

        // Without useWidth, the width is derived from the height: 100 × 2.0 = 200.
        layout.setRatio(AspectRatio().apply { ratio = 2.0; useWidth = false })
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals(200, layout.measuredWidth)
        assertEquals(100, layout.measuredHeight)
    }

    @Test
    fun toggleBarBindingBindsItsViewsAndNamesAMissingOne() {
        val parent = RelativeLayout(activity)
        // Inflating into a parent makes binding.root that parent itself, with the layout's views
        // added into it.
        val binding = ViewToggleBarRightTextBinding.inflate(LayoutInflater.from(activity), parent)
        assertSame(parent, binding.root)
        assertSame(parent.findViewById<CheckedTextView>(ToggleBarIds.ytknavibar_title), binding.ytknavibarTitle)
        // The three bound fields are distinct views.
        assertEquals(3, listOf(binding.ytknavibarLeft, binding.ytknavibarRight, binding.ytknavibarTitle).toSet().size)

        // Binding a view that lacks the ids fails with a NullPointerException whose message names
        // the missing view's id resource.
        val error = runCatching { ViewToggleBarRightTextBinding.bind(FrameLayout(activity)) }.exceptionOrNull()
        assertTrue(error is NullPointerException)
        assertTrue(error!!.message!!.endsWith("id/ytknavibar_left"))
    }
}

/** Keeps the fake-bold flag that Robolectric's legacy Paint drops. */
class FakeBoldRecordingTextView(context: Context, attrs: AttributeSet) : FakeBoldableTextView(context, attrs) {
    /**
     * Created on the first getPaint call rather than in an initializer. A call made while the
     * superclass constructor runs still gets a paint, and every later call gets the same instance.
     */
    private lateinit var recording: RecordingPaint

    /**
     * Overrides setFakeBoldText without calling super, so only the recorded flag changes, not the
     * real paint flag.
     */
    class RecordingPaint : TextPaint() {
        var fakeBold = false

        override fun setFakeBoldText(fakeBold: Boolean) {
            this.fakeBold = fakeBold
        }
    }

    /**
     * The covariant return type lets tests read fakeBold without a cast.
     */
    override fun getPaint(): RecordingPaint {
        if (!::recording.isInitialized) {
            recording = RecordingPaint()
        }
        return recording
    }
}
