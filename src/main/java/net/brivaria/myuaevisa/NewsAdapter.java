/*
 * Binds a list of News items to RecyclerView rows, each showing the date and a title chosen by the
 * device locale, and opens a NewsDetailsFragment when a row is tapped. The adapter keeps the
 * caller's list by reference, so NewsFragment appends to that same list and then calls
 * notifyDataSetChanged to have the rows rebound. A tap copies the item's fields into fragment
 * arguments and swaps the details screen into the activity's fragment_container with a back-stack
 * entry.
 */
package net.brivaria.myuaevisa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private List<News> newsList;
    /**
     * Must be an AppCompatActivity, since openDetailsScreen casts it to reach the support fragment
     * manager.
     */
    private Context ctx;
    SharedPreferences sharedPrefs;
    String json_url;
    View v;
    ProgressDialog pd;
    /**
     * Static, so the value read in onCreateViewHolder is shared by all instances of this adapter.
     */
    private static String user_id;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String TAG = "DEBUGAPI";
    String device_id = "";

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_date;
        LinearLayout ll_root;
        ImageView iv_avatar,iv_next;

        public MyViewHolder(View view) {

            super(view);

            this.ll_root = view.findViewById(R.id.ll_root);

            this.iv_avatar = view.findViewById(R.id.iv_avatar);
            this.iv_next = view.findViewById(R.id.iv_next);

            this.tv_title = view.findViewById(R.id.tv_title);
            this.tv_date = view.findViewById(R.id.tv_date);
        }
    }

    public NewsAdapter(Context ctx, List<News> newsList) {
        this.ctx = ctx;
        this.newsList = newsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_row, parent, false);

        // Preferences are reread each time a row view is inflated; a key that was never stored
        // yields null.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final News record = newsList.get(position);

        holder.tv_date.setText(record.getDatetime());

        if(isAr()){
            // For Arabic the arrow icon is turned to face the opposite way, to suit right-to-left
            // reading.
            holder.iv_next.setRotation(180);
            holder.tv_title.setText(record.getTitle_ar());
        } else{
            holder.tv_title.setText(record.getTitle_en());
        }

        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // record is the final copy taken at bind time, so a tap opens the item this row
                // showed when it was bound.
                openDetailsScreen(record);

            }
        });

        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    private void openDetailsScreen(News news) {
        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        Bundle args = new Bundle();
        // These keys are the ones NewsDetailsFragment reads; no "notification_id" is put, so that
        // screen shows these values rather than fetching the item.
        args.putString("id", news.getId());
        args.putString("title_en", news.getTitle_en());
        args.putString("title_ar", news.getTitle_ar());
        args.putString("message_en", news.getMessage_en());
        args.putString("message_ar", news.getMessage_ar());
        args.putString("date", news.getDatetime());
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // addToBackStack lets Back undo the replace and return to the list.
        fragmentTransaction.replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public boolean isAr(){
        // The display name is in the device's default language, so both the English and the Arabic
        // word are tested; an ar-AE locale shown in English reads "Arabic (United Arab Emirates)"
        // and returns true.
        if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
            return true;
        else
            return false;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
