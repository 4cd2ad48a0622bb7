/*
 * Binds each note's name and page count. On a tap it shows a locked dialog when the chapter flag
 * given at construction is exactly "1". Otherwise it sends an ACTION_VIEW intent with the note's
 * URL, typed as application/pdf, so another app renders it.
 */
package com.norvitra.littlestarschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.littlestarschool.R;
import com.norvitra.littlestarschool.model.NotesListModel;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.Utils;

import java.util.List;

/**
 * PDF notes of a chapter; a tap opens the PDF in a viewer.
 */
public class ClassChapterNotesAdapter extends RecyclerView.Adapter<ClassChapterNotesAdapter.MyViewHolder> {

    private Context context;
    private List<NotesListModel> notesList;
    private String chapterLockedYN;

    /**
     * The list is kept by reference. The lock flag applies to every note, since all notes here
     * belong to the same chapter.
     */
    public ClassChapterNotesAdapter(Context context, List<NotesListModel> notesList, String chapterLockedYN) {
        this.context = context;
        this.notesList = notesList;
        this.chapterLockedYN = chapterLockedYN;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notes, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final NotesListModel notes = notesList.get(position);
        holder.tv_pdfname.setText(notes.getPDFName());
        // Page count and label are joined as text, so a count of 12 shows "12 pages".
        holder.tv_pages.setText(notes.getPDFPages() + " pages");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked on each tap, so a locked chapter still lists its notes but
                // opens none.
                if ("1".equals(chapterLockedYN)) {
                    Utils.showDialog(context, "This chapter is locked.", false, false);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Data and type are set together because setting them separately makes each
                    // call clear the other.
                    intent.setDataAndType(Uri.parse(notes.getPDFURL()), "application/pdf");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_pdfname, tv_pages;

        MyViewHolder(View view) {
            super(view);
            tv_pdfname = view.findViewById(R.id.tv_pdfname);
            tv_pages = view.findViewById(R.id.tv_pages);
            tv_pdfname.setTypeface(FontStyle.getFontRegular());
            tv_pages.setTypeface(FontStyle.getFontLight());
        }
    }
}
