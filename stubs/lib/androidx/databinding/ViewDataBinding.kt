// Stand-in for the data binding runtime (androidx.databinding): the base of the app's bindings.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(val root: View)
