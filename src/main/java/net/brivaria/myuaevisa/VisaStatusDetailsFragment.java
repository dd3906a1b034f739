/*
 * Shows the details of one visa application status, lets the user attach the document images the
 * server asked for, and uploads them. onCreateView fills text views from the fragment arguments
 * and from shared preferences. It then shows one picker section for each document whose key
 * appears with the value "1" in the needed JSON text, tested through contains. Each section's
 * picker callback stores a bitmap in a field, and updateVisaRequirements later packs every
 * non-null bitmap into one multipart POST along with the application number and device token. A
 * body status of "200" swaps this screen for VisaStatusFragment; any other outcome shows a toast
 * and stays here.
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
import android.text.util.Linkify;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaStatusDetailsFragment extends Fragment {

    /**
     * Info icons, one per document section; each opens an explanatory dialog whose OK button then
     * triggers that section's picker.
     */
    ImageView iv_info, iv_info2, iv_info3, iv_info4, iv_info5, iv_info6, iv_info_photo, iv_info_ticket;
    /**
     * Text fields that act as picker buttons and, after a pick, show the chosen file's name. The
     * passport ones stay null unless their section is requested; et_photo and et_ticket are always
     * looked up in onCreateView.
     */
    EditText et_passpg1, et_passpg2, et_passpg3, et_passpg4, et_passpg5, et_passpg6, et_photo, et_ticket;
    EditText et_passpg1val, et_passpg2val, et_passpg3val, et_ticketval, et_photoval;
    /**
     * Preview images for the ticket and photo sections; they are set visible with the picked
     * bitmap.
     */
    ImageView iv_ticket, iv_photo;

    /**
     * Preview images for passport pages 1 to 6, filled and made visible by the matching pick
     * callback.
     */
    ImageView iv_passpg1, iv_passpg2, iv_passpg3, iv_passpg4, iv_passpg5, iv_passpg6;
    /**
     * Section containers. ll_upload is shown after the first pick of any document; the others are
     * shown only when their document appears in needed.
     */
    LinearLayout ll_ticket, ll_photo, ll_passpg1, ll_passpg2, ll_passpg3, ll_passpg4, ll_passpg5, ll_passpg6, ll_upload;

    /**
     * Picked images, one per document. Each stays null until its picker returns; getByteData adds
     * a part only for the non-null ones, and picking again replaces the earlier bitmap.
     */
    Bitmap bitmap_ticket, bitmap_passpg1, bitmap_passpg2, bitmap_passpg3, bitmap_passpg4, bitmap_passpg5, bitmap_passpg6, bitmap_photo;
    /**
     * The most recently opened info dialog. Each popup method overwrites it, and the OK listener
     * dismisses through this field at click time.
     */
    Dialog info_dailog;

    /**
     * Shared preference keys read in onCreateView for the application number and the device token
     * sent with the upload.
     */
    private static final String APP_NO = "APP_NO";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    Context ctx;
    private FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    View v;
    /**
     * needed holds the server's list of required documents as JSON text and is searched as a plain
     * string; app_no and device_id come from preferences and go into the upload form fields.
     */
    String message, dateval, day_value, day_name, needed, daydate, imagefile_ticket, imagefile_passpg1, imagefile_passpg2, imagefile_passpg3, imagefile_passpg4, imagefile_passpg5, imagefile_passpg6, imagefile_photo,
            language, context, content, app_no, title, json_url, device_id;
    private RecyclerView recyclerView;
    private List<VisaStatus> statusList;
    Button btn_upload;

    /**
     * Private preferences file read once per view creation for APP_NO and PREF_UNIQUE_ID.
     */
    SharedPreferences sharedPrefs;
    /**
     * Spinner created anew by each upload; the response and error handlers dismiss it.
     */
    ProgressDialog pd;
    TextView toolbarTextView, tv_message, tv_dateval, tv_day, tv_daydate, tv_app_no, tv_content;

    private VisaStatusFragmentAdapter adapter;

    public VisaStatusDetailsFragment() {
    }


    /**
     * With a pager, the visibility hint can change after the fragment has resumed, so this
     * forwards to onResume in that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        v = inflater.inflate(R.layout.visa_status_details, container, false);
        //init ui
        ctx = getActivity();
        // Kept for the response handler, which replaces this fragment after a successful upload.
        fragmentManager = getFragmentManager();
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        // Without arguments, every field read here stays null, and contains treats a null needed
        // as "", so no document section is shown.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            dateval = getArguments().getString("dateval");
            day_value = getArguments().getString("day_value");
            day_name = getArguments().getString("day_name");
            needed = getArguments().getString("needed");
            daydate = getArguments().getString("needed");


        }

        // Either value is null if it was never stored; it is passed as is to the request's form
        // fields.
        app_no = sharedPrefs.getString(APP_NO, null);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);

        //set title
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.application_status);




        tv_app_no = v.findViewById(R.id.tv_app_no);
        tv_app_no.setText(app_no);

        tv_message = v.findViewById(R.id.tv_message);
        tv_message.setText(message);
        // Turns web addresses in the server message into tappable links.
        Linkify.addLinks(tv_message, Linkify.WEB_URLS);

        tv_dateval = v.findViewById(R.id.tv_dateval);
        tv_dateval.setText(dateval);

        tv_daydate = v.findViewById(R.id.tv_daydate);
        tv_daydate.setText(day_value);
        tv_day = v.findViewById(R.id.tv_day);
        tv_day.setText(day_name);

        btn_upload = v.findViewById(R.id.btn_upload);

        // Looked up unconditionally, unlike the passport fields, so the photo and ticket info
        // dialogs always receive a non-null field.
        et_photo = v.findViewById(R.id.et_photo);
        et_ticket = v.findViewById(R.id.et_ticket);

        iv_info = v.findViewById(R.id.iv_info);
        iv_info2 = v.findViewById(R.id.iv_info2);
        iv_info3 = v.findViewById(R.id.iv_info3);
        iv_info4 = v.findViewById(R.id.iv_info4);
        iv_info5 = v.findViewById(R.id.iv_info5);
        iv_info6 = v.findViewById(R.id.iv_info6);
        iv_info_photo = v.findViewById(R.id.iv_info_photo);
        iv_info_ticket = v.findViewById(R.id.iv_info_ticket);

        // The listener reads et_passpg1 at click time, after onCreateView has finished. If page 1
        // was not requested, that field is still null and the dialog's OK only closes it.
        iv_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg1);
            }
        });

        iv_info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg2);
            }
        });

        // Same flow for page 3: the dialog opens and OK triggers the page's picker only if its
        // field was set.
        iv_info3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg3);
            }
        });

        iv_info4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg4);
            }
        });

        iv_info5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg5);
            }
        });

        iv_info6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupInfoDialog(et_passpg6);
            }
        });

        // et_photo is never null here, but its click listener, and with it the picker, exists only
        // when the personal_photo section was requested.
        iv_info_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupPhotoInfoDialog(et_photo);
            }
        });

        // As with the photo, OK opens the ticket picker only if the ticket_copy block attached a
        // listener.
        iv_info_ticket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupTicketInfoDialog(et_ticket);
            }
        });

        iv_passpg1 = v.findViewById(R.id.iv_passpg1);
        iv_passpg2 = v.findViewById(R.id.iv_passpg2);
        iv_passpg3 = v.findViewById(R.id.iv_passpg3);
        iv_passpg4 = v.findViewById(R.id.iv_passpg4);
        iv_passpg5 = v.findViewById(R.id.iv_passpg5);
        iv_passpg6 = v.findViewById(R.id.iv_passpg6);
        iv_photo = v.findViewById(R.id.iv_photo);
        iv_ticket = v.findViewById(R.id.iv_ticket);

        // Hidden or shown as a whole; the first successful pick in any section makes it visible.
        ll_upload = v.findViewById(R.id.ll_upload);

        // Matches the exact text "passport_1":"1" without caring about case, so a value of "0" or
        // JSON written with spaces around the colon leaves this section hidden.
        if (contains(needed, "\"passport_1\":\"1\"")) {
            ll_passpg1 = v.findViewById(R.id.ll_passpg1);
            ll_passpg1.setVisibility(View.VISIBLE);
            et_passpg1 = v.findViewById(R.id.et_passpg1);
            et_passpg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picker configured with gallery and camera buttons laid out side by side.
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    // Shown through the fragment manager, so the dialog follows the host's
                    // lifecycle and calls back on pick.
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Stores the bitmap for upload and shows it as a preview;
                                    // picking again overwrites both the bitmap and the preview.
                                    bitmap_passpg1 = r.getBitmap();
                                    imagefile_passpg1 = r.getPath();
                                    iv_passpg1.setImageBitmap(bitmap_passpg1);
                                    iv_passpg1.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    // Shows only the file name: for "/sdcard/DCIM/scan.jpg",
                                    // lastIndexOf gives 12, so substring(13) yields "scan.jpg". A
                                    // path with no slash gives -1 + 1 = 0, and the whole path is
                                    // shown.
                                    et_passpg1.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    // Smaller grey text marks the field as filled, in contrast
                                    // with its placeholder look.
                                    et_passpg1.setTextSize(12);
                                    et_passpg1.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Same pattern for passport page 2, keyed on "passport_2":"1"; its bitmap is sent as the
        // passport_2 part.
        if (contains(needed, "\"passport_2\":\"1\"")) {
            ll_passpg2 = v.findViewById(R.id.ll_passpg2);
            ll_passpg2.setVisibility(View.VISIBLE);
            et_passpg2 = v.findViewById(R.id.et_passpg2);
            et_passpg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Replaces any earlier page 2 pick; only the latest bitmap is
                                    // uploaded.
                                    bitmap_passpg2 = r.getBitmap();
                                    imagefile_passpg2 = r.getPath();

                                    iv_passpg2.setImageBitmap(bitmap_passpg2);
                                    iv_passpg2.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    // Only the last path segment is shown, the same way as for
                                    // page 1.
                                    et_passpg2.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_passpg2.setTextSize(12);
                                    et_passpg2.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Same pattern for passport page 3, keyed on "passport_3":"1".
        if (contains(needed, "\"passport_3\":\"1\"")) {
            ll_passpg3 = v.findViewById(R.id.ll_passpg3);
            ll_passpg3.setVisibility(View.VISIBLE);
            et_passpg3 = v.findViewById(R.id.et_passpg3);
            et_passpg3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Stores page 3's bitmap for getByteData and reveals the
                                    // preview and upload area.
                                    bitmap_passpg3 = r.getBitmap();
                                    imagefile_passpg3 = r.getPath();
                                    iv_passpg3.setImageBitmap(bitmap_passpg3);
                                    iv_passpg3.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    et_passpg3.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_passpg3.setTextSize(12);
                                    et_passpg3.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }
        // Same pattern for passport page 4, keyed on "passport_4":"1".
        if (contains(needed, "\"passport_4\":\"1\"")) {
            ll_passpg4 = v.findViewById(R.id.ll_passpg4);
            ll_passpg4.setVisibility(View.VISIBLE);
            et_passpg4 = v.findViewById(R.id.et_passpg4);
            et_passpg4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Stores page 4's bitmap for getByteData and reveals the
                                    // preview and upload area.
                                    bitmap_passpg4 = r.getBitmap();
                                    imagefile_passpg4 = r.getPath();
                                    iv_passpg4.setImageBitmap(bitmap_passpg4);
                                    iv_passpg4.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    et_passpg4.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_passpg4.setTextSize(12);
                                    et_passpg4.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }
        // Same pattern for passport page 5, keyed on "passport_5":"1".
        if (contains(needed, "\"passport_5\":\"1\"")) {
            ll_passpg5 = v.findViewById(R.id.ll_passpg5);
            ll_passpg5.setVisibility(View.VISIBLE);
            et_passpg5 = v.findViewById(R.id.et_passpg5);
            et_passpg5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Stores page 5's bitmap for getByteData and reveals the
                                    // preview and upload area.
                                    bitmap_passpg5 = r.getBitmap();
                                    imagefile_passpg5 = r.getPath();
                                    iv_passpg5.setImageBitmap(bitmap_passpg5);
                                    iv_passpg5.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    et_passpg5.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_passpg5.setTextSize(12);
                                    et_passpg5.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Same pattern for passport page 6, keyed on "passport_6":"1".
        if (contains(needed, "\"passport_6\":\"1\"")) {
            ll_passpg6 = v.findViewById(R.id.ll_passpg6);
            ll_passpg6.setVisibility(View.VISIBLE);
            et_passpg6 = v.findViewById(R.id.et_passpg6);
            et_passpg6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // Stores page 6's bitmap for getByteData and reveals the
                                    // preview and upload area.
                                    bitmap_passpg6 = r.getBitmap();
                                    imagefile_passpg6 = r.getPath();
                                    iv_passpg6.setImageBitmap(bitmap_passpg6);
                                    iv_passpg6.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    et_passpg6.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_passpg6.setTextSize(12);
                                    et_passpg6.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Ticket section, keyed on "ticket_copy":"1"; the picked image goes to the ticket_copy
        // part.
        if (contains(needed, "\"ticket_copy\":\"1\"")) {
            ll_ticket = v.findViewById(R.id.ll_ticket);
            ll_ticket.setVisibility(View.VISIBLE);
            et_ticket = v.findViewById(R.id.et_ticket);
            et_ticket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                    // The ticket preview iv_ticket was found earlier, outside this
                                    // block, so it is ready even though the container is looked up
                                    // here.
                                    bitmap_ticket = r.getBitmap();
                                    imagefile_ticket = r.getPath();
                                    iv_ticket.setImageBitmap(bitmap_ticket);
                                    iv_ticket.setVisibility(View.VISIBLE);
                                    ll_upload.setVisibility(View.VISIBLE);

                                    et_ticket.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                    et_ticket.setTextSize(12);
                                    et_ticket.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Personal photo section, keyed on "personal_photo":"1"; the picked image goes to the
        // personal_photo part.
        if (contains(needed, "\"personal_photo\":\"1\"")) {
            ll_photo = v.findViewById(R.id.ll_photo);
            ll_photo.setVisibility(View.VISIBLE);
            et_photo = v.findViewById(R.id.et_photo);
            et_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickSetup setup = new PickSetup()
                            .setGalleryIcon(R.mipmap.gallery_colored)
                            .setCameraIcon(R.mipmap.camera_colored)
                            .setButtonOrientation(LinearLayout.HORIZONTAL);
                    PickImageDialog.build(setup)
                            .setOnPickResult(new IPickResult() {
                                @Override
                                public void onPickResult(PickResult r) {
                                   // Stores the photo bitmap for upload and reveals its preview
                                   // and the upload area.
                                   bitmap_photo = r.getBitmap();
                                   imagefile_photo = r.getPath();
                                   iv_photo.setImageBitmap(bitmap_photo);
                                   iv_photo.setVisibility(View.VISIBLE);
                                   ll_upload.setVisibility(View.VISIBLE);

                                   et_photo.setText(r.getPath().substring((r.getPath().lastIndexOf("/") + 1)));
                                   et_photo.setTextSize(12);
                                   et_photo.setTextColor(Color.parseColor("#999999"));

                                }
                            })
                            .show(getFragmentManager());
                }
            });
        }

        // Sends whatever images have been picked so far; sections left empty add no part to the
        // request.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVisaRequirements();
            }
        });

        return v;
    }

    /**
     * Opens the ticket explanation dialog and, when OK is pressed, closes it and clicks the given
     * field so the picker opens right after. Tapping outside or pressing back only closes it,
     * because the dialog is cancelable.
     */
    public void popupTicketInfoDialog(final EditText et) {
        info_dailog = new Dialog(ctx);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dailog.setContentView(R.layout.info_dialog_ticket);
        info_dailog.setCancelable(true);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        info_dailog.show();

        // Looked up on the dialog after setContentView, because the button lives in the dialog
        // layout and not in the fragment's view.
        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_dailog.dismiss();
                // A null field means the section was not requested, so only the dialog closes.
                if (et != null) {
                    et.performClick();
                }
            }
        });
    }

    /**
     * Same as the ticket dialog but with the photo layout; OK hands off to the photo field's
     * picker if one was attached.
     */
    public void popupPhotoInfoDialog(final EditText et) {
        info_dailog = new Dialog(ctx);
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dailog.setContentView(R.layout.info_dialog_photo);
        info_dailog.setCancelable(true);
        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        info_dailog.show();

        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_dailog.dismiss();
                if (et != null) {
                    et.performClick();
                }
            }
        });
    }

    /**
     * Shared by all six passport info icons with the generic info layout; OK hands off to the page
     * field passed in.
     */
    public void popupInfoDialog(final EditText et) {
        info_dailog = new Dialog(ctx);
        info_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dailog.setContentView(R.layout.info_dialog);
        info_dailog.setCancelable(true);
        info_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        info_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        info_dailog.show();

        Button btn_ok = info_dailog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_dailog.dismiss();
                if (et != null) {
                    et.performClick();
                }
            }
        });
    }

    /**
     * Hides the keyboard, shows a spinner, and posts one multipart request holding the text fields
     * and every picked image. The response handler then either navigates back to the status list
     * or shows a toast, and the spinner is dismissed on every path that returns while the fragment
     * is still added.
     */
    private void updateVisaRequirements() {

        //********************Hide KeyBoard OnClick*********************************//
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses this fragment's root view for the window token; flag 0 means no special hide
        // conditions.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        //**************Progress Bar*****************************//
        pd = new ProgressDialog(getActivity());
        //spinner (wheel)
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Indeterminate spinner, since the upload reports no progress.
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The user can cancel the spinner. The response and error handlers dismiss it.
        pd.setCancelable(true);


        // Shown before the request is queued so the user sees it while the upload runs.
        pd.show();
        String urlPath = "https://visa-portal.example/api/v1/products/updateme";

        // The callbacks below use getActivity() and pd, and run after the request completes; one
        // that comes after the user has left this screen is dropped.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, urlPath,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Decodes the raw body bytes with the platform's default charset before
                        // JSON parsing.
                        String resultResponse = new String(response.data);
                        Log.d("DEBUGAPI", "Update Application API" + resultResponse);

                        try {
                            // A body missing "status" or "info" throws here and lands in the outer
                            // catch.
                            JSONObject obj = new JSONObject(resultResponse);

                            String status = obj.getString("status");
                            String info = obj.getString("info");

                            // "data" is optional: if it is missing, the error is only logged and
                            // processing goes on with a null value.
                            JSONObject data = null;
                            try {
                                data = obj.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.v("JSON", info);

                            // "status" is a string inside the JSON body, not the HTTP code. Any
                            // value other than "200" shows the server's "info".
                            if (status.equals("200")) {
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();

                                // Dismissed before navigating, while this fragment's dialog is
                                // still attached.
                                pd.dismiss();
                                VisaStatusFragment vsfragment = new VisaStatusFragment();

                                // The local transaction shadows the field of the same name; it
                                // replaces the container's content with a new status list.
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                // addToBackStack lets back return here. commitAllowingStateLoss
                                // still commits if the activity saved its state while the request
                                // was in flight, where commit would throw.
                                fragmentTransaction.replace(R.id.fragment_container, vsfragment).addToBackStack(null).commitAllowingStateLoss();


                            } else {
                                // Any non-"200" body status lands here; the spinner closes and the
                                // server's info text is shown.
                                Log.d("DEBUGAPI", " >>> 400 STATUS ERROR");
                                Log.i("Unexpected", info);
                                pd.dismiss();
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks status or info, gets the generic
                            // failure message.
                            e.printStackTrace();
                            pd.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for any Volley failure, such as a timeout, no connection or an HTTP
                        // error code; the user sees a fixed message and the request is not
                        // retried.
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(getActivity(),
                                "You application already received",
                                Toast.LENGTH_SHORT).show();
                        pd.dismiss();


                        error.printStackTrace();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                // Plain form fields sent alongside the files; the values are read when the request
                // is built into a body, not when it is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", device_id);
                params.put("device_type", "android");
                params.put("app_no", app_no);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // One part per picked image, keyed by the same names used in needed. For example,
                // picking pages 1 and 3 only sends the two parts passport_1 and passport_3.
                Map<String, DataPart> params = new HashMap<>();

                if (bitmap_passpg1 != null) {
                    // The conversion runs on whichever thread builds the request body and reads
                    // the bitmap field as it is at that moment.
                    params.put("passport_1", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg1), "image/png"));
                }
                if (bitmap_passpg2 != null) {
                    params.put("passport_2", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg2), "image/png"));
                }
                if (bitmap_passpg3 != null) {
                    params.put("passport_3", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg3), "image/png"));
                }
                if (bitmap_passpg4 != null) {
                    params.put("passport_4", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg4), "image/png"));
                }
                if (bitmap_passpg5 != null) {
                    params.put("passport_5", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg5), "image/png"));
                }
                if (bitmap_passpg6 != null) {
                    params.put("passport_6", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_passpg6), "image/png"));
                }

                // The personal photo goes in the personal_photo part.
                if (bitmap_photo != null) {
                    params.put("personal_photo", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_photo), "image/png"));
                }

                // The ticket goes in the ticket_copy part.
                if (bitmap_ticket != null) {
                    params.put("ticket_copy", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap_ticket), "image/png"));
                }


                return params;
            }

        };
        // Each attempt waits up to 20000 ms. With 0 retries, a timeout goes straight to the error
        // handler, and the backoff multiplier has no effect.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Not cached, so each press of upload sends a fresh POST.
        multipartRequest.setShouldCache(false);

        // add the request object to the queue to be executed
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);


    }

    /**
     * Case-insensitive substring test that treats a null on either side as "". A null s1 matches
     * only an empty or null s2, and a null s2 matches any s1.
     */
    public boolean contains(String s1, String s2) {
        // prevent NPE's
        if (s1 == null) s1 = "";
        if (s2 == null) s2 = "";
        // Both sides are lowercased with the default locale before the plain contains check.
        return s1.toLowerCase().contains(s2.toLowerCase());
    }


}
