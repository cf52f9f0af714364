/*
 * Builds a labelled text-input widget by inflating one layout that holds a label, a prefix, a
 * separator, the editable field, a password toggle button and a tooltip line. The constructor
 * reads every styled attribute once, in a fixed order, into fields that later calls reuse, then
 * builds the background drawables from those fields. Normal, error and disabled looks are kept in
 * step by setError, setEnabled and the focus listener, which all read the stored error through
 * hasError and repaint the label, separator and content background. Any text edit clears the error
 * through an internal TextWatcher, so an error must be set after the text it describes.
 */
package net.tornerel.design.widget.kahongguhit

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat

import kotlin.math.roundToInt

import net.tornerel.design.widget.kahongguhit.databinding.KahongguhitedittextLayoutBinding
import net.tornerel.design.widget.kahongguhit.drawable.KahongguhitShapeDrawable

class KahongguhitEditText : ConstraintLayout {

    /**
     * Binding over the inflated layout; the view properties below read it on each access, so it
     * must be assigned before any setup step touches a view.
     */
    private val binding: KahongguhitedittextLayoutBinding
    private val tvLabel: AppCompatTextView get() = binding.ketLabel
    private val tvTooltip: AppCompatTextView get() = binding.ketTooltip
    private val tvPrefix: AppCompatTextView get() = binding.ketPrefix
    private val llContent: LinearLayout get() = binding.ketContent
    private val vSeparator: View get() = binding.ketSeparator
    private val etValue: AppCompatEditText get() = binding.ketValue
    private val btnShowHidePassword: AppCompatImageButton get() = binding.ketShowHidePassword

    private var label: String? = null
    private var prefix: String? = null
    private var hint: String? = null
    /**
     * Kept so setError can put the tooltip back once an error clears; it is read only from the
     * attributes.
     */
    private var tooltip: String? = null
    /**
     * Shared by setError, setEnabled and the focus listener through hasError to choose error or
     * normal styling.
     */
    private var error: CharSequence? = null
    private var disableEmoji: Boolean = false
    /**
     * Both in pixels; every shape built from them keeps the values it had when built, so changing
     * them afterwards does not reach existing drawables.
     */
    private var borderWidth = 0f
    private var cornerRadius = 0f

    // region Text Color Settings
    private var labelTextColor = Color.DKGRAY
    /**
     * These defaults hold when the matching attribute is absent; initColors overwrites only the
     * ones the layout sets.
     */
    private var errorTextColor = Color.RED
    private var prefixTextColor = Color.DKGRAY
    private var textColor = Color.DKGRAY
    private var hintTextColor = Color.LTGRAY
    private var disabledTextColor = Color.LTGRAY
    private var tooltipTextColor = Color.LTGRAY
    /**
     * Fill colors for the content shapes; the disabled one reaches only the lazily built disabled
     * drawable.
     */
    private var mBackgroundColor = Color.WHITE
    private var mBackgroundDisabledColor = Color.LTGRAY
    // endregion

    // region Password Toggler Drawable Settings
    private lateinit var showPwdDrawable: Drawable
    /**
     * Both are assigned in setupPasswordDrawable during the constructor, and toggleVisibility
     * reads them, so it cannot run before then.
     */
    private lateinit var hidePwdDrawable: Drawable
    private var drawableTintColor = Color.DKGRAY
    /**
     * Applied to the toggle button as a whole, so both drawables get the same tint.
     */
    private var drawableTintMode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
    // endregion

