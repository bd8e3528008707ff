/*
 * The bar hides itself at construction and on start() or reset(). The show helper builds the label
 * from the passed or failed string, adds the reason after a colon when one is given, and shows
 * retry unless it is the last attempt. Only bind() and show() read the test's stored result; pass
 * and fail ignore their test argument.
 */
package buttons

import android.view.View
import android.widget.TextView
import com.obdadex.nsystest.R
import com.obdadex.nsystest.model.eResult
import test.items.TestItem

/**
 * The result bar of a test: it shows whether the test passed or failed, with a retry button while
 * attempts remain and a button to go on.
 */
class PassFailButtons(private val baseView: View, onRetry: (View) -> Unit, onContinue: (View) -> Unit) {
    /**
     * The layout must contain these ids; a missing one throws here.
     */
    private val label: TextView = baseView.findViewById(R.id.lbl_pass_fail)!!
    private val retryButton: View = baseView.findViewById(R.id.btn_retry)!!

    /**
     * Lets Java callers pass View.OnClickListener objects, which are wrapped into the Kotlin
     * function types.
     */
    constructor(baseView: View, onRetry: View.OnClickListener, onContinue: View.OnClickListener) :
            this(baseView, { v: View -> onRetry.onClick(v) }, { v: View -> onContinue.onClick(v) })

    init {
        retryButton.setOnClickListener(onRetry)
        baseView.findViewById<View>(R.id.btn_continue)!!.setOnClickListener(onContinue)
        hide()
    }

    fun start() = hide()

    fun reset() = hide()

    fun hide() {
        baseView.visibility = View.GONE
    }

    fun bind(test: TestItem) = show(test)

    fun show(test: TestItem) = show(test.resultValue == eResult.Passed, null, true)

    fun pass(test: TestItem) = show(true, null, true)

    fun passLast(test: TestItem) = show(true, null, false)

    fun fail(test: TestItem, reason: String?) = show(false, reason, true)

    fun failLast(test: TestItem, reason: String?) = show(false, reason, false)

    private fun show(passed: Boolean, reason: String?, canRetry: Boolean) {
        val text = baseView.context.getString(if (passed) R.string.lbl_test_passed else R.string.lbl_test_failed)
        label.text = if (reason == null) text else "$text: $reason"
        retryButton.visibility = if (canRetry) View.VISIBLE else View.GONE
        baseView.visibility = View.VISIBLE
    }
}
