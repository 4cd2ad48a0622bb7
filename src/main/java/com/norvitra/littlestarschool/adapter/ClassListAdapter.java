/*
 * Binds each class's name and creator. A tap writes the class id, name and lock flag through
 * SPHandler and resets the stored chapter id. It then opens SelectedChapterActivity with the class
 * name as an extra. ClassChapterListAdapter later reads the class name back from SPHandler.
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
import com.norvitra.littlestarschool.model.MessageTextModel;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.FontStyle;
import com.norvitra.littlestarschool.utilities.SPHandler;

import java.util.List;

/**
 * The student's classes on the home screen; a tap keeps the class and opens its chapters.
 */
public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.MyViewHolder> {

    private final Context context;
    /**
     * Held by reference, so the list passed in is what the adapter shows.
     */
    private final List<MessageTextModel> classList;

    public ClassListAdapter(Context context, List<MessageTextModel> classList) {
        this.context = context;
        this.classList = classList;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_classname, tv_createdby;

        MyViewHolder(View view) {
            super(view);
            tv_classname = view.findViewById(R.id.tv_classname);
            tv_createdby = view.findViewById(R.id.tv_createdby);
            tv_classname.setTypeface(FontStyle.getFontRegular());
            tv_createdby.setTypeface(FontStyle.getFontLight());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating from the parent's context applies the list's theme, and passing the parent
        // with false sizes the row without attaching it twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final MessageTextModel model = classList.get(position);
        holder.tv_classname.setText(model.getClassName());
        holder.tv_createdby.setText(model.getCreatedByName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPHandler.setSP(Constants.CLASS_ID, model.getClassId());
                SPHandler.setSP(Constants.CLASS_NAME, model.getClassName());
                // Writing "0" replaces any chapter id left from a class opened earlier.
                SPHandler.setSP(Constants.CHAPTER_ID, "0");
                // The class's lock flag goes under the chapter lock key. It stays there until a
                // chapter tap in ClassChapterListAdapter overwrites it.
                SPHandler.setSP(Constants.CHAPTER_LOCKYN, model.getClassLockYN());
                Intent intent = new Intent(context, SelectedChapterActivity.class);
                intent.putExtra("classname", model.getClassName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }
}
