/*
 * Two Robolectric checks: one taps the period rows of DoctorGuideTimeActivity and expects the
 * check marks to follow the last tap, then expects the title's right button to finish the activity
 * with result code 10086 and the chosen period under the "data" extra. The other hosts
 * DoctorGuideRecommendFragment in a bare FragmentActivity and looks at the children of its pull
 * container.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.fragment.DoctorGuideRecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DoctorGuideTimeActivityTest extends AppTestBase {
    /**
     * Reads a check mark by view id; the cast throws ClassCastException if the id does not belong
     * to a CheckBox.
     */
    private static boolean checked(DoctorGuideTimeActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void returnsTheChosenPeriod() {
        DoctorGuideTimeActivity a = Robolectric.setupActivity(DoctorGuideTimeActivity.class);
        assertTrue(checked(a, R.id.cb_guide_time_all));
        // Tapping day and then week must leave only week checked, so the rows act as one choice:
        // each tap clears the previous one and also the "all" box that starts checked.
        tap(a, R.id.rl_guide_time_day);
        tap(a, R.id.rl_guide_time_week);
        assertFalse(checked(a, R.id.cb_guide_time_all));
        assertFalse(checked(a, R.id.cb_guide_time_day));
        assertTrue(checked(a, R.id.cb_guide_time_week));
        tap(a, R.id.tv_base_title_right);
        assertTrue(a.isFinishing());
        assertEquals(10086, shadowOf(a).getResultCode());
        assertEquals("week", shadowOf(a).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void theRecommendFragmentShowsItsPullList() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DoctorGuideRecommendFragment f = new DoctorGuideRecommendFragment();
        // commitNow runs the transaction at once, so getView on the next line already returns the
        // inflated layout instead of null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ViewGroup spring = (ViewGroup) f.getView().findViewById(R.id.sv_guide_recommend);
        // The container must hold exactly three children, with the ListView in the middle at index
        // 1.
        assertEquals(3, spring.getChildCount());
        assertTrue(spring.getChildAt(1) instanceof ListView);
    }
}
