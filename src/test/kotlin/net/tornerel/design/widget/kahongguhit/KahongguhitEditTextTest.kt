/*
 * Tests the composite edit field under Robolectric. Each test builds the widget from an attribute
 * set in a fresh activity layout, then reads the inner views through the layout binding to check
 * what attributes, setters, focus, errors and edits do to them. The build helper places the widget
 * beside a second plain field so focus can move away, and drains the main looper before returning.
 * Two tests work apart from the widget: one paints the shape drawable into a bitmap and reads
 * pixels, and the other checks the binding's inflate and its failure on a view that lacks the
 * inner children.
 */
package net.tornerel.design.widget.kahongguhit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.shapes.RectShape
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.ImageViewCompat
import net.tornerel.design.widget.kahongguhit.databinding.KahongguhitedittextLayoutBinding
import net.tornerel.design.widget.kahongguhit.drawable.KahongguhitShapeDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class KahongguhitEditTextTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity. Each build
     * replaces the content view, so within a test only the widget built last stays attached.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Set by build. The focus test moves focus here so the widget's field loses it, and reading it
     * before any build throws.
     */
    private lateinit var other: EditText

    /** Builds the widget from attributes, as an app's layout does, beside another focusable field. */
    private fun build(vararg attrs: Pair<Int, String>): KahongguhitEditText {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { (attr, value) -> set.addAttribute(attr, value) }
        val widget = KahongguhitEditText(activity, set.build())
        other = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(widget)
            addView(other)
        })
        // Runs any work the widget posted to the main thread, so its views are settled before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return widget
    }

    /**
     * Binds against the widget itself, so the lookups find the children the widget inflated into
     * itself.
     */
    private fun views(widget: KahongguhitEditText) = KahongguhitedittextLayoutBinding.bind(widget)

    @Test
    fun attributesSetLabelPrefixHintTooltipTextLengthAndToggle() {
        val widget = build(
            R.attr.ket_label to "Name", R.attr.ket_prefix to "+62", android.R.attr.hint to "type",
            android.R.attr.text to "abcdef",
            android.R.attr.maxLength to "4", R.attr.ket_passwordToggleEnabled to "true"
        )
        val b = views(widget)
        assertEquals("Name", b.ketLabel.text.toString())
        assertEquals("+62", b.ketPrefix.text.toString())
        assertEquals(View.VISIBLE, b.ketPrefix.visibility)
        assertEquals(View.VISIBLE, b.ketSeparator.visibility)
        assertEquals("type", b.ketValue.hint.toString())
        // maxLength 4 also applies to the text attribute, so "abcdef" is cut to its first four
        // chars, "abcd".
        assertEquals("abcd", widget.getText())
        assertEquals(View.VISIBLE, b.ketShowHidePassword.visibility)

        // A blank prefix counts as none, so the prefix and separator both stay GONE. Without the
        // toggle attribute the button is GONE too.
        val plain = views(build(R.attr.ket_prefix to " ", R.attr.ket_tooltipText to "help"))
        assertEquals("help", plain.ketTooltip.text.toString())
        assertEquals(View.GONE, plain.ketPrefix.visibility)
        assertEquals(View.GONE, plain.ketSeparator.visibility)
        assertEquals(View.GONE, plain.ketShowHidePassword.visibility)
        // With tooltip text set, a long press on the value field is expected to be consumed.
        assertTrue(plain.ketValue.performLongClick())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun textAppearanceLeavesTheGivenTextColourAndSizes() {
        val b = views(build(
            android.R.attr.textAppearance to "@android:style/TextAppearance.Large",
            android.R.attr.textColor to "@android:color/holo_green_dark",
            android.R.attr.textSize to "16sp", R.attr.ket_labelTextSize to "10sp"
        ))
        assertEquals(activity.getColor(android.R.color.holo_green_dark), b.ketValue.currentTextColor)
        // xhdpi has a density of 2, so 16sp becomes 32px and the 10sp label becomes 20px. The
        // explicit textColor and textSize win over the Large text appearance.
        assertEquals(32f, b.ketValue.textSize)
        assertEquals(20f, b.ketLabel.textSize)

        // A literal #AARRGGBB colour works as well as a resource reference.
        val literal = views(build(R.attr.ket_labelTextColor to "#ff00ff00"))
        assertEquals(Color.GREEN, literal.ketLabel.currentTextColor)
    }

    @Test
    fun tintModeAttributeReachesTheToggleButton() {
        // Tint mode names in the attribute map onto the matching PorterDuff modes on the toggle
        // button.
        val multiply = views(build(R.attr.ket_passwordDrawableTintMode to "multiply"))
        assertEquals(PorterDuff.Mode.MULTIPLY, ImageViewCompat.getImageTintMode(multiply.ketShowHidePassword))
        val screen = views(build(R.attr.ket_passwordDrawableTintMode to "screen"))
        assertEquals(PorterDuff.Mode.SCREEN, ImageViewCompat.getImageTintMode(screen.ketShowHidePassword))
    }

    @Test
    fun textLabelHintAndWatchers() {
        val widget = build()
        val b = views(widget)
        widget.setText("hello")
        widget.setLabel("Label")
        widget.setHint("Hint")
        assertEquals("hello", widget.getText())
        assertEquals("Label", b.ketLabel.text.toString())
        assertEquals("Hint", b.ketValue.hint.toString())

        var heard = 0
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { heard++ }
        }
        widget.addTextChangedListener(watcher)
        // An edit made directly on the inner field reaches a watcher added through the widget.
        // After removal, a second edit leaves the count at 1.
        b.ketValue.text!!.append("!")
        assertEquals(1, heard)
        widget.removeTextChangedListener(watcher)
        b.ketValue.text!!.append("!")
        assertEquals(1, heard)
    }

    @Test
    fun errorShowsInPlaceOfTheTooltipUntilTheNextEdit() {
        val widget = build(R.attr.ket_tooltipText to "help", android.R.attr.text to "abc")
        val b = views(widget)
        assertFalse(widget.hasError())
        assertEquals("help", b.ketTooltip.text.toString())
        assertEquals(View.VISIBLE, b.ketTooltip.visibility)
        widget.setError("wrong")
        assertTrue(widget.hasError())
        // The error takes the tooltip's place and is shown in red.
        assertEquals("wrong", b.ketTooltip.text.toString())
        assertEquals(View.VISIBLE, b.ketTooltip.visibility)
        assertEquals(Color.RED, b.ketTooltip.currentTextColor)

        // Any edit clears the error, and the tooltip returns to its help text in light grey.
        b.ketValue.text!!.append("x")
        assertFalse(widget.hasError())
        assertEquals("help", b.ketTooltip.text.toString())
        assertEquals(View.VISIBLE, b.ketTooltip.visibility)
        assertEquals(Color.LTGRAY, b.ketTooltip.currentTextColor)

        val plain = build()
        // A blank message is not taken as an error, and with no tooltip text the tooltip row stays
        // GONE.
        plain.setError("  ")
        assertFalse(plain.hasError())
        assertEquals(View.GONE, views(plain).ketTooltip.visibility)
    }

    @Test
    fun enabledReachesTheInnerViews() {
        val widget = build(
            android.R.attr.enabled to "false",
            R.attr.ket_errorTextColor to "@android:color/holo_orange_dark",
            R.attr.ket_borderErrorColor to "@android:color/holo_purple"
        )
        val b = views(widget)
        // The disabled attribute also disables the value field and the toggle button, and enabling
        // the widget re-enables both.
        assertFalse(b.ketValue.isEnabled)
        assertFalse(b.ketShowHidePassword.isEnabled)
        widget.isEnabled = true
        assertTrue(b.ketValue.isEnabled)
        assertTrue(b.ketShowHidePassword.isEnabled)

        // Re-enabling while an error stands keeps the label in the configured error colour, orange
        // here, not the default red.
        widget.setError("wrong")
        widget.isEnabled = true
        assertEquals(activity.getColor(android.R.color.holo_orange_dark), b.ketLabel.currentTextColor)

        // The widget is disabled before it is attached or laid out, and the inner field must still
        // end up disabled once the view is shown.
        val disabledEarly = KahongguhitEditText(activity).apply { isEnabled = false }
        activity.setContentView(disabledEarly)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(views(disabledEarly).ketValue.isEnabled)
    }

    @Test
    fun focusColoursTheLabelUnlessAnErrorStands() {
        val widget = build()
        val b = views(widget)
        assertTrue(b.ketValue.requestFocus())
        // The label is grey while the field has focus and turns dark grey once focus moves to the
        // other field.
        assertEquals(Color.GRAY, b.ketLabel.currentTextColor)
        assertTrue(other.requestFocus())
        assertEquals(Color.DKGRAY, b.ketLabel.currentTextColor)

        widget.setError("wrong")
        b.ketValue.requestFocus()
        // A standing error holds the label red whether the field has focus or not.
        assertEquals(Color.RED, b.ketLabel.currentTextColor)
        other.requestFocus()
        assertEquals(Color.RED, b.ketLabel.currentTextColor)
    }

    @Test
    fun toggleButtonUnmasksAndMasksThePassword() {
        val widget = build(android.R.attr.inputType to "textPassword", R.attr.ket_passwordToggleEnabled to "true")
        val b = views(widget)
        // The password input type sets a transformation method that masks the text, and each click
        // of the toggle removes or restores it.
        assertTrue(b.ketValue.transformationMethod != null)
        b.ketShowHidePassword.performClick()
        assertNull(b.ketValue.transformationMethod)
        b.ketShowHidePassword.performClick()
        assertTrue(b.ketValue.transformationMethod != null)
    }

    @Test
    fun disableEmojiRefusesEmojiAndKeepsMaxLength() {
        val b = views(build(R.attr.ket_disableEmoji to "true", android.R.attr.maxLength to "3"))
        // The escaped two-char sequence is refused outright, which leaves the field empty.
        b.ketValue.text!!.append("\uD83D\uDE00")
        assertEquals("", b.ketValue.text.toString())
        b.ketValue.text!!.append("ok")
        assertEquals("ok", b.ketValue.text.toString())
        // Replacing "ok" with a string that holds the refused sequence between plain letters
        // rejects the whole change, so "ok" stays rather than becoming "xy".
        b.ketValue.text!!.replace(0, 2, "x\uD83D\uDE00y")
        assertEquals("ok", b.ketValue.text.toString())
        // Refusing that sequence does not drop the length limit, so "abcdef" is still cut to three
        // chars, "abc".
        b.ketValue.setText("abcdef")
        assertEquals("abc", b.ketValue.text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shapeDrawableFillsAndStrokesInsideItsBounds() {
        // The stroke is 4px wide and red, and the fill colour is set afterwards through the paint.
        val drawable = KahongguhitShapeDrawable(RectShape(), 4f, Color.RED)
        drawable.paint.color = Color.BLUE
        val bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 100, 50)
        drawable.draw(Canvas(bitmap))
        // The stroke lies inside the 100x50 bounds. x=2 on the left edge and y=47 near the bottom
        // both fall within a band 4px wide, while x=6 and the centre (50,25) show the blue fill.
        assertEquals(Color.RED, bitmap.getPixel(2, 25))
        assertEquals(Color.RED, bitmap.getPixel(50, 47))
        assertEquals(Color.BLUE, bitmap.getPixel(6, 25))
        assertEquals(Color.BLUE, bitmap.getPixel(50, 25))
    }

    @Test
    fun bindingFindsEveryViewOrNamesTheMissingOne() {
        val b = KahongguhitedittextLayoutBinding.inflate(LayoutInflater.from(activity))
        // Inflating without a parent still places every inner view under the binding's root.
        listOf(b.ketLabel, b.ketContent, b.ketPrefix, b.ketSeparator, b.ketValue, b.ketShowHidePassword, b.ketTooltip)
            .forEach { assertTrue(it.parent != null) }
        try {
            // An empty FrameLayout has none of the inner ids, and the expected
            // NullPointerException names ketContent as the missing view.
            KahongguhitedittextLayoutBinding.bind(FrameLayout(activity))
            fail()
        } catch (e: NullPointerException) {
            assertTrue(e.message!!.endsWith("id/ketContent"))
        }
    }
}
