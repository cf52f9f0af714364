package net.tornerel.design.widget.kahongguhit

import android.text.InputFilter
import android.text.Spanned

/**
 * Blocks inserted text whose characters are surrogates, non-spacing marks or other symbols, which
 * covers emoji.
 */
object EmojiFilter {
    fun getFilter(): Array<InputFilter> {
        // Blocks input containing surrogates, non-spacing marks or other symbols (emoji)
        val emojiFilter = object: InputFilter {

            override fun filter(source: CharSequence?,
                                start: Int,
                                end: Int,
                                dest: Spanned?,
                                dStart: Int,
                                dEnd: Int): CharSequence? {
                for (index in start until end) {
                    val type = Character.getType(source!![index])
                    if (type == Character.SURROGATE.toInt()
                            || type == Character.NON_SPACING_MARK.toInt()
                            || type == Character.OTHER_SYMBOL.toInt()) {
                        // A non-null return replaces the whole insertion: dest's replaced range keeps
                        // the text as it was.
                        return dest!!.subSequence(dStart, dEnd).toString()
                    }
                }

                // Null accepts the insertion unchanged, which includes empty input.
                return null
            }
        }

        return arrayOf(emojiFilter)
    }
}
