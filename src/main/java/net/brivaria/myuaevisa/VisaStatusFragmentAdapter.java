/*
 * Binds each VisaStatus from the list shared with VisaStatusFragment into a visa_status_row view.
 * When AppHelper.isAr(ctx) is true, English day names are replaced with string resources. Only the
 * first row is styled as the current status, and only it can open VisaStatusDetailsFragment
 * through switchScreen, which passes the status fields on as arguments. The item count follows the
 * shared list, so the fragment has to notify the adapter after it changes that list.
 */
package net.brivaria.myuaevisa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class VisaStatusFragmentAdapter extends RecyclerView.Adapter<VisaStatusFragmentAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    /**
     * Stores the caller's list reference, so additions made by the fragment are read here on the
     * next bind.
     */
    private List<VisaStatus> statusList;
    private FragmentTransaction fragmentTransaction;
    /**
     * Has to be an AppCompatActivity, because switchScreen casts it to get the support fragment
     * manager.
     */
    private Context ctx;
    String json_url;
    ProgressDialog pd;
    View rootView;
    SharedPreferences sharedPrefs;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    String device_id = "";
    private static String user_id;
    private String cat_img;

    /**
     * Looks up the row's views once per holder, so binding only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_day;
        TextView tv_daydate;
        TextView tv_datetime;
        TextView tv_description;
        RelativeLayout rl_visa_status_row;
        ImageView iv_next;

        public MyViewHolder(View view) {
            super(view);
            tv_day = view.findViewById(R.id.tv_day);
            tv_daydate = view.findViewById(R.id.tv_daydate);
            tv_datetime = view.findViewById(R.id.tv_datetime);
            tv_description = view.findViewById(R.id.tv_description);
            rl_visa_status_row = view.findViewById(R.id.rl_visa_status_row);
            iv_next = view.findViewById(R.id.iv_next);
        }
    }


    public VisaStatusFragmentAdapter(Context ctx, List<VisaStatus> statusList) {
        this.ctx = ctx;
        this.statusList = statusList;
    }


    @Override
    public VisaStatusFragmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visa_status_row, parent, false);

        // Re-read on every holder creation. user_id is static, so its value is shared by all
        // adapter instances.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.myuaevisa", Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);


        return new VisaStatusFragmentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VisaStatusFragmentAdapter.MyViewHolder holder, int position) {
        final VisaStatus status = statusList.get(position);
        if (AppHelper.isAr(ctx)) {
            // Day names are compared ignoring case. A name that matches none of the seven sets no
            // text here.
            String statusKey = status.getDay();
            if (statusKey.equalsIgnoreCase("Saturday")) {
                holder.tv_day.setText(ctx.getString(R.string.sat));
            } else if (statusKey.equalsIgnoreCase("Sunday")) {
                holder.tv_day.setText(ctx.getString(R.string.sun));
            } else if (statusKey.equalsIgnoreCase("Monday")) {
                holder.tv_day.setText(ctx.getString(R.string.mon));
            } else if (statusKey.equalsIgnoreCase("Tuesday")) {
                holder.tv_day.setText(ctx.getString(R.string.tues));
            } else if (statusKey.equalsIgnoreCase("Wednesday")) {
                holder.tv_day.setText(ctx.getString(R.string.wed));
            } else if (statusKey.equalsIgnoreCase("Thursday")) {
                holder.tv_day.setText(ctx.getString(R.string.thurs));
            } else if (statusKey.equalsIgnoreCase("Friday")) {
                holder.tv_day.setText(ctx.getString(R.string.fri));
            }
        } else {
            holder.tv_day.setText(status.getDay());
        }
        holder.tv_daydate.setText(status.getDaydate());

        holder.tv_datetime.setText(status.getFulldatetime());

        holder.tv_description.setText(status.getDescription());

        // Only position 0 gets the dark text colour, web links and, when the needed flag is set,
        // the arrow and click handler; other rows get the row layout's colour, no arrow and no
        // handler.
        if (position == 0) {
            // Row 0 is taken as the newest status and is the only row that gets web links in its
            // description.
            holder.tv_description.setTextColor(Color.parseColor("#333333"));
            Linkify.addLinks(holder.tv_description, Linkify.WEB_URLS);
            // The arrow and the click through to details depend on the needed flag that the
            // fragment set from needed_copies.
            if (status.getNeeded_flag() == 1) {
                holder.iv_next.setVisibility(View.VISIBLE);
                holder.rl_visa_status_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchScreen(status);
                    }
                });

            }
        } else {
            // A recycled holder may have shown row 0.
            holder.tv_description.setTextColor(Color.parseColor("#9E9E9E"));
            holder.iv_next.setVisibility(View.GONE);
            holder.rl_visa_status_row.setOnClickListener(null);
        }

    }

    /**
     * Opens the details screen for one status by putting its fields into a Bundle under the keys
     * below.
     */
    public void switchScreen(VisaStatus status) {
        // Throws a ClassCastException if the adapter was built with a Context that is not an
        // AppCompatActivity.
        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        VisaStatusDetailsFragment visaStatusDetailsFragment = new VisaStatusDetailsFragment();
        Bundle args = new Bundle();
        args.putString("dateval", status.getFulldatetime());
        args.putString("day_value", status.getDaydate());
        args.putString("day_name", status.getDay());
        args.putString("message", status.getFulldescription());
        // The raw needed_copies JSON text, as built by the fragment.
        args.putString("needed", status.getNeeded());

        visaStatusDetailsFragment.setArguments(args);
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Added to the back stack, so Back returns to the status list.
        fragmentTransaction.replace(R.id.fragment_container, visaStatusDetailsFragment).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        // Reads the live shared list, so the count changes as soon as the fragment adds to it.
        return statusList.size();
    }
}
