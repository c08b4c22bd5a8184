/*
 * Shows a list of image paths or URLs as thumbnails, each with a delete button. onBindViewHolder
 * loads each item with Glide and uses the default player drawable while loading and on error. The
 * delete button reports the bound position to the FileItemListener given to setListener. The
 * adapter keeps the caller's list reference and has no methods to change it, so any change comes
 * from the caller's list.
 */
package com.evnevo.plugin.ezviz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.VH> {

    private final Context context;
    private final List<String> list;

    public FileAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resources are looked up by type and name through FakeR.getResID. The item_file layout
        // must provide the two ids that VH reads.
        return new VH(LayoutInflater.from(context).inflate(FakeR.getResID(context, "layout", "item_file"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Glide.with(context)
                .load(list.get(position))
                .error(FakeR.getResID(context, "drawable", "ic_player_default"))
                .placeholder(FakeR.getResID(context, "drawable", "ic_player_default"))
                .centerCrop()
                .into(holder.ivPic);
        // The click hands back the position captured at bind time. With no listener set, the click
        // does nothing.
        holder.ivDelete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return list != null ? list.size() : 0;
    }

    /**
     * Optional, and may stay null.
     */
    private FileItemListener listener;

    public void setListener(FileItemListener listener) {
        this.listener = listener;
    }

    public interface FileItemListener {
        void onClickItem(int position);
    }

    /**
     * Holds the image and delete button, which are found once per inflated row and reused across
     * binds.
     */
    static class VH extends RecyclerView.ViewHolder {

        ImageView ivPic;
        ImageButton ivDelete;

        public VH(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "iv_file_pic"));
            ivDelete = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "iv_file_delete"));
        }
    }
}
