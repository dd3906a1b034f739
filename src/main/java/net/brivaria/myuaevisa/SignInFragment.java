/*
 * Reads and writes one preference, APP_NO, in the app's private preferences file
 * "net.brivaria.myuaevisa". On open the field shows the saved number; on the button, an empty
 * entry gets an error and stops, otherwise the trimmed number is saved and passed as the "app_no"
 * argument to VisaStatusFragment, which replaces this screen with Back leading here again.
 */
package net.brivaria.myuaevisa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Asks for the application number, filled in with the saved one. The number entered is saved as
 * APP_NO and its status screen opened.
 */
public class SignInFragment extends Fragment {

    private static final String APP_NO = "APP_NO";
    SharedPreferences sharedPrefs;
    EditText et_app_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sign_in_screen, container, false);
        // Other screens that read or write APP_NO must use this same file name for the number to
        // carry over.
        sharedPrefs = getActivity().getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);

        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.application_status);

        et_app_no = v.findViewById(R.id.et_app_no);
        // With nothing saved the default is null, which leaves the field empty.
        et_app_no.setText(sharedPrefs.getString(APP_NO, null));

        Button btn_signin = v.findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a field of only spaces counts as empty and " UAE-1 " is saved as
                // "UAE-1".
                String app_no = et_app_no.getText().toString().trim();
                if (app_no.isEmpty()) {
                    et_app_no.setError(getString(R.string.app_no_required));
                    return;
                }
                // commit writes synchronously, so the number is stored before the status screen
                // opens.
                sharedPrefs.edit().putString(APP_NO, app_no).commit();

                VisaStatusFragment fragment = new VisaStatusFragment();
                Bundle args = new Bundle();
                // The status screen gets the number through its arguments, not by reading the
                // preference.
                args.putString("app_no", app_no);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
            }
        });
        return v;
    }
}
