/*
 * Fills the drawer's list from the menu_entries resource and maps a tapped position to a screen: 0
 * to home, 1 to the application-number screen, any other to news. The chosen screen replaces the
 * content container and the drawer closes.
 */
package net.brivaria.myuaevisa;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

/**
 * The drawer's menu: Home, Application status and News & events. Each entry replaces the content
 * with its screen and closes the drawer.
 */
public class MenuFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the adapter exists before the list view is made.
        setListAdapter(ArrayAdapter.createFromResource(requireContext(), R.array.menu_entries, android.R.layout.simple_list_item_1));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Fragment fragment;
        // These positions must follow the order of menu_entries; anything past 1 opens news.
        if (position == 0) {
            fragment = new HomeFragment();
        } else if (position == 1) {
            fragment = new SignInFragment();
        } else {
            fragment = new NewsFragment();
        }
        // Added to the back stack each time, so Back walks back through the menu choices.
        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        ((DrawerLayout) requireActivity().findViewById(R.id.drawer_layout)).closeDrawers();
    }
}
