/*
 * Builds the home list from three resource string arrays read side by side, visa_ids, visa_names
 * and visa_prices, where index i of each describes the same visa type. Each row shows name and
 * price on two lines; a tap uses the row's position to pick the id and price out of the same
 * arrays and hands them to ApplyForVisaFragment as arguments. The arrays must hold at least as
 * many entries as visa_ids.
 */
package net.brivaria.myuaevisa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

/**
 * The default screen: the visa types on offer. A tap on one opens the application form for it.
 */
public class HomeFragment extends ListFragment {

    /**
     * Kept as fields because onListItemClick indexes them by the tapped position after
     * onCreateView has filled them.
     */
    String[] visa_ids, visa_names, visa_prices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The title view belongs to the activity's layout, so each screen sets it when its view is
        // made, including when Back brings this list back.
        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.home);

        visa_ids = getResources().getStringArray(R.array.visa_ids);
        visa_names = getResources().getStringArray(R.array.visa_names);
        visa_prices = getResources().getStringArray(R.array.visa_prices);
        // Sized by visa_ids, so a names or prices array shorter than it throws here.
        String[] rows = new String[visa_ids.length];
        for (int i = 0; i < rows.length; i++) {
            // A name "Tourist" with price "AED 350" gives the row text "Tourist\nAED 350", which
            // simple_list_item_1 shows on two lines.
            rows[i] = visa_names[i] + "\n" + visa_prices[i];
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ApplyForVisaFragment fragment = new ApplyForVisaFragment();
        Bundle args = new Bundle();
        // Position matches the array index because rows were built in array order.
        args.putString("id", visa_ids[position]);
        args.putString("price", visa_prices[position]);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // The last two animations run when Back pops this change, so the form leaves the way it
        // came in.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Added to the back stack, so Back returns to this list.
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }
}
