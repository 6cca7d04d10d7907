/*
 * Checks the generated view-binding classes against the app's layouts. inflate builds a layout,
 * optionally into a parent, and each field points at a view found in it. bind on a view that lacks
 * a required child throws a NullPointerException naming the missing resource id.
 */
package com.zendanix.tripcase.android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zendanix.tripcase.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void eachBindingInflatesItsLayoutAndExposesItsViews() {
        ActionbarDoneButtonBinding done = ActionbarDoneButtonBinding.inflate(inflater);
        // The root view is itself the done view, so the binding's field and getRoot are the same
        // object.
        assertSame(done.getRoot(), done.actionbarDone);
        assertEquals(R.id.actionbar_done, done.actionbarDone.getId());
        // The label text comes from the layout's resources.
        assertEquals("Done", done.actionbarDoneTextview.getText().toString());

        ActionbarDiscardButtonBinding discard = ActionbarDiscardButtonBinding.inflate(inflater);
        assertSame(discard.getRoot(), discard.actionbarDiscard);
        assertEquals(R.id.actionbar_discard, discard.actionbarDiscard.getId());
        assertEquals("Discard", discard.actionbarDiscardTextview.getText().toString());

        MultiselectorgridBinding grid = MultiselectorgridBinding.inflate(inflater);
        // The grid view is a direct child of the root.
        assertSame(grid.getRoot(), grid.gridview.getParent());

        LinearLayout bar = new LinearLayout(context);
        // With attach true the root is added to bar; with false, as for the biometric layout, it
        // is not, so bar ends with one child.
        ActionbarCustomViewDoneDiscardBinding custom = ActionbarCustomViewDoneDiscardBinding.inflate(inflater, bar, true);
        BiometricActivityBinding biometric = BiometricActivityBinding.inflate(inflater, bar, false);
        assertEquals(1, bar.getChildCount());
        assertSame(custom.getRoot(), bar.getChildAt(0));
        // The biometric layout's root is exactly a FrameLayout, not a subclass.
        assertEquals(FrameLayout.class, biometric.getRoot().getClass());
    }

    @Test
    public void bindNamesTheMissingChild() {
        NullPointerException done = assertThrows(NullPointerException.class,
                () -> ActionbarDoneButtonBinding.bind(new FrameLayout(context)));
        // The root itself can stand for the done view, so the first missing view is its text view,
        // not actionbar_done.
        assertEquals("Missing required view with ID: com.zendanix.tripcase.android:id/actionbar_done_textview", done.getMessage());

        NullPointerException discard = assertThrows(NullPointerException.class,
                () -> ActionbarDiscardButtonBinding.bind(new FrameLayout(context)));
        assertEquals("Missing required view with ID: com.zendanix.tripcase.android:id/actionbar_discard_textview", discard.getMessage());

        NullPointerException grid = assertThrows(NullPointerException.class,
                () -> MultiselectorgridBinding.bind(new LinearLayout(context)));
        assertEquals("Missing required view with ID: com.zendanix.tripcase.android:id/gridview", grid.getMessage());
    }
}
