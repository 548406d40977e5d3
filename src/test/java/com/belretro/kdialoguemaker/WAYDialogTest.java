/*
 * Checks WAYDialog's two buttons: the left one is hidden until enabled, each reports its own
 * constant to the listener and then closes the dialog, and delayed dismissal also closes it.
 */
package com.belretro.kdialoguemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WAYDialogTest
{
    @Test
    public void buttonsCallListenerWithTheirConstantThenDismiss()
    {
        // WAYDialog is given a started activity as its context.
        WAYDialog dlg = new WAYDialog(Robolectric.buildActivity(KMainActivity.class).setup().get());
        final List<Integer> calls = new ArrayList<Integer>();
        WAYDialog.OnClickListener l = new WAYDialog.OnClickListener()
        {
            @Override
            public void onClick(View v, int which)
            {
                calls.add(which);
            }
        };
        // The left button's container starts hidden, and enableLeftButton makes it visible.
        assertEquals(View.GONE, dlg.findViewById(R.id.way_dialog_bt_no_parent).getVisibility());
        dlg.setMessage("m");
        dlg.enableLeftButton("L", l);
        dlg.enableRightButton("R", l);
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.way_dialog_bt_no_parent).getVisibility());
        // The right button is the one with id bt_yes and the left one bt_no, as the click order
        // below confirms.
        assertEquals("R", ((Button) dlg.findViewById(R.id.way_dialog_bt_yes)).getText().toString());
        assertEquals("m", ((TextView) dlg.findViewById(R.id.way_dialog_content_msg)).getText().toString());

        for (int id : new int[] { R.id.way_dialog_bt_no, R.id.way_dialog_bt_yes })
        {
            dlg.show();
            dlg.findViewById(id).performClick();
            assertFalse(dlg.isShowing());
        }
        // bt_no reports BUTTON_LEFT and bt_yes BUTTON_RIGHT, once each, in click order.
        assertEquals(List.of(WAYDialog.BUTTON_LEFT, WAYDialog.BUTTON_RIGHT), calls);

        // With a null listener the button still dismisses the dialog without failing.
        dlg.enableRightButton("R", null);
        dlg.show();
        dlg.findViewById(R.id.way_dialog_bt_yes).performClick();
        assertFalse(dlg.isShowing());

        dlg.show();
        assertTrue(dlg.isShowing());
        // Under the test's scheduler the dialog is expected to be closed as soon as the call
        // returns.
        dlg.delayDismiss(10);
        assertFalse(dlg.isShowing());
    }
}
