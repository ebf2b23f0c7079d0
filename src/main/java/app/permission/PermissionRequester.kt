/*
 * Runs a batch runtime-permission request for an activity and reports the outcome to a
 * BatchListener kept in an activity-scoped ViewModel. Each new requester adds a headless fragment
 * whose result launcher makes the platform request, and each result builds a fresh requester that
 * rechecks what is still missing. If nothing is missing, the listener gets success. If the
 * platform would show a rationale for none of the missing permissions, a dialog is offered; allow
 * repeats the request on the next activity resume. Otherwise the listener gets a failure.
 */
package app.permission

import app.R
import app.lifecycle.ActivityLifecycleAdapter
import app.ui.FragmentResultHost
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zipoapps.premiumhelper.e_2
import java.lang.ref.WeakReference

class PermissionRequester(
    activity: AppCompatActivity,
    private val requestCode: Int = 0
) {

    /**
     * ViewModelProvider(activity) returns one instance per activity, so the requester, its
     * fragment and later requesters share the stored listener.
     */
    private val viewModel = ViewModelProvider(activity).get(PermissionViewModel::class.java)
    /**
     * Held weakly; the methods that need the activity return early or do nothing once it is gone.
     */
    private val activityRef = WeakReference(activity)

    init {
        // commitNow adds the fragment synchronously, so requestPermissions can find it by tag
        // right after construction.
        activity.supportFragmentManager.beginTransaction()
            .add(PermissionFragment(), LISTENER_FRAGMENT_TAG)
            .commitNow()
    }

    class PermissionViewModel : ViewModel() {
        var callback: BatchListener? = null
    }

    class PermissionFragment : Fragment(), FragmentResultHost {

        private lateinit var viewModel: PermissionViewModel
        /**
         * Registered in a field initializer because the Activity Result API requires registration
         * before the fragment is created; results arrive in dispatchResult.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            dispatchResult(permissions)
        }
        /**
         * Kept only in this instance and not saved, so it is null after the fragment is recreated;
         * dispatchResult then falls back to the ViewModel.
         */
        private var callback: ((Map<String, Boolean>) -> Unit)? = null

        fun launchRequest(permissions: Array<String>, callback: (Map<String, Boolean>) -> Unit) {
            this.callback = callback
            launcher.launch(permissions)
        }

        private fun dispatchResult(permissions: Map<String, Boolean>) {
            val current = callback
            if (current != null) {
                current.invoke(permissions)
                return
            }
            // Recreated fragment: recheck through a fresh requester using the listener kept in the ViewModel.
            val host = activity as? AppCompatActivity ?: return
            // With no listener stored in the ViewModel there is nobody to report to, so the result
            // is dropped.
            if (viewModel.callback == null) return
            // Deferred to the window's message queue, so the recheck runs after this result
            // callback returns.
            host.window.decorView.post {
                PermissionRequester(host).requestMissingPermissions(permissions.keys.toTypedArray())
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Obtains the same activity-scoped ViewModel as the requester that added this
            // fragment.
            viewModel = ViewModelProvider(requireActivity()).get(PermissionViewModel::class.java)
        }

    }

    /**
     * One-shot hook: on the first resume of any activity in the application, it unregisters itself
     * and repeats the original request with the listener currently stored in the ViewModel. If no
     * listener is stored, nothing is requested.
     */
    class ActivityResumeCallback(
        private val application: Application,
        private val requester: PermissionRequester,
        private val permissions: Array<String>
    ) : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            application.unregisterActivityLifecycleCallbacks(this)
            requester.viewModel.callback?.let {
                requester.requestPermissions(permissions.toList(), it)
            }
        }
    }

    /**
     * Does nothing if the activity is gone or the tagged fragment is not a PermissionFragment; the
     * removal commits asynchronously.
     */
    private fun removeListenerFragment() {
        val fragment =
            activityRef.get()?.supportFragmentManager?.findFragmentByTag(LISTENER_FRAGMENT_TAG)
        if (fragment is PermissionFragment) {
            activityRef.get()?.supportFragmentManager?.beginTransaction()?.remove(fragment)
                ?.commit()
        }
    }

    private fun showRationaleDialog(
        permissions: Array<String>,
        missingRequiredPermissions: List<String>
    ) {
        val activity = activityRef.get() ?: return
        val rationaleTitle = activity.getString(R.string.App_Permission_Rationale_Title)
        val rationaleMessage = activity.getString(R.string.App_Permission_Rationale_Content)
        val allowAction = activity.getString(R.string.App_Permission_Rationale_Action_Allow)
        val cancelAction = activity.getString(R.string.App_Permission_Rationale_Action_Cancel)
        showDialog(
            context = activity,
            title = rationaleTitle,
            message = rationaleMessage,
            positive = allowAction,
            negative = cancelAction,
            callback = { isPositive ->
                if (isPositive) {
                    // Request again once an activity of the app is resumed
                    val application = activity.application
                    // No request is made now; ActivityResumeCallback repeats it later with the
                    // full original array, not just the missing permissions.
                    application.registerActivityLifecycleCallbacks(
                        ActivityResumeCallback(
                            application = application,
                            requester = this,
                            permissions = permissions
                        )
                    )
                } else {
                    // A third argument of true marks failure after cancelling the dialog; the
                    // no-dialog failure passes false.
                    viewModel.callback?.onBatchLoaded(false, missingRequiredPermissions, true)
                }
            })
    }

    /**
     * Uses PermissionChecker, so the storage-write special cases count as granted here. For
     * example, with [CAMERA, RECORD_AUDIO] where only CAMERA is granted, missing is
     * [RECORD_AUDIO]. If the platform would show a rationale for it, the listener gets (false,
     * [RECORD_AUDIO], false); otherwise the rationale dialog opens.
     */
    private fun requestMissingPermissions(
        permissions: Array<String>
    ) {
        val activity = activityRef.get() ?: return
        val missingRequiredPermissions =
            permissions.filterNot { PermissionChecker.isPermissionGranted(activity, it) }
        if (missingRequiredPermissions.isEmpty()) {
            // On success the whole input list is reported, not only the permissions that had been
            // missing.
            viewModel.callback?.onBatchLoaded(true, permissions.toList(), false)
            removeListenerFragment()
            return
        }

        val anyNeverRequestedPermission = missingRequiredPermissions.any {
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                it
            )
        }
        if (!anyNeverRequestedPermission) {
            showRationaleDialog(permissions, missingRequiredPermissions)
        } else {
            viewModel.callback?.onBatchLoaded(false, missingRequiredPermissions, false)
        }
        // Runs after either branch, even while the rationale dialog is still open.
        removeListenerFragment()
    }

    private fun retryRequest(
        activity: AppCompatActivity,
        permissions: List<String>,
        results: Map<String, Boolean>
    ) {
        // The new requester's constructor adds another listener fragment before the full original
        // list is rechecked.
        val permissionRequester = PermissionRequester(activity, requestCode)
        permissionRequester.requestMissingPermissions(permissions.toTypedArray())
    }

    private fun showDialog(
        context: Context,
        title: String,
        message: String,
        positive: String,
        negative: String,
        callback: (Boolean) -> Unit
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        // The dialog cannot be dismissed by back or outside taps, so it closes only through one of
        // its buttons.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton(positive) { di, _ ->
            onPositiveClick(
                dialogBuilder,
                callback,
                context,
                di
            )
        }
        dialogBuilder.setNegativeButton(negative) { di, _ -> onNegativeClick(dialogBuilder, callback, di) }
        dialogBuilder.show()
    }

    private fun onPositiveClick(
        dialogBuilder: AlertDialog.Builder,
        callback: (Boolean) -> Unit,
        context: Context,
        di: DialogInterface
    ) {
        // Positive dismisses before running the callback; negative runs the callback first.
        di.dismiss()
        callback(true)
        // Runs after the callback, so on allow the resume hook is already registered when this
        // call is made.
        e_2.F.a().b0().d(context)
    }

    private fun onNegativeClick(
        dialogBuilder: AlertDialog.Builder,
        callback: (Boolean) -> Unit,
        di: DialogInterface
    ) {
        callback(false)
        di.dismiss()
    }

    /**
     * Stores the listener in the shared ViewModel first, so the dialog, the resume hook and a
     * recreated fragment can reach it. Uses checkSelfPermission directly, so the storage-write
     * special cases of PermissionChecker do not apply at this stage.
     */
    fun requestPermissions(
        permissions: List<String>,
        onPermissionResult: BatchListener
    ) {
        val activity = activityRef.get() ?: return
        viewModel.callback = onPermissionResult
        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(
                activity,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }
        if (missingPermissions.isEmpty()) {
            // Reports success with the full list and removes the fragment added by the
            // constructor.
            viewModel.callback?.onBatchLoaded(true, permissions, false)
            removeListenerFragment()
            return
        }
        // If no PermissionFragment is found under the tag, nothing is launched and the listener is
        // never called.
        val listenerFragment =
            activity.supportFragmentManager.findFragmentByTag(LISTENER_FRAGMENT_TAG)

        (listenerFragment as? PermissionFragment)?.launchRequest(missingPermissions.toTypedArray()) {
            retryRequest(activity, permissions, it)
        }
    }

    companion object {
        /**
         * Tag used by the constructor, requestPermissions and removeListenerFragment to find the
         * headless fragment.
         */
        const val LISTENER_FRAGMENT_TAG = "PermissionListenerFragment"
    }
}
