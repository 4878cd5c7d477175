package com.fennemex.musicfree.musicplayer;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void startsIntoDiscover() throws Exception {
        MainActivity main = AppHost.start();
        LinearLayout topList = main.findViewById(R.id.layout_top_list);
        AppHost.waitFor(() -> topList.getChildCount() > 0);
        assertEquals(6, topList.getChildCount());
        assertTrue(((LinearLayout) main.findViewById(R.id.layout_categories)).getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_playlist).getVisibility());
    }
}
