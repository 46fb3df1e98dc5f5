// Stand-in for the data binding runtime (androidx.databinding), which no registry here serves:
// only the members this app calls. It inflates a layout and builds the app's binding class for it,
// which the data binding compiler would otherwise generate and look up.
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        return bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), layoutId)
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        return bind(if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else view, layoutId)
    }

    /**
     * The binding of layout "activity_login" is <app package>.databinding.ActivityLoginBinding,
     * built on the layout's root view.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewDataBinding> bind(root: View, layoutId: Int): T {
        val name = root.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        val bindingClass = Class.forName(root.context.packageName + ".databinding." + name + "Binding")
        return bindingClass.getConstructor(View::class.java).newInstance(root) as T
    }
}
