/*
 * Shows toasts through one shared instance, and each show first cancels the toast this instance
 * last showed before making a new one. makeToast is open, so a subclass can change how toasts are
 * built.
 */
package kim.uno.edgemask.music.util

import android.app.Activity
import android.content.Context
import android.widget.Toast

open class ToastHelper private constructor() {

    private var toast: Toast? = null

    companion object {
        val instance = ToastHelper()
    }


    private fun showToast(context: Context, message: String?, duration: Int) {
        cancelToast()

        try {
            // For an Activity the toast is built and shown on its UI thread and skipped if the
            // Activity is finishing; other contexts use the calling thread.
            if (context is Activity) {
                if (!context.isFinishing) {
                    context.runOnUiThread {
                        this.toast = makeToast(context, message, duration)
                        this.toast!!.show()
                    }
                }
            } else {
                this.toast = makeToast(context, message, duration)
                this.toast!!.show()
            }
        } catch (ignore: Throwable) {
            // A failure clears whatever toast was stored.
            cancelToast()
        }

    }

    open fun cancelToast() {
        try {
            toast?.cancel()
        } catch (ignore: Throwable) {
            //ignore
        }
        toast = null
    }

    open fun show(context: Context, resId: Int, duration: Int) {
        show(context, context.getString(resId), duration)
    }

    fun show(context: Context, message: String? = null, duration: Int = Toast.LENGTH_SHORT) {
        showToast(context, message, duration)
    }

    open fun makeToast(context: Context, message: String?, duration: Int): Toast =
        Toast.makeText(context, message, duration)

}
