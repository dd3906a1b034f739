/*
 * Shows one news item's date, title and message, picking the Arabic or English text by locale,
 * with web addresses made clickable. Its arguments choose the source: with a "notification_id" it
 * posts a JSON request and fills the views when the reply's "data" array arrives; without one it
 * takes the fields NewsAdapter placed in the arguments. The text views are bound before either
 * path runs, because the asynchronous response writes into them directly.
 */
package net.brivaria.myuaevisa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsFragment extends Fragment {

    Context ctx;
    SharedPreferences sharedPrefs;
    String json_url;
    String context;
    View v;
    FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    TextView toolbarTextView;
    String notification_id, language, content, user_id, id, title;
    ProgressDialog pd;
    TextView tv_content,tv_title,tv_date;
    Button btn_apply;
    String title_en, title_ar, message_en, message_ar, date;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    String device_id = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment becomes visible while already resumed, onResume is run again by hand,
        // since a visibility change alone does not resume the fragment.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        } else {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.news_details_screen, container, false);
        // The hosting activity serves as the context for preferences and for the locale checks.
        ctx = getActivity();
        fragmentManager = getFragmentManager();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        // A missing key leaves device_id null, in which case JSONObject.put leaves device_token
        // out of the request.
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);



        // The toolbar belongs to the activity's layout, not this fragment's view, so it is found
        // through getActivity().
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);

        toolbarTextView.setText(R.string.news_details);


        tv_content = v.findViewById(R.id.tv_content);
        tv_title = v.findViewById(R.id.tv_title);
        tv_date = v.findViewById(R.id.tv_date);

        if (getArguments() != null) {

            notification_id = this.getArguments().getString("notification_id");

            // A notification id means only the id is known and the item must be fetched; otherwise
            // every field came with the arguments.
            if (notification_id != null) {

                try {
                    // The fetch is asynchronous, so this call returns at once; a JSONException
                    // here can only come from building the request body.
                    fetchNewsDetails();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // Keys match those written by NewsAdapter.openDetailsScreen; a key that is absent
                // reads as null.
                id = this.getArguments().getString("id");
                title_en = this.getArguments().getString("title_en");
                title_ar = this.getArguments().getString("title_ar");
                message_en = this.getArguments().getString("message_en");
                message_ar = this.getArguments().getString("message_ar");
                date = this.getArguments().getString("date");

            }

        }

        // On the fetch path these fields are still null here, so the views start empty until the
        // response fills them.
        tv_date.setText(date);

        if(AppHelper.isAr(ctx)){
            tv_title.setText(title_ar);
            tv_content.setText(message_ar);
        } else {
            tv_title.setText(title_en);
            tv_content.setText(message_en);
        }


        // Linkify scans the text already set, so it must follow setText; only web URLs become
        // links.
        Linkify.addLinks(tv_content, Linkify.WEB_URLS);



        return v;

    }

    /**
     * Shows a spinner, posts language, device type, device token and notification id as JSON, and
     * on success writes each element of the reply's "data" array into the views; a reply without
     * usable data shows a toast and finishes the activity, while a network error shows a toast
     * only.
     */
    private void fetchNewsDetails() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Being cancelable, the dialog can be dismissed by the user while the request keeps
        // running.
        pd.setCancelable(true);
        pd.show();

        String json_url = "https://app-backend.example/api/v1/notifications/detail";

        JSONObject param = new JSONObject();

        // Same locale test as NewsAdapter.isAr, turned into the two-letter code the server
        // receives as strLang.
        if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
            param.put("strLang","ar");
        else
            param.put("strLang","en");

        param.put("device_type", "android");
        param.put("device_token", device_id);
        param.put("id", notification_id);

        // Serialized once here and captured as final, so getBody returns the same bytes on every
        // attempt Volley makes.
        final String requestBody = param.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the user has left this screen is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        Log.d("DEBUGAPI", "News Details API >>> " + response);
                        pd.dismiss();

                        JSONObject obj = null;

                        try {
                            // On unparsable text obj stays null, and the toast-and-finish branches
                            // below run.
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray details = null;

                        try {
                            if(obj!=null){
                                // A missing or non-array "data" throws here, leaving details null
                                // so the toast-and-finish branch further down runs.
                                details = obj.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (details != null) {

                            // Each element overwrites the same views, so the last one that parses
                            // is what stays shown; with two elements, the second one's title and
                            // message remain.
                            for (int i = 0; i < details.length(); i++) {

                                try {
                                    JSONObject jsonObject = details.getJSONObject(i);

                                    // getString throws if a key is missing, which skips only this
                                    // element through the catch below.
                                    String id = jsonObject.getString("id");
                                    String title_en = jsonObject.getString("title_en");
                                    String title_ar = jsonObject.getString("title_ar");
                                    String message_en = jsonObject.getString("message_en");
                                    String message_ar = jsonObject.getString("message_ar");
                                    String date = jsonObject.getString("date");


                                    tv_date.setText(date);


                                    // Unlike the request's strLang, the displayed language is
                                    // decided by AppHelper.isAr.
                                    if (AppHelper.isAr(ctx)) {
                                        tv_title.setText(title_ar);
                                        tv_content.setText(message_ar);
                                    } else {
                                        tv_title.setText(title_en);
                                        tv_content.setText(message_en);
                                    }

                                    // Rerun because setText replaced the text that was linkified
                                    // in onCreateView.
                                    Linkify.addLinks(tv_content, Linkify.WEB_URLS);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.e("VOLLEY", error.toString());
                        // Dismissed here as on success, so the spinner ends with either outcome
                        // while the fragment is attached.
                        pd.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        // no network response on connection errors and timeouts
                        if (error.networkResponse == null) {
                            return;
                        }
                        // The error body is decoded as UTF-8 JSON and only logged.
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


        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is encoded as UTF-8, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // With Volley's cache off, each opening of the screen asks the server again instead of
        // reusing a stored reply.
        stringRequest.setShouldCache(false);

        // The request goes on the app-wide queue held by VolleySingleton.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }
}
