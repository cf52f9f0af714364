/*
 * Matches an input filter whose runtime class equals the wrapped filter's class; a null candidate
 * throws.
 */
package net.tornerel.design.widget.kahongguhit

import android.text.InputFilter

internal class SameFilterClassPredicate(private val filter: InputFilter): (InputFilter?) -> Boolean {
    override fun invoke(candidate: InputFilter?): Boolean {
        return candidate!!.javaClass == filter.javaClass
    }
}
