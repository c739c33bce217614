/*
 * Robolectric tests of DLMainActivity. Each of the four bottom tabs sets the bar title, shows or
 * hides the action bar and colours its own label, while every tab keeps its title and icon. The
 * test button opens TestRecyclerViewActivity, and a jump extra opens the given tab, which loads
 * its own tabs. A back press then finishes the screen.
 */
package com.lanrilor.developer.doulongwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilor.developer.doulongwan.activity.DLMainActivity;
import com.lanrilor.developer.doulongwan.activity.TestRecyclerViewActivity;

import org.junit.Test;

public class MainScreenTest extends ShopTestBase {
    /**
     * Title and icon resources in tab order, index 0 to 3.
     */
    private static final int[] TITLES = {R.string.tab_home, R.string.tab_specialgoods, R.string.tab_cart, R.string.tab_mine};
    private static final int[] ICONS = {R.drawable.img_selec_home, R.drawable.img_selec_specialgoods,
            R.drawable.img_selec_cart, R.drawable.img_selec_mine};

    @Test
    public void tabsSetBarTitleColoursAndBarAndTestButtonOpensList() {
        DLMainActivity main = open(DLMainActivity.class, logIn("test01", "abc123"));
        TabLayout tabs = main.findViewById(R.id.tablayout_main);
        assertEquals(4, tabs.getTabCount());
        for (int i = 3; i >= 0; i--) {          // the last tab first: it hides the bar, the others show it again
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            waitUntil(() -> true);
            assertEquals(app.getString(TITLES[i]), ((TextView) main.findViewById(R.id.txt_bar_title)).getText().toString());
            // Only tab 3 hides the action bar.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.actionbar).getVisibility());
            for (int j = 0; j < 4; j++) {
                View tab = tabs.getTabAt(j).getCustomView();
                assertEquals(app.getString(TITLES[j]), ((TextView) tab.findViewById(R.id.tab_txt)).getText().toString());
                // Icons are set as backgrounds, so the shadow of the background drawable gives the
                // resource id.
                assertEquals(ICONS[j], shadowOf(((ImageView) tab.findViewById(R.id.tab_icon)).getBackground()).getCreatedFromResId());
                // The selected tab's label takes colorPrimary and the others gray_main_text.
                assertEquals(app.getColor(i == j ? R.color.colorPrimary : R.color.gray_main_text),
                        ((TextView) tab.findViewById(R.id.tab_txt)).getCurrentTextColor());
            }
        }

        main.findViewById(R.id.btn_test).performClick();
        // The started intent is fed to open, so the list is the first child of the content frame,
        // the RecyclerView set as content view.
        TestRecyclerViewActivity test = open(TestRecyclerViewActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        // 20 items, the first labelled item 1.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("item 1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_test)).getText().toString());
    }

    @Test
    public void jumpExtraOpensItsTabWhichLoadsAndBackKeyGoesThroughIt() {
        // KEY_JUMP_FG set to 1 opens the special-goods tab directly.
        Intent intent = logIn("test01", "abc123").putExtra(DLMainActivity.Companion.getKEY_JUMP_FG(), 1);
        DLMainActivity main = open(DLMainActivity.class, intent);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager_root)).getCurrentItem());
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tablayout_main)).getSelectedTabPosition());
        assertEquals(app.getString(R.string.tab_specialgoods), ((TextView) main.findViewById(R.id.txt_bar_title)).getText().toString());
        // Nine tabs in tablayout_spec show that the tab has loaded its data.
        waitUntil(() -> ((TabLayout) main.findViewById(R.id.tablayout_spec)).getTabCount() == 9);

        // A full back press, key down then key up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());             // no tab fragment keeps the key
    }
}
