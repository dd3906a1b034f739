/*
 * Shows the status history of one visa application. It picks the application number, posts it with
 * a language code and the device id to a status endpoint through Volley, and fills a RecyclerView
 * with one VisaStatus per entry in the reply's "data" array. onCreateView builds the views,
 * statusList and the adapter before it calls fetchVisaStatus, because the response listener
 * appends to that shared list and then notifies the adapter. Both listeners return at once when
 * the fragment is no longer added. A reply that yields no "data" array shows a toast and finishes
 * the host activity.
 */
package net.brivaria.myuaevisa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisaStatusFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, so rows added here appear once the adapter
     * is notified.
     */
    private List<VisaStatus> statusList;
    private VisaStatusFragmentAdapter adapter;
    String title;
    String content;
    TextView tv_content;
    Context ctx;
    ProgressDialog pd;
    View rootView;
    Button btn_newvisa;
    TextView tv_app_no;
    private FragmentTransaction fragmentTransaction;
    SharedPreferences sharedPrefs;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    String language;
    String context;
    /**
     * Taken from the "app_no" argument when present, else from the stored APP_NO preference, else
     * left null.
     */
    String app_no;
    private static final String APP_NO = "APP_NO";
    String device_id;
    FragmentManager fragmentManager;
    TextView toolbarTextView;
    String json_url;

    public VisaStatusFragment() {
    }

    /**
     * When the fragment becomes visible while it is already resumed, onResume runs again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.isResumed()) {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The early return is the only effect here, so a hidden fragment does nothing more on
        // resume.
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.visa_status_screen, container, false);
        ctx = getActivity();
        fragmentManager = getFragmentManager();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);

        // Argument first, preference second. For example, arguments without "app_no" fall through
        // to the stored APP_NO value.
        if (getArguments() != null) {
            if (getArguments().getString("app_no") != null) {
                app_no = getArguments().getString("app_no");
            } else {
                app_no = sharedPrefs.getString(APP_NO, null);
            }
        } else {
            app_no = sharedPrefs.getString(APP_NO, null);
        }
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);

        // The title view belongs to the host, so the host activity's layout must have
        // toolbar_title.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.application_status);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        tv_app_no = rootView.findViewById(R.id.tv_app_no);
        tv_app_no.setText(app_no);


        btn_newvisa = rootView.findViewById(R.id.btn_newvisa);
        // Replaces this screen with SignInFragment and adds the change to the back stack, so Back
        // returns here.
        btn_newvisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInFragment signInFragment = new SignInFragment();
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.fragment_container, signInFragment).addToBackStack(null).commit();
            }
        });
        // The list and adapter must exist before fetchVisaStatus, because its listener adds to
        // statusList and calls adapter.notifyDataSetChanged().
        statusList = new ArrayList<>();
        adapter = new VisaStatusFragmentAdapter(getActivity(), statusList);


        LinearLayoutManager manager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
            // Runs every time the view is created. The JSONException can only come from building
            // the request body.
            fetchVisaStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }


    private void fetchVisaStatus() throws JSONException {
        // The dialog can be cancelled by the user, and each listener dismisses it when a reply or
        // error arrives.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject jsonResults_request = new JSONObject();

        // Arabic is detected from the locale's display name, in either its English or its native
        // form. Every other locale sends "en".
        if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
            jsonResults_request.put("strLang", "ar");
        } else {
            jsonResults_request.put("strLang", "en");
        }
        jsonResults_request.put("device_type", "android");
        // org.json drops the key when the value put is null, so a missing device id or app number
        // is left out of the body.
        jsonResults_request.put("device_token", device_id);
        jsonResults_request.put("app_no", app_no);
        // Serialized once and kept final so that the anonymous request's getBody can return it.
        final String requestBody = jsonResults_request.toString();

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://visa-service.example/api/v1/products/status", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the user has left this screen is dropped.
                if (!isAdded()) {
                    return;
                }
                Log.d("DEBUGAPI", "Visa Status API >>> " + response);
                pd.dismiss();
                JSONObject reader = null;
                try {
                    // A body that is not a JSON object leaves reader null, which leads to the "No
                    // Records Found!" path.
                    reader = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = null;
                try {
                    if (reader != null) {
                        // getJSONArray throws when "data" is missing or not an array. jsonArray
                        // then stays null and the else branch below finishes the activity.
                        jsonArray = reader.getJSONArray("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null) {
                    // Each entry is handled in its own try, so an entry missing any field is
                    // skipped while the others are still added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject allvisastatus = jsonArray.getJSONObject(i);
                            String visastatus_id = allvisastatus.getString("id");
                            String visastatus_description = allvisastatus.getString("status");
                            String visastatus_fulldescription = allvisastatus.getString("message");
                            String visastatus_datetime = allvisastatus.getString("status_date");
                            String visastatus_day = allvisastatus.getString("day_name");
                            String visastatus_daydate = allvisastatus.getString("day_val");
                            JSONObject needed = allvisastatus.getJSONObject("needed_copies");

                            // flag is set when any needed copy is marked "1"
                            int flag = 0;
                            // The match runs on the serialized object, so any value written as the
                            // string "1" sets the flag. For example, {"passport_1":"1"} gives flag
                            // 1, while a bare number 1 does not match.
                            if (contains(needed.toString(), "\"1\"")) {
                                // Once the flag is due, the object must also hold "passport_1".
                                // Otherwise getString throws and this entry is skipped before it
                                // is added.
                                needed.getString("passport_1");
                                Log.d("DEBUGAPI", "VisaStatusFragment >> needed content" + needed.toString());
                                flag = 1;
                            }
                            // needed_copies is passed on as its JSON text so the details screen
                            // can receive it as a string argument.
                            VisaStatus status = new VisaStatus(visastatus_day, visastatus_daydate, visastatus_datetime, visastatus_description, visastatus_fulldescription, flag, needed.toString());

                            statusList.add(status);
                            // Notifies after each added entry, not once after the loop.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the response listener, because getActivity() returns null once the
                // fragment is detached.
                if (!isAdded()) {
                    return;
                }
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                // Volley leaves networkResponse null for errors without an HTTP reply, such as
                // timeouts.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            JSONObject obj = new JSONObject(body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {

            // Sends the body as JSON rather than form data.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is off, so each time the view is created the status is fetched from the server.
        mStringRequest.setShouldCache(false);
        //Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(mStringRequest);

    }

    /**
     * Case-insensitive substring test that treats a null argument as empty. For example,
     * contains(null, "x") is false, and an empty or null search string always matches.
     */
    public boolean contains(String str, String searchStr) {
        String search = searchStr == null ? "" : searchStr;
        return (str == null ? "" : str).toLowerCase().contains(search.toLowerCase());
    }
}
