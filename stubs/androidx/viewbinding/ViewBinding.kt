// Stand-in for androidx.databinding:viewbinding (not served by Maven Central), which the tooltip
// library's generated bindings implement: a binding that hands out its root view.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
