package com.ellarel.yicall;

import android.view.View;
import android.widget.GridView;

import com.ellarel.yicall.ui.HeadPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeadPhotoActivityTest extends ShopTestCase {
    @Test
    public void theChosenAvatarIsSaved() throws Exception {
        HeadPhotoActivity a = Robolectric.buildActivity(HeadPhotoActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gridLayout);
        assertEquals(12, grid.getCount());
        grid.performItemClick(grid.getChildAt(4), 4, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.complete_btn).getVisibility());
        a.findViewById(R.id.complete_btn).performClick();
        assertEquals(R.drawable.head_05, app.getSharedPreferences("buyer_android", 0).getInt("headPhoto", 0));
        assertTrue(a.isFinishing());
    }
}
