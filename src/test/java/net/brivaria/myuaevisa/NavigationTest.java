/*
 * Checks the main activity's frame and navigation with Robolectric: full-screen start on the home
 * list with the menu fragment in its own container, a drawer that opens from the left or, in
 * Arabic, from the right with no dimming, menu entries that switch screens and close the drawer, a
 * form that survives recreation, and a visa row that opens its form and price. openDrawer is
 * shared by the two drawer tests and returns the drawer after checking its scrim.
 */
package net.brivaria.myuaevisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    // the news screen that the menu opens asks the backend for its list
    @Rule
    public Backend backend = new Backend();

    @Test
    public void startShowsHomeFullScreenWithMenuInDrawer() {
        MainActivity activity = Screen.start();

        // The window flags are a bit mask; FLAG_FULLSCREEN's bit must be set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("UAE visas", Screen.title(activity));
        assertTrue(activity.findViewById(R.id.drawer_button).isShown());
        assertTrue(Screen.shown(activity) instanceof HomeFragment);
        // The menu is its own fragment in the fragment_menu container, apart from the content
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu) instanceof MenuFragment);
        // The home list shows three visa types.
        assertEquals(3, ((ListView) Screen.shown(activity).getView().findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void drawerButtonOpensDrawerFromTheLeftUndimmed() {
        MainActivity activity = Screen.start();
        DrawerLayout drawer = openDrawer(activity);

        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    @Config(qualifiers = "ar")
    public void drawerButtonOpensDrawerFromTheRightInArabic() {
        MainActivity activity = Screen.start();
        DrawerLayout drawer = openDrawer(activity);

        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    private DrawerLayout openDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Screen.tap(activity, R.id.drawer_button);
        // The drawer opens with an animation, so frames run before its state is checked.
        Screen.frames(activity);
        // The scrim color is a private DrawerLayout field read by reflection; transparent means
        // the content is not dimmed behind the open drawer.
        assertEquals(Color.TRANSPARENT, (int) ReflectionHelpers.getField(drawer, "mScrimColor"));
        return drawer;
    }

    @Test
    public void menuEntriesOpenTheirScreensAndCloseTheDrawer() {
        MainActivity activity = Screen.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Class<?>[] screens = {SignInFragment.class, NewsFragment.class, HomeFragment.class};
        // The order 1, 2, 0 makes each entry change the screen shown, ending back at home;
        // screens[i] is the screen expected for entries[i].
        int[] entries = {1, 2, 0};
        for (int i = 0; i < entries.length; i++) {
            // Opened without animation, so each round starts with the drawer fully open.
            drawer.openDrawer(Gravity.LEFT, false);
            Screen.openMenuEntry(activity, entries[i]);
            Screen.frames(activity);
            assertTrue(screens[i].isInstance(Screen.shown(activity)));
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        }
    }

    @Test
    public void turningTheDeviceKeepsTheScreenShownAndOneMenu() {
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.tapItem((ListView) Screen.shown(controller.get()).getView().findViewById(android.R.id.list), 1);
        // recreate destroys and rebuilds the activity as a device turn would.
        controller.recreate();

        assertTrue(Screen.shown(controller.get()) instanceof ApplyForVisaFragment);
        // Only the menu and the form: recreation restores the saved fragments and adds no second
        // menu.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void visaTypeOpensApplicationFormWithItsPrice() {
        MainActivity activity = Screen.start();
        // Row 1 is the second visa type, priced AED 500.
        Screen.tapItem((ListView) Screen.shown(activity).getView().findViewById(android.R.id.list), 1);

        assertTrue(Screen.shown(activity) instanceof ApplyForVisaFragment);
        assertEquals("Apply for visa", Screen.title(activity));
        assertEquals("AED 500", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
    }
}
