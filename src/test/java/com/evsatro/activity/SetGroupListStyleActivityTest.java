/*
 * Runs the open grab list under Robolectric, then switches the group-list style from by-order to
 * by-group and saves it. After the home screen resumes, the list's first row must show a group
 * name instead of an address row. Reopening the style screen, changing the choice and leaving by
 * back must keep the saved value.
 */
package com.evsatro.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SetGroupListStyleActivityTest extends OrdersTest {

    @Test
    public void savedStyleGroupsTheOpenGrabListAndBackDiscardsAChange() {
        ActivityController<NormalModeActivity> home = grabHome();
        RecyclerView rv = grabList(home.get()).getView().findViewById(R.id.recycler_view);
        waitForRow(rv, "样例小区1栋101");

        // Pausing the home now makes the later resume() a return to it, and the test relies on
        // that return to show the new style.
        home.pause();
        start(SettingActivity.class).findViewById(R.id.ll_set_group_list_style).performClick();
        SetGroupListStyleActivity style = start(SetGroupListStyleActivity.class, nextStarted());
        assertTrue(((RadioButton) style.findViewById(R.id.rb_according_to_order)).isChecked());
        style.findViewById(R.id.rb_according_to_group).performClick();
        style.findViewById(R.id.btn_save).performClick();
        assertTrue(style.isFinishing());
        // The by-group choice is stored as 1, and the 0 default applies only when nothing is
        // saved.
        assertEquals(1, SharedPreferenceUtil.getInt("group_list_style", 0));

        home.resume();
        waitFor(() -> {
            View first = rv.getChildCount() > 0 ? rv.getChildAt(0) : null;
            // The list is measured and laid out inside the poll, so rows bound after the resume
            // become children; 1080×5000 leaves room for several rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 5000);
            TextView name = first == null ? null : first.findViewById(R.id.tv_name);
            return name != null && "样例一组".equals(name.getText().toString());
        });

        SetGroupListStyleActivity again = start(SetGroupListStyleActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_according_to_group)).isChecked());
        again.findViewById(R.id.rb_according_to_order).performClick();
        // Back leaves without saving, so the stored value is still the 1 from the save above.
        again.findViewById(R.id.btn_back).performClick();
        assertEquals(1, SharedPreferenceUtil.getInt("group_list_style", 0));
    }
}