    // region Background Settings
    private var defaultBackgroundDrawable: Drawable? = null
    /**
     * Built on first use, so it captures the colors, border width and corner radius the
     * constructor has already read; later changes to those fields are not picked up.
     */
    private val disabledBackgroundDrawable: Drawable by lazy {
        makeShape(mBackgroundDisabledColor, borderDisabledColor, borderWidth, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
    }

    /**
     * Same fill as the normal state but with the error border color, and drawn at full alpha,
     * unlike the state list used for the normal state.
     */
    private val errorBackgroundDrawable: Drawable by lazy {
        makeShape(mBackgroundColor, borderErrorColor, borderWidth, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
    }
    // endregion

    // region Border Color Settings
    private var borderNormalColor = Color.DKGRAY
    /**
     * Used both as the focused border inside the state list and as the label and separator color
     * while the field has focus.
     */
    private var borderActiveColor = Color.GRAY
    private var borderErrorColor = Color.RED
    private var borderDisabledColor = Color.LTGRAY
    // endregion

    private var isHiddenPassword = true

    /**
     * Both shorter constructors end in the three-argument one, so every setup step runs whichever
     * is used; with null attrs every attribute read falls back to its default.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Inflating with this as parent attaches the layout's views to this widget before the
        // binding wraps them.
        binding =
            KahongguhitedittextLayoutBinding.bind(
                View.inflate(context, R.layout.kahongguhitedittext_layout, this)
            )
        // The same TypedArray is read by every setup step below and recycled at the end of the
        // constructor.
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.KahongguhitEditText)

        // Appearances are applied first, so the colors from initColors and the explicit sizes read
        // afterwards override whatever an appearance style sets.
        setupTextAppearance(a)

        initColors(a)

        // Both values feed makeShape and the separator width, so they are read before the
        // drawables are built further down.
        borderWidth =
            a.getDimension(R.styleable.KahongguhitEditText_ket_borderWidth, 0f)
        cornerRadius =
            a.getDimension(R.styleable.KahongguhitEditText_ket_cornerRadius, 0f)

        // Sets the toggle button's visibility from the attribute and installs the hide drawable,
        // matching the starting value of isHiddenPassword.
        setupPasswordDrawable(a)

        setupEditTextAttrs(a)

        label = a.getString(R.styleable.KahongguhitEditText_ket_label)
        disableEmoji = a.getBoolean(R.styleable.KahongguhitEditText_ket_disableEmoji, false)
        prefix = a.getString(R.styleable.KahongguhitEditText_ket_prefix)
        hint = a.getString(R.styleable.KahongguhitEditText_android_hint)
        tooltip = a.getString(R.styleable.KahongguhitEditText_ket_tooltipText)

        // The separator is as wide as the border, rounded to whole pixels, e.g. a 1.5px border
        // gives 2px; its layout params are changed in place before the first layout pass.
        vSeparator.setBackgroundColor(borderNormalColor)
        vSeparator.layoutParams.width = borderWidth.roundToInt()

        // A null, empty or whitespace-only prefix hides both the prefix and its separator.
        if (prefix.isNullOrBlank()) {
            tvPrefix.visibility = View.GONE
            vSeparator.visibility = View.GONE
        } else {
            tvPrefix.visibility = View.VISIBLE
            vSeparator.visibility = View.VISIBLE
        }

        tvLabel.text = label
        tvPrefix.text = prefix
        tvTooltip.text = tooltip
        etValue.hint = hint

        // Each filter goes through addFilter, so a filter from this list replaces any earlier one
        // the same-class predicate matches.
        if (disableEmoji) {
            EmojiFilter.getFilter().forEach { etValue.addFilter(it) }
        }

        // consume long clicks on the input field
        etValue.setOnLongClickListener(KahongguhitEditTextLongClickListener)
        // Focus changes repaint only the label and separator; the content background follows focus
        // by itself through the state list. While an error is stored, both focus branches keep the
        // error colors.
        etValue.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!hasError()) {
                    tvLabel.setTextColor(borderActiveColor)
                    vSeparator.setBackgroundColor(borderActiveColor)
                } else {
                    tvLabel.setTextColor(errorTextColor)
                    vSeparator.setBackgroundColor(borderErrorColor)
                }
            } else {
                if (!hasError()) {
                    tvLabel.setTextColor(labelTextColor)
                    vSeparator.setBackgroundColor(borderNormalColor)
                } else {
                    tvLabel.setTextColor(errorTextColor)
                    vSeparator.setBackgroundColor(borderErrorColor)
                }
            }
            vSeparator.requestLayout()
        }

        // Any change to the text, typed or set from code, clears the error through setError(null).
        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // do nothing
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                setError(null)
            }
        })

        // Built only after initColors and the border reads, since each shape copies the colors and
        // sizes current at this point.
        defaultBackgroundDrawable = makeStateAwareDrawable(
            borderWidth,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        )
        llContent.background = defaultBackgroundDrawable
        // Lets the content row take on its children's drawable states, so the state list switches
        // to the active border when the field gains focus.
        llContent.setAddStatesFromChildren(true)

        btnShowHidePassword.setOnClickListener { toggleVisibility() }

        // Runs only after the watcher and the default background exist: setText fires
        // afterTextChanged, whose setError(null) assigns defaultBackgroundDrawable, which would
        // still be null if this ran earlier.
        if (a.hasValue(R.styleable.KahongguhitEditText_android_text)) {
            val text = a.getText(R.styleable.KahongguhitEditText_android_text)
            setText(text)
        }

        // Enabling runs here, before a caller can change it; the TypedArray is recycled after its
        // last read.
        setEnabled(a.getBoolean(R.styleable.KahongguhitEditText_android_enabled, true))
        a.recycle()
    }

    /**
     * Toggle the EditText field from hidden to visible or vice versa. This currently only
     * applies to [passwordToggleEnabled].
     */
    fun toggleVisibility() {
        // Hidden masks the characters with the password transformation and shows the hide icon;
        // visible removes the transformation and shows the show icon.
        isHiddenPassword = !isHiddenPassword
        if (isHiddenPassword) {
            btnShowHidePassword.setImageDrawable(hidePwdDrawable)
            etValue.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            btnShowHidePassword.setImageDrawable(showPwdDrawable)
            etValue.transformationMethod = null
        }
        // set cursor position
        if (etValue.hasFocus()) {
            // Puts the cursor after the last character, e.g. at 8 for an 8-character value.
            etValue.setSelection(etValue.text.toString().length)
        }
    }

    /**
     * Changes only the button's visibility; masking and isHiddenPassword stay as they are.
     */
    fun passwordToggleEnabled(enabled: Boolean) {
        if (enabled) {
            btnShowHidePassword.visibility = View.VISIBLE
        } else {
            btnShowHidePassword.visibility = View.GONE
        }
    }

    /**
     * Returns a String copy of the current text, so later edits do not change the returned value.
     */
    fun getText(): CharSequence {
        return etValue.editableText.toString()
    }

    fun setText(text: CharSequence) {
        etValue.setText(text)
    }

    /**
     * The argument is stored as a String, so any spans in it are dropped from the label.
     */
    fun setLabel(text: CharSequence) {
        label = text.toString()
        tvLabel.text = label
    }

    fun setHint(text: CharSequence) {
        hint = text.toString()
        etValue.hint = hint
    }

    /**
     * Children are switched first, then the label, separator and content background are painted as
     * disabled, error or normal. Disabled wins over an error: the error stays stored and its
     * styling comes back when the widget is enabled again.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Once the field is disabled, its ColorStateList picks disabledTextColor.
        setEnableChildren(this, enabled)

        if (enabled) {
            if (!hasError()) {
                llContent.background = defaultBackgroundDrawable
                vSeparator.setBackgroundColor(borderNormalColor)
                tvLabel.setTextColor(labelTextColor)
            } else {
                llContent.background = errorBackgroundDrawable
                vSeparator.setBackgroundColor(borderErrorColor)
                tvLabel.setTextColor(errorTextColor)
            }
        } else {
            llContent.background = disabledBackgroundDrawable
            vSeparator.setBackgroundColor(borderDisabledColor)
            tvLabel.setTextColor(disabledTextColor)
        }
    }

    fun setError(error: CharSequence?) {
        this.error = error
        // Blank text counts as no error, the same as hasError, so the two always agree. Clearing the
        // error shows the tooltip again, or hides the line when there is none.
        if (error == null || error.isBlank()) {
            tvTooltip.setText(tooltip)
            tvTooltip.visibility = if (tooltip.isNullOrBlank()) View.GONE else View.VISIBLE
            llContent.background = defaultBackgroundDrawable
            // This branch uses the same colors as the focus listener, so the result does not
            // depend on which of them ran last.
            if (etValue.hasFocus()) {
                tvLabel.setTextColor(borderActiveColor)
                tvTooltip.setTextColor(tooltipTextColor)
                vSeparator.setBackgroundColor(borderActiveColor)
            } else {
                tvLabel.setTextColor(labelTextColor)
                tvTooltip.setTextColor(tooltipTextColor)
                vSeparator.setBackgroundColor(borderNormalColor)
            }
        } else {
            // The error text takes over the tooltip line, which is shown even when no tooltip was
            // set; the tooltip text returns only through the cleared branch.
            tvTooltip.text = error
            tvTooltip.visibility = View.VISIBLE
            tvLabel.setTextColor(errorTextColor)
            tvTooltip.setTextColor(errorTextColor)
            llContent.background = errorBackgroundDrawable
            vSeparator.setBackgroundColor(borderErrorColor)
        }
    }

    /**
     * The error is the text last given to setError; the tooltip text alone is no error, and setError
     * with null or blank text clears it.
     */
    fun hasError(): Boolean {
        return !error.isNullOrBlank()
    }

    /**
     * Adds the watcher alongside the internal one that clears the error rather than replacing it.
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        etValue.addTextChangedListener(textWatcher)
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        etValue.removeTextChangedListener(textWatcher)
    }

    /**
     * Each color is read only when present, so the 0 default is never used and the field
     * initializers stay in force otherwise. Text colors are applied to the views at once;
     * background and border colors are only stored for the drawables built later.
     */
    private fun initColors(a: TypedArray) {
        if (a.hasValue(R.styleable.KahongguhitEditText_ket_labelTextColor)) {
            labelTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_labelTextColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_errorTextColor)) {
            errorTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_errorTextColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_prefixTextColor)) {
            prefixTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_prefixTextColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_android_textColor)) {
            textColor = a.getColor(
                R.styleable.KahongguhitEditText_android_textColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_hintTextColor)) {
            hintTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_hintTextColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_disabledTextColor)) {
            disabledTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_disabledTextColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_tooltipTextColor)) {
            tooltipTextColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_tooltipTextColor,
                0
            )
        }

        tvLabel.setTextColor(labelTextColor)
        tvTooltip.setTextColor(tooltipTextColor)
        tvPrefix.setTextColor(prefixTextColor)

        // The not-enabled entry comes first because a ColorStateList takes the first matching
        // state set and the empty set matches every state; disabled gives disabledTextColor,
        // anything else textColor.
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
        etValue.setTextColor(ColorStateList(states, intArrayOf(disabledTextColor, textColor)))
        etValue.setHintTextColor(hintTextColor)

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_backgroundColor)) {
            mBackgroundColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_backgroundColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_backgroundDisabledColor)) {
            mBackgroundDisabledColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_backgroundDisabledColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_borderNormalColor)) {
            borderNormalColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_borderNormalColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_borderActiveColor)) {
            borderActiveColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_borderActiveColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_borderErrorColor)) {
            borderErrorColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_borderErrorColor,
                0
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_borderDisabledColor)) {
            borderDisabledColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_borderDisabledColor,
                0
            )
        }
    }

    /**
     * Resource ids are read only when the attribute is present, so the -1 default is never passed
     * on. The content appearance and size go to both the field and the prefix so the two match.
     */
    private fun setupTextAppearance(a: TypedArray) {
        if (a.hasValue(R.styleable.KahongguhitEditText_ket_labelTextAppearance)) {
            TextViewCompat.setTextAppearance(
                tvLabel,
                a.getResourceId(R.styleable.KahongguhitEditText_ket_labelTextAppearance, -1)
            )
        }

        // The error appearance styles the tooltip view, which shows tooltip text as well as
        // errors.
        if (a.hasValue(R.styleable.KahongguhitEditText_ket_errorTextAppearance)) {
            TextViewCompat.setTextAppearance(
                tvTooltip,
                a.getResourceId(R.styleable.KahongguhitEditText_ket_errorTextAppearance, -1)
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_android_textAppearance)) {
            val ta =
                a.getResourceId(R.styleable.KahongguhitEditText_android_textAppearance, -1)
            TextViewCompat.setTextAppearance(etValue, ta)
            TextViewCompat.setTextAppearance(tvPrefix, ta)
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_android_textSize)) {
            // getDimension returns pixels, so sizes are set with COMPLEX_UNIT_PX to avoid scaling
            // them a second time.
            val contentSize = a.getDimension(R.styleable.KahongguhitEditText_android_textSize, 0f)
            etValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize)
            tvPrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize)
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_labelTextSize)) {
            tvLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(R.styleable.KahongguhitEditText_ket_labelTextSize, 0f)
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_errorTextSize)) {
            tvTooltip.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(R.styleable.KahongguhitEditText_ket_errorTextSize, 0f)
            )
        }
    }

    private fun setupEditTextAttrs(a: TypedArray) {
        // Defaults to plain text; maxLines keeps the field's current value when the attribute is
        // absent.
        etValue.inputType = a.getInt(R.styleable.KahongguhitEditText_android_inputType, InputType.TYPE_CLASS_TEXT)
        etValue.maxLines = a.getInt(R.styleable.KahongguhitEditText_android_maxLines, etValue.maxLines)

        // -1 means unset; any value from 0 up adds a LengthFilter, e.g. 10 caps input at 10
        // characters and 0 allows none.
        val maxLength = a.getInt(R.styleable.KahongguhitEditText_android_maxLength, -1)
        if (maxLength >= 0) {
            etValue.addFilter(InputFilter.LengthFilter(maxLength))
        }
    }

    /**
     * Drawables fall back to the bundled icons when the attributes are absent; the !! makes a
     * drawable that resolves to null throw during construction.
     */
    private fun setupPasswordDrawable(a: TypedArray) {
        passwordToggleEnabled(
            a.getBoolean(
                R.styleable.KahongguhitEditText_ket_passwordToggleEnabled,
                false
            )
        )

        // The white default is never used, since the value is read only when present.
        if (a.hasValue(R.styleable.KahongguhitEditText_ket_passwordDrawableTint)) {
            drawableTintColor = a.getColor(
                R.styleable.KahongguhitEditText_ket_passwordDrawableTint,
                Color.WHITE
            )
        }

        if (a.hasValue(R.styleable.KahongguhitEditText_ket_passwordDrawableTintMode)) {
            drawableTintMode = getPorterDuffMode(
                a.getInt(
                    R.styleable.KahongguhitEditText_ket_passwordDrawableTintMode,
                    -1
                )
            )
        }

        showPwdDrawable =
            if (a.hasValue(R.styleable.KahongguhitEditText_ket_passwordShowDrawable)) {
                a.getDrawable(R.styleable.KahongguhitEditText_ket_passwordShowDrawable)!!
            } else {
                AppCompatResources.getDrawable(context, R.drawable.ic_password_show)!!
            }
        hidePwdDrawable =
            if (a.hasValue(R.styleable.KahongguhitEditText_ket_passwordHideDrawable)) {
                a.getDrawable(R.styleable.KahongguhitEditText_ket_passwordHideDrawable)!!
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_password_hide)!!
            }

        // The tint is set on the button, so it applies to whichever of the two drawables is
        // showing.
        ImageViewCompat.setImageTintList(
            btnShowHidePassword,
            ColorStateList.valueOf(drawableTintColor)
        )
        ImageViewCompat.setImageTintMode(btnShowHidePassword, drawableTintMode)
        btnShowHidePassword.setImageDrawable(hidePwdDrawable)
    }

    /**
     * Maps the attribute's integer to a blend mode; any other value, including the -1 default,
     * falls back to SRC_IN.
     */
    private fun getPorterDuffMode(value: Int): PorterDuff.Mode {
        return when (value) {
            3 -> PorterDuff.Mode.SRC_OVER
            5 -> PorterDuff.Mode.SRC_IN
            9 -> PorterDuff.Mode.SRC_ATOP
            14 -> PorterDuff.Mode.MULTIPLY
            15 -> PorterDuff.Mode.SCREEN
            else -> PorterDuff.Mode.SRC_IN
        }
    }

    private fun toPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    private fun fromSP(sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            resources.displayMetrics
        )
    }

    /**
     * Each corner radius fills two slots of the array, x then y, in the order top-left, top-right,
     * bottom-right, bottom-left; the null inset arguments give a solid shape. Padding equals the
     * border width rounded, e.g. 2.4px gives 2px on every side, so a view using this as background
     * gets that padding. The paint color sets the fill, while the border width and color are
     * handed to KahongguhitShapeDrawable.
     */
    private fun makeShape(
        color: Int,
        borderColor: Int,
        borderWidthPx: Float,
        topLeftRadiusPx: Float,
        topRightRadiusPx: Float,
        botRightRadiusPx: Float,
        botLeftRadiusPx: Float
    ): Drawable {
        val shape = RoundRectShape(
            floatArrayOf(
                topLeftRadiusPx,
                topLeftRadiusPx,
                topRightRadiusPx,
                topRightRadiusPx,
                botRightRadiusPx,
                botRightRadiusPx,
                botLeftRadiusPx,
                botLeftRadiusPx
            ),
            null,
            null
        )
        val drawable = KahongguhitShapeDrawable(
            shape,
            borderWidthPx,
            borderColor
        )
        drawable.setPadding(
            borderWidthPx.roundToInt(),
            borderWidthPx.roundToInt(),
            borderWidthPx.roundToInt(),
            borderWidthPx.roundToInt()
        )
        drawable.paint.color = color
        return drawable
    }

    /**
     * States are tried in order and the first match wins; the empty set matches every state, so it
     * must stay last. Selected and focused use the active border, and any other state, disabled
     * included, the normal one. The 127-of-255 alpha applies to every shape in this list, while
     * the error and disabled drawables are drawn at full alpha.
     */
    private fun makeStateAwareDrawable(
        borderWidthPx: Float,
        topLeftRadiusPx: Float,
        topRightRadiusPx: Float,
        botRightRadiusPx: Float,
        botLeftRadiusPx: Float
    ): Drawable {
        val states =
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused),
                intArrayOf()
            )
        val stateAwareDrawable = StateListDrawable()

        stateAwareDrawable.alpha = 127 // set 50% alpha

        // If state is enabled and selected, background is active color
        stateAwareDrawable.addState(
            states[0],
            makeShape(
                mBackgroundColor,
                borderActiveColor,
                borderWidthPx,
                topLeftRadiusPx,
                topRightRadiusPx,
                botRightRadiusPx,
                botLeftRadiusPx
            )
        )

        // If state is enabled and focused, background is active color
        stateAwareDrawable.addState(
            states[1],
            makeShape(
                mBackgroundColor,
                borderActiveColor,
                borderWidthPx,
                topLeftRadiusPx,
                topRightRadiusPx,
                botRightRadiusPx,
                botLeftRadiusPx
            )
        )

        // default background is border normal color
        stateAwareDrawable.addState(
            states[2],
            makeShape(
                mBackgroundColor,
                borderNormalColor,
                borderWidthPx,
                topLeftRadiusPx,
                topRightRadiusPx,
                botRightRadiusPx,
                botLeftRadiusPx
            )
        )
        return stateAwareDrawable
    }

    /**
     * With no existing filters the new one becomes the only filter; otherwise the array is copied,
     * entries matching the predicate are removed, and the new filter is appended after the rest.
     */
    fun TextView.addFilter(filter: InputFilter) {
        val existingFilters = filters

        this.filters = if (existingFilters.isNullOrEmpty()) {
            arrayOf(filter)
        } else {
            // replace any filter of the same type with the new one
            existingFilters.toMutableList().apply {
                removeAll(SameFilterClassPredicate(filter))
                add(filter)
            }.toTypedArray()
        }
    }

    /**
     * Recurses into nested groups but sets isEnabled only on views that are not groups, so groups
     * such as the content row keep their own enabled flag.
     */
    private fun setEnableChildren(group: ViewGroup, enabled: Boolean) {
        group.children.forEach { child ->
            when (child) {
                is ViewGroup -> setEnableChildren(child, enabled)
                else -> child.isEnabled = enabled
            }
        }
    }

    /**
     * Exposes the inner field directly; a focus listener set on it replaces the one that repaints
     * the label and separator, and text set on it still clears the error.
     */
    fun getEditText(): EditText {
        return etValue
    }
}
