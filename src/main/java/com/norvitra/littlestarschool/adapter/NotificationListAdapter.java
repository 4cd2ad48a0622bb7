/*
 * Binds NotificationListModel items to rows inflated from item_notification. onCreateViewHolder
 * inflates a row, and the holder finds its two text views once and sets their typefaces.
 * onBindViewHolder then fills those views for each position a holder is reused for. The list is
 * kept by reference, so its owner must call a notify method after changing it.
 */
package com.norvitra.littlestarschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.model.NotificationListModel;
import com.norvitra.littlestarschool.utilities.FontStyle;

import java.util.List;

/**
 * Notifications with their dates; the fixed entry has no date.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {

    private Context context;
    private List<NotificationListModel> notificationList;

    public NotificationListAdapter(Context context, List<NotificationListModel> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the RecyclerView's layout params
        // without attaching it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        NotificationListModel notification = notificationList.get(position);
        holder.tv_notification.setText(notification.getNotificationText());
        // Holders are recycled, so the date view is set to VISIBLE again in the other branch;
        // otherwise a holder that showed the fixed entry would keep its date hidden for a dated
        // row.
        if (notification.getNotificationDateTime() == null) {
            holder.tv_date.setVisibility(View.GONE);
        } else {
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_date.setText(notification.getNotificationDateTime());
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_notification, tv_date;

        MyViewHolder(View view) {
            super(view);
            tv_notification = view.findViewById(R.id.tv_notification);
            tv_date = view.findViewById(R.id.tv_date);
            // FontStyle's getters hold nothing until FontStyle.FontStyle has run, so it must run
            // before the first row is made.
            tv_notification.setTypeface(FontStyle.getFontRegular());
            tv_date.setTypeface(FontStyle.getFontLight());
        }
    }
}
