/*
 * Lists news items in a RecyclerView. Each time its view is created it reads the device id,
 * empties the list it shares with a new NewsAdapter, attaches a scroll listener, and posts a JSON
 * request whose reply's "data" array is turned into News records appended to that list. An
 * unparsable reply or one without "data" shows a toast and finishes the activity; a network error
 * shows a toast only. Row taps are handled inside the adapter.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    Context ctx;
    SharedPreferences sharedPrefs;
    String json_url;
    String context;
    View v;
    TextView toolbarTextView;
    String user_id, notification_id, language, title, content;
    ProgressDialog pd;
    TextView tv_content;
    /**
     * Created once per fragment instance and passed by reference to the adapter, so items appended
     * here appear after the adapter is notified.
     */
    ArrayList<News> arrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private FragmentTransaction fragmentTransaction;
    private EndlessRecyclerViewScrollListener scrollListener;
    private String offset = "0";

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    String device_id = "";
    String cat_id = "", cat_img = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When shown while already resumed, onResume is run again by hand, as a visibility change
        // alone does not resume the fragment.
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

        v = inflater.inflate(R.layout.news_screen, container, false);
        ctx = getActivity();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);

        toolbarTextView.setText(R.string.news_and_events);

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        // A missing key leaves device_id null, and JSONObject.put then leaves device_token out of
        // the request.
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);

        if (getArguments() != null) {


        }

        // onCreateView can run again on the same instance, so the list is emptied first to keep a
        // second fetch from adding its records after the old ones.
        arrayList.clear();

        if (adapter != null) {
            // The previous adapter still points at the same list, so it is told the list is now
            // empty.
            adapter.notifyDataSetChanged();
        }

        if (scrollListener != null) {
            // Clears the previous listener's page counters before a fresh listener replaces it
            // below.
            scrollListener.resetState();
        }


        recyclerView = v.findViewById(R.id.rv_newslisting);
        // ctx is the activity, which NewsAdapter casts to AppCompatActivity when a row is tapped.
        adapter = new NewsAdapter(ctx, arrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The listener calls onLoadMore as the user nears the end of the list; here it logs the
        // next item number, for example 11 after 10 items are loaded.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("DEBUGAPI", String.valueOf(totalItemsCount + 1));
            }
        };

        recyclerView.addOnScrollListener(scrollListener);


        try {
            // Returns at once; records arrive later in onResponse, and a JSONException here can
            // only come from building the request body.
            fetchNewsList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;

    }

    private void fetchNewsList() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();


        String json_url = "https://app-backend.example/api/v1/notifications/detail";

        JSONObject param = new JSONObject();

        // Mirrors NewsAdapter.isAr and sends "ar" or "en" as strLang.
        if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
            param.put("strLang","ar");
        else
            param.put("strLang","en");

        param.put("device_type", "android");
        // Unlike the details request, no item id is sent here.
        param.put("device_token", device_id);

        final String requestBody = param.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the user has left this screen is dropped; the
                        // list asks again when it is shown again.
                        if (!isAdded()) {
                            return;
                        }

                        Log.d("DEBUGAPI", "News Listing API >>> " + response);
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
                                // A missing or non-array "data" throws, leaving details null so
                                // the else branch further down finishes the activity.
                                details = obj.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (details != null) {

                            // Elements are appended in reply order and one that fails to parse is
                            // skipped; with three elements where the second lacks "date", the list
                            // gets the first and third.
                            for (int i = 0; i < details.length(); i++) {

                                try {
                                    JSONObject jsonObject = details.getJSONObject(i);

                                    String id = jsonObject.getString("id");
                                    String title_en = jsonObject.getString("title_en");
                                    String title_ar = jsonObject.getString("title_ar");
                                    String message_en = jsonObject.getString("message_en");
                                    String message_ar = jsonObject.getString("message_ar");
                                    String date = jsonObject.getString("date");


                                    // The six fields go to News in this order, and NewsAdapter
                                    // later reads them back through its getters.
                                    News record = new News(id, title_en, title_ar, message_en, message_ar, date);

                                    arrayList.add(record);

                                    // Called after every append, so the rows are rebound once per
                                    // element rather than once per reply.
                                    adapter.notifyDataSetChanged();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                        } else {
                            // Reached both when the reply did not parse and when it had no usable
                            // "data" array.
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
                        // Dismissed on the error path as on success, so the spinner ends with
                        // either outcome while the fragment is attached.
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
                    // The JSON text is sent as UTF-8, matching the charset in getBodyContentType.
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

        // With caching off, every new view fetches a fresh list from the server rather than a
        // stored reply.
        stringRequest.setShouldCache(false);

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }
}
