package net.tornerel.design.widget.kahongguhit

import android.view.View

internal object KahongguhitEditTextLongClickListener: View.OnLongClickListener {
    /**
     * Returning false leaves the long click unconsumed, so the view's default long-click handling
     * still runs.
     */
    override fun onLongClick(v: View?): Boolean {
        return false
    }
}
