/*
 * Collects a visa application (name, email, contact number with dialing code, nationality, entry
 * date and up to five document images), checks it, and posts it as one multipart request.
 * onCreateView wires every control: the two country pickers feed the country fields, and each
 * upload field first shows an info dialog once, tracked in SharedPreferences, then opens an image
 * picker that stores the chosen bitmap in a field. applyForVisa checks the form in a fixed order
 * and then queues a VolleyMultipartRequest. That request's getParams and getByteData read the
 * fields and pickers only when Volley builds the body. A "200" status saves the returned
 * application number and replaces this screen with SignInFragment.
 */
package net.brivaria.myuaevisa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hbb20.CountryCodePicker;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForVisaFragment extends Fragment {

    private static String user_id;
    SharedPreferences sharedPrefs;
    /**
     * Keys into the preference file opened in onCreateView. PREF_UNIQUE_ID is read once at start,
     * APP_NO is written after a successful submit, and the three upload keys are one-shot flags
     * for the info dialogs. The passport key is shared by all three passport-page fields, so
     * seeing the dialog from any one page sends all three pages straight to the picker afterwards.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String UPLOAD_PASSPORT_FIRST_TIME = "UPLOAD_PASSPORT_FIRST_TIME";
    private static final String UPLOAD_PHOTO_FIRST_TIME = "UPLOAD_PHOTO_FIRST_TIME";
    private static final String UPLOAD_TICKET_FIRST_TIME = "UPLOAD_TICKET_FIRST_TIME";
    private static final String APP_NO = "APP_NO";
    Context ctx;
    /**
     * Read from preferences in onCreateView and sent as device_token; it is null when nothing is
     * stored under PREF_UNIQUE_ID, because that is the default passed to getString.
     */
    String device_id;
    View v;
    ProgressDialog pd;
    String json_url;
    TextView tv_price;
    Button btn_apply;
    ImageView iv_info, iv_info2, iv_info3, iv_info4, iv_info5, iv_passpg1, iv_passpg2, iv_passpg3, iv_photo, iv_ticket;
    EditText name_et_textinputlayout, et_contactno, et_date, et_dateval, et_email, et_name, et_nationality, et_passpg1, et_passpg2, et_passpg3, et_photo, et_ticket, et_passpg1val, et_passpg2val, et_passpg3val, et_photoval, et_ticketval;
    String name, email, date, dateval, contactno, nationality;

    String contactno_country_code, country_code;
    Dialog info_dailog;
    LinearLayout ll_upload;
    String visa_id, price;

    String context, language, country_name_code, country_name;
    TextView toolbarTextView;
    String title, content;
    TextView tv_content;
    /**
     * Only the picker callbacks set these. getByteData uploads the bitmaps, and a null bitmap
     * means that part is left out of the request. The matching path fields only feed the file
     * names shown in the text fields.
     */
    Bitmap bitmap_passpg1, bitmap_passpg2, bitmap_passpg3, bitmap_photo, bitmap_ticket;
    String imagefile_passpg1, imagefile_passpg2, imagefile_passpg3, imagefile_photo, imagefile_ticket;
    FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    CountryCodePicker ccp, ccp_country_code;


    /**
     * Stays 0 until the nationality text field is tapped. applyForVisa rejects the form while it
     * is 0, even if the picker already holds a code.
     */
    int flag_nationality_selected = 0;

    /**
     * A pager-style host may only change the visible hint without resuming, so when the fragment
     * becomes visible while already resumed, onResume is called directly to run the same path a
     * real resume would.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.apply_for_visa_screen, container, false);


        // ctx backs the preferences, dialogs and toasts used later, so every handler below depends
        // on onCreateView having run first.
        ctx = getActivity();
        fragmentManager = getFragmentManager();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);


        // The caller passes the visa id and display price as string arguments. Without arguments
        // both stay null: the id is then sent as null and the price label shows no text.
        if (getArguments() != null) {
            visa_id = getArguments().getString("id");
            price = getArguments().getString("price");
        }

        // The title view belongs to the host activity's layout, not this fragment's, so the
        // activity must contain R.id.toolbar_title or this call throws.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.apply_for_visa);

        btn_apply = v.findViewById(R.id.btn_apply);


        ccp = v.findViewById(R.id.ccp);
        ccp_country_code = v.findViewById(R.id.ccp_country_code);
        et_contactno = v.findViewById(R.id.et_contactno);
        et_date = v.findViewById(R.id.et_date);
        et_dateval = v.findViewById(R.id.et_dateval);
        et_email = v.findViewById(R.id.et_email);
        et_name = v.findViewById(R.id.et_name);
        et_nationality = v.findViewById(R.id.et_nationality);
        et_passpg1 = v.findViewById(R.id.et_passpg1);
        et_passpg2 = v.findViewById(R.id.et_passpg2);
        et_passpg3 = v.findViewById(R.id.et_passpg3);
        et_photo = v.findViewById(R.id.et_photo);
        et_ticket = v.findViewById(R.id.et_ticket);
        iv_info = v.findViewById(R.id.iv_info);
        iv_info2 = v.findViewById(R.id.iv_info2);
        iv_info3 = v.findViewById(R.id.iv_info3);
        iv_info4 = v.findViewById(R.id.iv_info4);
        iv_info5 = v.findViewById(R.id.iv_info5);
        iv_passpg1 = v.findViewById(R.id.iv_passpg1);
        iv_passpg2 = v.findViewById(R.id.iv_passpg2);
        iv_passpg3 = v.findViewById(R.id.iv_passpg3);
        iv_photo = v.findViewById(R.id.iv_photo);
        iv_ticket = v.findViewById(R.id.iv_ticket);

        ll_upload = v.findViewById(R.id.ll_upload);

        tv_price = v.findViewById(R.id.tv_price);
        tv_price.setText(price);


        // Both pickers switch language together, so the nationality list and the dialing-code list
        // show country names in the same language.
        if (isAr()) {
            ccp.changeDefaultLanguage(CountryCodePicker.Language.ARABIC);
            ccp_country_code.changeDefaultLanguage(CountryCodePicker.Language.ARABIC);
        }


        // set the country selection listener for nationality
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {

            @Override
            public void onCountrySelected() {

                // These three values are kept for reference only. The request reads ccp directly
                // when it is built, so it does not depend on this listener having fired.
                country_code = ccp.getSelectedCountryCode();
                country_name_code = ccp.getSelectedCountryNameCode();
                country_name = ccp.getSelectedCountryName();

            }
        });

        // 971 is the starting value until the dialing-code picker reports a change. Only the apply
        // handler's log reads this field; getParams asks ccp_country_code itself.
        contactno_country_code = "971";

        // set the country selection listener for country code
        ccp_country_code.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {

            @Override
            public void onCountrySelected() {

                contactno_country_code = ccp_country_code.getSelectedCountryCode();


            }
        });

        et_nationality = v.findViewById(R.id.et_nationality);
        et_nationality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // The flag is set on the tap itself, before the dialog opens, so it counts as
                // selected whatever the user does in the dialog. The text field is hidden and the
                // picker is shown in its place.
                flag_nationality_selected = 1;
                et_nationality.setVisibility(View.GONE);
                ccp.launchCountrySelectionDialog();
                ccp.setVisibility(View.VISIBLE);

            }

        });

        // Each info icon reopens the help dialog for its field and passes that field, so pressing
        // OK on the dialog goes straight on to picking an image.
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupInfoDialog(et_passpg1);

            }

        });

        iv_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupInfoDialog(et_passpg2);

            }

        });

        iv_info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupInfoDialog(et_passpg3);

            }

        });


        iv_info4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupPhotoInfoDialog(et_photo);

            }

        });

        iv_info5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popupTicketInfoDialog(et_ticket);

            }

        });


        // First-time flow, for example on a fresh install: the key is missing, so getBoolean
        // returns the default true, the dialog opens and the flag is stored false. When the user
        // presses OK, the dialog calls performClick on this field, and this time the same handler
        // takes the else branch and opens the picker.
        et_passpg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (sharedPrefs.getBoolean(UPLOAD_PASSPORT_FIRST_TIME, true)) {

                    popupInfoDialog(et_passpg1);


                    //but only the first time
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Storing false here is what routes the dialog's performClick, and every later
                    // tap, to the picker instead of showing the dialog again.
                    editor.putBoolean(UPLOAD_PASSPORT_FIRST_TIME, false);
                    editor.commit();

                } else {
                    // The picker offers gallery and camera side by side. Its result callback
                    // overwrites any earlier pick for this page and shows the new bitmap as a
                    // preview.
                    PickImageDialog.build(new PickSetup().setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayoutCompat.HORIZONTAL))
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {


                                    bitmap_passpg1 = r.getBitmap();
                                    imagefile_passpg1 = r.getPath();
                                    iv_passpg1.setImageBitmap(bitmap_passpg1);

                                    // The preview container starts hidden in the layout and is
                                    // revealed by the first successful pick on any upload field.
                                    ll_upload.setVisibility(View.VISIBLE);
                                    // Only the file name is shown. A path ".../DCIM/scan.jpg"
                                    // becomes "scan.jpg", and a path with no "/" gives lastIndexOf
                                    // -1, then index 0, so the whole path is kept. This non-empty
                                    // text is what applyForVisa's isEmpty check treats as an
                                    // uploaded page.
                                    et_passpg1.setText(r.getPath().substring(r.getPath().lastIndexOf("/") + 1));
                                    et_passpg1.setTextSize(12);
                                    et_passpg1.setTextColor(Color.parseColor("#999999"));

                                }
                            }).show(getFragmentManager());

                }


            }

        });

        // Same flow as the first page, gated by the same shared passport flag, so once any page
        // has shown the dialog this one opens the picker directly.
        et_passpg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (sharedPrefs.getBoolean(UPLOAD_PASSPORT_FIRST_TIME, true)) {


                    popupInfoDialog(et_passpg2);


                    //but only the first time
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(UPLOAD_PASSPORT_FIRST_TIME, false);
                    editor.commit();

                } else {

                    PickImageDialog.build(new PickSetup().setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayoutCompat.HORIZONTAL))
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {


                                    bitmap_passpg2 = r.getBitmap();
                                    imagefile_passpg2 = r.getPath();
                                    iv_passpg2.setImageBitmap(bitmap_passpg2);
                                    ll_upload.setVisibility(View.VISIBLE);
                                    et_passpg2.setText(r.getPath().substring(r.getPath().lastIndexOf("/") + 1));
                                    et_passpg2.setTextSize(12);
                                    et_passpg2.setTextColor(Color.parseColor("#999999"));

                                }
                            }).show(getFragmentManager());


                }
            }

        });

        // Same flow as the other passport pages, under the same shared flag.
        et_passpg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (sharedPrefs.getBoolean(UPLOAD_PASSPORT_FIRST_TIME, true)) {


                    popupInfoDialog(et_passpg3);


                    //but only the first time
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(UPLOAD_PASSPORT_FIRST_TIME, false);
                    editor.commit();

                } else {

                    PickImageDialog.build(new PickSetup().setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayoutCompat.HORIZONTAL))
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {


                                    bitmap_passpg3 = r.getBitmap();
                                    imagefile_passpg3 = r.getPath();
                                    iv_passpg3.setImageBitmap(bitmap_passpg3);
                                    ll_upload.setVisibility(View.VISIBLE);
                                    et_passpg3.setText(r.getPath().substring(r.getPath().lastIndexOf("/") + 1));
                                    et_passpg3.setTextSize(12);
                                    et_passpg3.setTextColor(Color.parseColor("#999999"));

                                }
                            }).show(getFragmentManager());


                }
            }

        });

        // The photo field has its own flag, so its help dialog appears once whatever happened on
        // the passport fields.
        et_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (sharedPrefs.getBoolean(UPLOAD_PHOTO_FIRST_TIME, true)) {


                    popupPhotoInfoDialog(et_photo);


                    //but only the first time
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(UPLOAD_PHOTO_FIRST_TIME, false);
                    editor.commit();

                } else {


                    PickImageDialog.build(new PickSetup().setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayoutCompat.HORIZONTAL))
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {


                                    bitmap_photo = r.getBitmap();
                                    imagefile_photo = r.getPath();
                                    iv_photo.setImageBitmap(bitmap_photo);
                                    ll_upload.setVisibility(View.VISIBLE);
                                    et_photo.setText(r.getPath().substring(r.getPath().lastIndexOf("/") + 1));
                                    et_photo.setTextSize(12);
                                    et_photo.setTextColor(Color.parseColor("#999999"));

                                }
                            }).show(getFragmentManager());


                }
            }

        });

        // The ticket field has its own one-shot flag. applyForVisa does not check this field, and
        // getByteData adds the ticket part only when a ticket bitmap exists.
        et_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (sharedPrefs.getBoolean(UPLOAD_TICKET_FIRST_TIME, true)) {

                    popupTicketInfoDialog(et_ticket);


                    //but only the first time
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(UPLOAD_TICKET_FIRST_TIME, false);
                    editor.commit();

                } else {


                    PickImageDialog.build(new PickSetup().setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayoutCompat.HORIZONTAL))
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {


                                    bitmap_ticket = r.getBitmap();
                                    imagefile_ticket = r.getPath();
                                    iv_ticket.setImageBitmap(bitmap_ticket);
                                    ll_upload.setVisibility(View.VISIBLE);
                                    et_ticket.setText(r.getPath().substring(r.getPath().lastIndexOf("/") + 1));
                                    et_ticket.setTextSize(12);
                                    et_ticket.setTextColor(Color.parseColor("#999999"));

                                }
                            }).show(getFragmentManager());


                }
            }

        });


        // MyEditTextDatePicker is given the context and two fields. applyForVisa reads both
        // et_date and et_dateval, but only et_dateval is required and sent, as entry_date.
        new MyEditTextDatePicker(ctx, et_date, et_dateval);
        new MyEditTextDatePicker(ctx, et_dateval, et_dateval);


        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Log.d("DEBUGAPI", "ccp_country_code >>> " + ccp_country_code.getSelectedCountryCode());
                Log.d("DEBUGAPI", "contactno_country_code >>> " + contactno_country_code);
                Log.d("DEBUGAPI", "ccp_nationality >>> " + ccp.getSelectedCountryCode());
                Log.d("DEBUGAPI", "country_code >>> " + country_code);

                Log.d("DEBUGAPI", "flag_nationality_selected >>> " + flag_nationality_selected);

                // All checking and sending happen in applyForVisa. The logs above only record the
                // picker state at the moment of the tap.
                applyForVisa();

            }
        });


        return v;
    }


    /**
     * Builds a borderless, titleless dialog from the ticket help layout. OK dismisses it and then
     * re-clicks the given field, which by now takes the picker branch; passing null just closes
     * the dialog. The layout must contain btn_ok, or findViewById returns null and setting the
     * listener throws.
     */
    public void popupTicketInfoDialog(final EditText et) {
        // info_dailog is a single shared field that each popup method overwrites. The OK listener
        // reads the field when clicked, so it dismisses whichever dialog was created most
        // recently.
        info_dailog = new Dialog(ctx);
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        info_dailog.setContentView(R.layout.info_dialog_ticket);

        info_dailog.setCancelable(true);

        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //animation for dialog popup
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        //showing the dialog
        info_dailog.show();

        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                info_dailog.dismiss();
                // The null check lets a caller show the help text without moving on to the picker.
                if (et != null) {
                    et.performClick();
                }

            }

        });

    }


    /**
     * Same construction as the ticket dialog but with the photo help layout. It relies on the same
     * shared info_dailog field and the same btn_ok id.
     */
    public void popupPhotoInfoDialog(final EditText et) {


        info_dailog = new Dialog(ctx);
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        info_dailog.setContentView(R.layout.info_dialog_photo);

        info_dailog.setCancelable(true);

        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //animation for dialog popup
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        //showing the dialog
        info_dailog.show();

        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                info_dailog.dismiss();
                if (et != null) {
                    et.performClick();
                }

            }

        });

    }

    /**
     * Shared by all three passport-page fields. The field passed in decides which page's picker
     * opens after OK.
     */
    public void popupInfoDialog(final EditText et) {


        info_dailog = new Dialog(ctx);
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        info_dailog.setContentView(R.layout.info_dialog);

        info_dailog.setCancelable(true);

        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //animation for dialog popup
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        //showing the dialog
        info_dailog.show();

        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                info_dailog.dismiss();
                if (et != null) {
                    et.performClick();
                }

            }

        });

    }


    /**
     * Leading and trailing spaces are trimmed first, so a field holding only "   " counts as
     * empty, while " a " does not.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;
    }

    /**
     * Hides the keyboard, then walks an if/else chain in which only the first failing check is
     * reported. For example, with name and email both blank, only the name gets a toast and an
     * error; email is checked on the next tap. Volley is involved only when every check passes.
     */
    private void applyForVisa() {

        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // v is the view inflated in onCreateView, so its window token is only available while the
        // fragment's view is attached.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


        // Check order: name, email, dialing code, nationality, contact number, entry date,
        // passport page 1, passport page 2, photo. The third passport page and the ticket are not
        // checked here.
        if (isEmpty(et_name)) {

            Toast.makeText(getActivity(), R.string.name_required, Toast.LENGTH_SHORT).show();
            et_name.setError(ctx.getString(R.string.please_provide_name));
        } else if (isEmpty(et_email)) {

            Toast.makeText(getActivity(), R.string.email_missing, Toast.LENGTH_SHORT).show();
            et_email.setError(ctx.getString(R.string.email_required));

        } else if (AppHelper.isEmptyString(ccp_country_code.getSelectedCountryCode())) {

            Toast.makeText(getActivity(), R.string.please_select_country_code, Toast.LENGTH_SHORT).show();

        } else if (AppHelper.isEmptyString(ccp.getSelectedCountryCode()) || flag_nationality_selected == 0) {

            // Both conditions must hold. A picker that shows a country the user never chose
            // through the text field still fails, because flag_nationality_selected is 0.
            Toast.makeText(getActivity(), R.string.please_select_nationality, Toast.LENGTH_SHORT).show();
            et_nationality.setError(ctx.getString(R.string.nationality_missing));

        } else if (isEmpty(et_contactno)) {

            Toast.makeText(getActivity(), R.string.contact_number_missing, Toast.LENGTH_SHORT).show();
            et_contactno.setError(ctx.getString(R.string.contact_number_required));

        } else if (isEmpty(et_dateval)) {

            Toast.makeText(getActivity(), R.string.entry_date_missing, Toast.LENGTH_SHORT).show();
            et_dateval.setError(ctx.getString(R.string.entry_date_required));
        } else if (isEmpty(et_passpg1)) {

            Toast.makeText(getActivity(), R.string.first_pg_missing, Toast.LENGTH_SHORT).show();
            et_passpg1.setError(ctx.getString(R.string.first_pg_required));

        } else if (isEmpty(et_passpg2)) {

            Toast.makeText(getActivity(), R.string.second_pg_missing, Toast.LENGTH_SHORT).show();
            et_passpg2.setError(ctx.getString(R.string.second_pg_required));

        } else if (isEmpty(et_photo)) {

            Toast.makeText(getActivity(), R.string.photo_missing, Toast.LENGTH_SHORT).show();
            et_photo.setError(ctx.getString(R.string.photo_required));

        } else {


            // Values are copied into fields because getParams runs later, when Volley builds the
            // body. Only the email is trimmed; name and contact number are sent exactly as typed.
            contactno = et_contactno.getText().toString();
            date = et_date.getText().toString();
            dateval = et_dateval.getText().toString();

            email = et_email.getText().toString().trim();
            name = et_name.getText().toString();
            nationality = et_nationality.getText().toString();

            Log.d("DEBUGAPI", "visa_id >>> " + visa_id);

            // The dialog is cancelable, so the user can dismiss it with back while the upload
            // continues. Both callbacks still call dismiss when the response arrives.
            pd = new ProgressDialog(getActivity());

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.processing_wait));
            pd.setIndeterminate(true);
            pd.setCancelable(true);

            pd.show();


            // The success listener receives the raw NetworkResponse, and its body is parsed as
            // JSON below. The anonymous subclass supplies the form fields and file parts.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.example/api/v1/products/apply", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    String resultResponse = new String(response.data);
                    // parse success output

                    Log.d("DEBUGAPI", "apply for visa API" + resultResponse);

                    JSONObject jsonObject = null, properties_jsonObject = null;
                    try {


                        // status and info are required; a missing key throws JSONException, which
                        // the outer catch turns into the request_failed toast. org.json's
                        // getString also converts a number, so a numeric status 200 becomes "200"
                        // and still matches below.
                        jsonObject = new JSONObject(resultResponse);
                        String status = jsonObject.getString("status");
                        String responsestring = jsonObject.getString("info");
                        try {
                            // A missing data object is only logged here and leaves
                            // properties_jsonObject null instead of ending the parse. Only the 200
                            // branch reads app_no from it, when it is there.
                            properties_jsonObject = jsonObject.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.v("JSON", responsestring);



                        // Only the exact string "200" counts as success. Any other status, for
                        // example "400", takes the else branch and shows the server's info text.
                        if (status.equals("200")) {

                            Toast.makeText(ctx, responsestring, Toast.LENGTH_SHORT).show();

                            Fragment fragment = new SignInFragment();

                            SharedPreferences.Editor editor = sharedPrefs.edit();


                            // The application number is committed before navigating, so it is
                            // stored even if the user has left this screen or leaves the next one
                            // at once.
                            if (properties_jsonObject != null) {
                                editor.putString(APP_NO, properties_jsonObject.getString("app_no"));
                            }
                            editor.commit();
                            // The application number is already committed above, but if the
                            // fragment has been detached by now the dialog and the fragment
                            // transaction are skipped.
                            if (!isAdded()) {
                                return;
                            }
                            pd.dismiss();

                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right,
                                    android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                            // The fragment is added to the back stack, so back returns to this
                            // form. commitAllowingStateLoss avoids the exception that commit()
                            // throws when the response arrives after the activity has saved its
                            // state.
                            fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null)
                                    .commitAllowingStateLoss();

                        } else {


                            Log.d("DEBUGAPI", " >>> 400 STATUS ERROR");
                            Log.i("Unexpected", responsestring);
                            // Dismissing and toasting only while attached keeps a late response
                            // from touching a fragment that has left its activity.
                            if (isAdded()) {
                                pd.dismiss();
                                Toast.makeText(ctx, responsestring, Toast.LENGTH_SHORT).show();
                            }
                        }


                    } catch (JSONException e) {
                        // Reached for a body that is not JSON or lacks status or info. The user
                        // sees the generic failure message rather than the server's text.
                        e.printStackTrace();
                        if (isAdded()) {
                            pd.dismiss();
                            Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for timeouts, connection failures and non-2xx HTTP
                    // replies. A detached fragment skips all UI work.
                    if (!isAdded()) {
                        return;
                    }

                    pd.dismiss();


                    // Only an HTTP reply carries networkResponse data. For a timeout or no
                    // connection there is nothing to parse, so the progress dialog is just
                    // dismissed without a toast.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            //get response body and parse with appropriate encoding
                            String body = new String(error.networkResponse.data, "UTF-8");

                            // The error body is expected to carry the same info key as a success
                            // reply. If it does not, the exception is only logged and no message
                            // is shown.
                            JSONObject jsonObject = new JSONObject(body);
                            String responsestring = jsonObject.getString("info");


                            Toast.makeText(ctx, responsestring, Toast.LENGTH_SHORT).show();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields are filled when Volley builds the request, so the nationality
                    // and dialing code come straight from the pickers at send time rather than
                    // from the listener fields.
                    Map<String, String> mParams = new HashMap<String, String>();


                    {


                        Log.d("DEBUGAPI", "device_token >>> " + device_id);
                        Log.d("DEBUGAPI", "device_type >>>android");
                        Log.d("DEBUGAPI", "id >>>" + visa_id);
                        Log.d("DEBUGAPI", "fullname >>>" + name);
                        Log.d("DEBUGAPI", "email >>>" + email);
                        Log.d("DEBUGAPI", "number >>>" + contactno);
                        Log.d("DEBUGAPI", "entry_date >>>" + dateval);
                        Log.d("DEBUGAPI", "nationality >>>" + ccp.getSelectedCountryCode());
                        Log.d("DEBUGAPI", "country_code >>>" + ccp_country_code.getSelectedCountryCode());
                        Log.d("DEBUGAPI", "passport_1 >>>");
                        Log.d("DEBUGAPI", "passport_2 >>>");
                        Log.d("DEBUGAPI", "passport_3 >>>");
                        Log.d("DEBUGAPI", "personal_photo >>>");
                        Log.d("DEBUGAPI", "ticket_copy >>>");

                        //parameters

                        mParams.put("device_token", device_id);
                        mParams.put("device_type", "android");
                        mParams.put("id", visa_id);
                        mParams.put("fullname", name);
                        mParams.put("email", email);
                        mParams.put("number", contactno);
                        mParams.put("entry_date", dateval);
                        // Both codes are the numeric calling codes returned by
                        // getSelectedCountryCode, not the country names shown to the user.
                        mParams.put("nationality", ccp.getSelectedCountryCode());
                        mParams.put("country_code", ccp_country_code.getSelectedCountryCode());

                        return mParams;
                    }
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // One part is added for each image that has a bitmap, under the keys
                    // passport_1, passport_2, passport_3, personal_photo and ticket_copy. Every
                    // part carries the same file name, so the receiver tells them apart by key.
                    // AppHelper.getFileDataFromBitmap turns each bitmap into the bytes that are
                    // sent.
                    Map<String, DataPart> params = new HashMap<>();

                    if (bitmap_passpg1 != null) {
                        params.put("passport_1", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg1), "image/png"));
                    }
                    if (bitmap_passpg2 != null) {
                        params.put("passport_2", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg2), "image/png"));
                    }
                    if (bitmap_passpg3 != null) {
                        params.put("passport_3", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg3), "image/png"));
                    }
                    if (bitmap_photo != null) {
                        params.put("personal_photo", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_photo), "image/png"));
                    }
                    if (bitmap_ticket != null) {
                        params.put("ticket_copy", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_ticket), "image/png"));
                    }
                    return params;
                }
            };


/* 0 means no retry */
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // With the 20000 ms timeout and zero retries set above, a slow upload fails once into
            // the error listener instead of being posted again. Response caching is turned off for
            // this request.
            multipartRequest.setShouldCache(false);
            // The request goes onto the app-wide queue held by VolleySingleton. Volley delivers
            // both listeners on the main thread, which is why they can show toasts and change
            // fragments directly.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);

        }
    }


    /**
     * Checks whether the current locale's display name contains "Arabic" or the Arabic-script
     * form, so it matches an Arabic locale whether its name is rendered in English or in Arabic.
     * onCreateView uses the result to switch both country pickers to Arabic names.
     */
    public boolean isAr() {
        return ((ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic"))
                ||
                (ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
        );

    }
}
