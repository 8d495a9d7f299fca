/*
 * Gives fragments shared lifecycle wiring, dialog helpers and toast shortcuts. onCreate registers
 * two lifecycle observers, and onDestroy dismisses the loading dialog. The toast helpers return
 * null when the fragment is not attached to an activity.
 */
package com.norrerix.smartbike.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.norrerix.smartbike.R
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.LifecycleDialogHelper
import com.norrerix.smartbike.utils.LoadingDialogHelper
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment : RxFragment() {

    private val apolloLifecycleObserver = ApolloLifecycleObserver(this)

    protected val lifecycleDialogHelper: LifecycleDialogHelper by lazy {
        LifecycleDialogHelper(childFragmentManager)
    }

    /**
     * Renaming the JVM getter frees the getLoadingDialogHelper() signature for the explicit
     * function below.
     */
    @get:JvmName("loadingDialogHelper")
    val loadingDialogHelper: LoadingDialogHelper? by lazy {
        // If the fragment has no activity on first access, lazy caches null for good.
        activity?.let { LoadingDialogHelper(it, getString(R.string.please_wait)) }
    }

    // Subclasses read it both as loadingDialogHelper and as getLoadingDialogHelper().
    fun getLoadingDialogHelper() = loadingDialogHelper

    /**
     * The view made by onCreateView; throws while there is none.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering lifecycleDialogHelper here forces its lazy creation with
        // childFragmentManager.
        lifecycle.addObserver(apolloLifecycleObserver)
        lifecycle.addObserver(lifecycleDialogHelper)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the helper to dismiss its dialog so the dialog does not outlive the fragment.
        loadingDialogHelper?.dismiss()
    }

    /**
     * Member extensions, usable only inside subclasses. Each returns the shown Toast so the caller
     * can cancel it.
     */
    fun Fragment.toast(textResource: Int): Toast? {
        val activity = this.activity ?: return null
        val toast = Toast.makeText(activity, textResource, Toast.LENGTH_SHORT)
        toast.show()
        return toast
    }

    fun Fragment.toast(text: CharSequence): Toast? {
        val activity = this.activity ?: return null
        val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast.show()
        return toast
    }

    /**
     * Same as toast, but with LENGTH_LONG duration.
     */
    fun Fragment.longToast(textResource: Int): Toast? {
        val activity = this.activity ?: return null
        val toast = Toast.makeText(activity, textResource, Toast.LENGTH_LONG)
        toast.show()
        return toast
    }

    fun Fragment.longToast(text: CharSequence): Toast? {
        val activity = this.activity ?: return null
        val toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
        toast.show()
        return toast
    }
}
