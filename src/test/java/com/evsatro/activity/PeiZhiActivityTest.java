/*
 * Checks that field choices made on PeiZhiActivity are kept and change which rows
 * SelfEntryActivity shows. The entry screen starts the config screen for a result. The test flips
 * three checks, saves with baocun and expects result code 1002, hands that result back to the
 * entry screen, and then starts a new PeiZhiActivity from the same intent. The new screen must
 * show the flipped states, so the choices outlive the first instance.
 */
package com.evsatro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeiZhiActivityTest extends AppTest {

    /**
     * Reads the checked state of the CheckedTextView with the given id on the given screen.
     */
    private boolean checked(PeiZhiActivity config, int id) {
        return ((CheckedTextView) config.findViewById(id)).isChecked();
    }

    @Test
    public void chosenFieldsAreKeptAndShapeTheEntryForm() {
        loginAs(TEL);
        SelfEntryActivity entry = start(SelfEntryActivity.class);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_customer_name).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.ll_order_remark).getVisibility());
        entry.findViewById(R.id.tv_action).performClick();
        Intent open = shadowOf(entry).getNextStartedActivityForResult().intent;
        PeiZhiActivity config = start(PeiZhiActivity.class, open);
        assertTrue(checked(config, R.id.xingming));
        assertTrue(checked(config, R.id.tianjia));
        // Each click flips a check. xingming and tianjia start checked and end unchecked; beizhu
        // must start unchecked, since one click leaves it checked.
        config.findViewById(R.id.xingming).performClick();
        config.findViewById(R.id.beizhu).performClick();
        config.findViewById(R.id.tianjia).performClick();
        config.findViewById(R.id.baocun).performClick();
        assertTrue(config.isFinishing());
        assertEquals(1002, shadowOf(config).getResultCode());

        // The result carries an empty Intent, so the entry screen must reread the stored choices
        // rather than take them from the result data.
        shadowOf(entry).receiveResult(open, 1002, new Intent());
        assertEquals(View.GONE, entry.findViewById(R.id.ll_customer_name).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_order_remark).getVisibility());
        // A fresh instance started from the same intent reads the saved choices anew, which proves
        // they were persisted and not just held in the first screen's fields.
        PeiZhiActivity again = start(PeiZhiActivity.class, open);
        assertFalse(checked(again, R.id.xingming));
        assertTrue(checked(again, R.id.beizhu));
        assertFalse(checked(again, R.id.tianjia));
    }
}
