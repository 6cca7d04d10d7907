/*
 * Stand-in for androidx.viewbinding, which no registry reached here serves: the member that the
 * project's bindings call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of a layout's views. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
