/*
 * Checks two Utils helpers. getTime prints milliseconds as minutes and zero-padded seconds, and
 * create43Ratio sizes layout params to a 4:3 box set by the screen's shorter side, pinned to the
 * top left.
 */
package com.obvonor.vinylplayer;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void getTimeGivesMinutesAndSeconds() {
        // 65000 ms is 1 minute 5 seconds. Minutes have no upper limit, so 3700000 becomes "61:40".
        assertEquals("1:05", Utils.getTime(65000));
        assertEquals("10:00", Utils.getTime(600000));
        assertEquals("61:40", Utils.getTime(3700000));
        assertEquals("0:00", Utils.getTime(0));
    }

    private RelativeLayout.LayoutParams ratio(int width, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        dm.widthPixels = width;
        dm.heightPixels = height;
        return Utils.create43Ratio(dm);
    }

    @Test
    public void create43RatioFollowsTheShorterSide() {
        RelativeLayout.LayoutParams portrait = ratio(1080, 1920);
        assertEquals(1080, portrait.width);
        // In portrait the width 1080 is kept and the height is 1080 × 3 / 4 = 810.
        assertEquals(810, portrait.height);
        assertEquals(807, ratio(1078, 1920).height);
        RelativeLayout.LayoutParams landscape = ratio(1280, 720);
        // In landscape the height 720 is kept and the width is 720 × 3 / 4 = 540.
        assertEquals(540, landscape.width);
        assertEquals(720, landscape.height);
        assertEquals(RelativeLayout.TRUE, portrait.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, portrait.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }
}
