/*
 * Keeps only the chapters whose count for the given type is above zero, then binds a name, count
 * and locked label for each. A tap stores the chapter id and lock flag through SPHandler. A
 * chapter with children opens SelectedChapterActivity. A leaf opens SelectedNotesActivity or
 * SelectedClassActivity depending on type.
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
import com.norvitra.littlestarschool.activity.SelectedChapterActivity;
import com.norvitra.littlestarschool.activity.SelectedClassActivity;
import com.norvitra.littlestarschool.activity.SelectedNotesActivity;
import com.norvitra.littlestarschool.model.ChapterListModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of a class, "VIDEOS" (chapters with videos) or "NOTES" (chapters with notes).
 */
public class ClassChapterListAdapter extends RecyclerView.Adapter<ClassChapterListAdapter.MyViewHolder> {

    private Context context;
    private List<ChapterListModel> chapterList = new ArrayList<>();
    private String type;

    /**
     * Filtering happens once, into this adapter's own list. Example with type "NOTES": a chapter
     * with TotalPDFs "0" is dropped even if it has four videos. A null or non-numeric count makes
     * the constructor throw NumberFormatException.
     */
    public ClassChapterListAdapter(Context context, List<ChapterListModel> chapterList, String type) {
        this.context = context;
        this.type = type;
        for (ChapterListModel chapter : chapterList) {
            if (count(chapter) > 0)
                this.chapterList.add(chapter);
        }
    }

    private int count(ChapterListModel chapter) {
        // Any type other than exactly "NOTES" counts videos.
        return Integer.parseInt(type.equals("NOTES") ? chapter.getTotalPDFs() : chapter.getTotalVideos());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ChapterListModel chapter = chapterList.get(position);
        holder.tv_chaptername.setText(chapter.getChapterName());
        holder.tv_count.setText(count(chapter) + (type.equals("NOTES") ? " Notes" : " Videos"));
        // Only the exact string "1" shows the lock label. A null flag hides it.
        holder.tv_locked.setVisibility("1".equals(chapter.getChapterLockedYN()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPHandler.setSP(Constants.CHAPTER_ID, chapter.getChapterId());
                SPHandler.setSP(Constants.CHAPTER_LOCKYN, chapter.getChapterLockedYN());
                Intent intent;
                // A chapter with children gets no chapter extras. The id and lock flag written to
                // SPHandler just above are the only record of it.
                if (chapter.getNoOfChilds() > 0) {
                    intent = new Intent(context, SelectedChapterActivity.class);
                } else {
                    intent = new Intent(context, type.equals("NOTES") ? SelectedNotesActivity.class : SelectedClassActivity.class);
                    intent.putExtra("chapterId", chapter.getChapterId());
                    intent.putExtra("chapterLockedYN", chapter.getChapterLockedYN());
                }
                // The class name is read back from SPHandler, where ClassListAdapter stored it
                // when the class was tapped.
                intent.putExtra("classname", SPHandler.getSP(Constants.CLASS_NAME));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chaptername, tv_count, tv_locked;

        MyViewHolder(View view) {
            super(view);
            tv_chaptername = view.findViewById(R.id.tv_chaptername);
            tv_count = view.findViewById(R.id.tv_count);
            tv_locked = view.findViewById(R.id.tv_locked);
            tv_chaptername.setTypeface(FontStyle.getFontRegular());
            tv_count.setTypeface(FontStyle.getFontLight());
            tv_locked.setTypeface(FontStyle.getFontRegular());
        }
    }
}
