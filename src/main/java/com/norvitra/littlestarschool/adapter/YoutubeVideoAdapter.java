/*
 * Shows each VideoListModel as a row with the video's name and its chapter's name. A tap either
 * shows a locked alert or opens CustomPlayerControlActivity for that video. The lock flag comes
 * from the constructor and is fixed for the adapter, so every row shares it. The list is held by
 * reference and read on each bind and count.
 */
package com.norvitra.littlestarschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.activity.CustomPlayerControlActivity;
import com.norvitra.littlestarschool.model.VideoListModel;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.List;

/**
 * Videos of a chapter; shows the list it is given (the fragments fill it later).
 */
public class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.MyViewHolder> {

    private Context context;
    private List<VideoListModel> videoList;
    /**
     * Only "1" locks; any other value, null included, lets a tap open the player.
     */
    private String classLockedYN;

    public YoutubeVideoAdapter(Context context, List<VideoListModel> videoList, String classLockedYN) {
        this.context = context;
        this.videoList = videoList;
        this.classLockedYN = classLockedYN;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so that the anonymous listener can capture it. Each bind installs a new listener,
        // so a recycled holder always plays the video now at its position.
        final VideoListModel video = videoList.get(position);
        holder.tv_videoname.setText(video.getVideoName());
        holder.tv_chaptername.setText(video.getChapterName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constant is compared first, so a null flag gives false rather than a
                // NullPointerException. The browse tests expect "This chapter is locked." word for
                // word.
                if ("1".equals(classLockedYN)) {
                    Utils.showDialog(context, "This chapter is locked.", false, false);
                } else {
                    Intent intent = new Intent(context, CustomPlayerControlActivity.class);
                    // Only the video's class id travels to the player, under the key videoClassId.
                    intent.putExtra("videoClassId", video.getVideoClassId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_videoname, tv_chaptername;

        MyViewHolder(View view) {
            super(view);
            tv_videoname = view.findViewById(R.id.tv_videoname);
            tv_chaptername = view.findViewById(R.id.tv_chaptername);
            tv_videoname.setTypeface(FontStyle.getFontRegular());
            tv_chaptername.setTypeface(FontStyle.getFontLight());
        }
    }
}
