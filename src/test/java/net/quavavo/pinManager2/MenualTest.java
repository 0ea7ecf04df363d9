/*
 * Tests the manual screen's two tabs, which swap the single page image in its list and trade their
 * selected and unselected backgrounds. It also tests the back and home buttons, which both finish
 * the screen. page and background read back which drawable resource a row image or a button
 * background was created from. refresh is called directly to show the list gets one row per image
 * in the array it is given.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenualTest {

    private static int page(ListView list) {
        shadowOf(list).populateItems();
        // Each tab shows a single page, so the list must hold exactly one row before its image is
        // read.
        assertEquals(1, list.getChildCount());
        ImageView picture = list.getChildAt(0).findViewById(R.id.iv_menualpic);
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    private static int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapThePageAndTheirBackgroundsAndBackAndHomeFinish() {
        TestHost.playPhone();
        Menual manual = Robolectric.buildActivity(Menual.class).setup().get();
        ListView list = manual.findViewById(R.id.lv_menual);
        View tab1 = manual.findViewById(R.id.btnMenual01);
        View tab2 = manual.findViewById(R.id.btnMenual02);
        assertEquals(R.drawable.menual_pinfile, page(list));

        tab2.performClick();
        assertEquals(R.drawable.menual_firmware, page(list));
        assertEquals(R.drawable.manual2_menu_01, background(tab2));
        // After tab2 is clicked, tab2 takes manual2_menu_01 and tab1 switches to its _o_
        // background; clicking tab1 reverses both.
        assertEquals(R.drawable.manual1_menu_o_01, background(tab1));

        tab1.performClick();
        assertEquals(R.drawable.menual_pinfile, page(list));
        assertEquals(R.drawable.manual1_menu_01, background(tab1));
        assertEquals(R.drawable.manual2_menu_o_01, background(tab2));

        manual.findViewById(R.id.btn_mBack).performClick();
        assertTrue(manual.isFinishing());
        // A new Menual is built because the first one is already finishing after back.
        manual = Robolectric.buildActivity(Menual.class).setup().get();
        manual.findViewById(R.id.btn_mHome).performClick();
        assertTrue(manual.isFinishing());
    }

    @Test
    public void refreshShowsAsManyRowsAsImages() {
        TestHost.playPhone();
        Menual manual = Robolectric.buildActivity(Menual.class).setup().get();
        ListView list = manual.findViewById(R.id.lv_menual);
        manual.refresh(new int[]{R.drawable.menual_pinfile, R.drawable.menual_firmware});
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // An empty array must leave the list with no rows at all.
        manual.refresh(new int[0]);
        shadowOf(list).populateItems();
        assertEquals(0, list.getChildCount());
    }
}
