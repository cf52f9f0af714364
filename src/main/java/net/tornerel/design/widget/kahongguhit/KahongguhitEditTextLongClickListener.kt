package net.tornerel.design.widget.kahongguhit

import android.view.View

internal object KahongguhitEditTextLongClickListener: View.OnLongClickListener {
    /**
     * Returning true consumes the long click, so the view's default long-click handling does not
     * run.
     */
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
