/*
 * Walks the intro pager to its third and last page and taps it. That must open login and finish
 * the intro screen.
 */
package com.evsatro.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewPagerActivityTest extends AppTest {

    @Test
    public void swipingToTheLastPageAndTappingItOpensLogin() {
        ViewPagerActivity intro = start(ViewPagerActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        waitFor(() -> pager.getCurrentItem() == 2);

        View last = null;
        // Only the page that has a click listener is kept; if several have one, the last in child
        // order wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
