/*
 * Shows a device's recording segments as a list of rows, each labelled with its start and stop
 * time in HH:mm, and tells a listener which row was tapped. Layouts, ids and drawables are looked
 * up by name through FakeR at runtime. The caller supplies the list, then sets the selected
 * position and the listener. Highlighting is worked out only when a row is bound.
 */
package com.evnevo.plugin.ezviz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReplayAdapter extends RecyclerView.Adapter<ReplayAdapter.VH> {

    private final Context context;
    private final List<EZDeviceRecordFile> list;
    /**
     * Defaults to 0, so the first row is highlighted until a position is set.
     */
    private int currentPosition;
    /**
     * Uses the device's default time zone, with 24-hour hours.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private PlayerItemListener listener;

    public ReplayAdapter(Context context,List<EZDeviceRecordFile> list) {
        this.context = context;
        // The list is kept by reference, so later changes to it show only after the adapter is
        // notified.
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(FakeR.getResID(context,"layout" ,"item_player"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Calendar startTime = list.get(position).getStartTime();
        Calendar stopTime = list.get(position).getStopTime();
        // For example, a segment from 14:05 to 14:35 produces the label "14:05--14:35".
        String start = dateFormat.format(new Date(startTime.getTimeInMillis()));
        String stop = dateFormat.format(new Date(stopTime.getTimeInMillis()));
        holder.tvName.setText(String.format("%s--%s",start,stop));
        // Every row gets the same default drawable, so thumbnails do not differ between
        // recordings.
        Glide.with(context)
                .load(FakeR.getResID(context, "drawable", "ic_player_default"))
                .error(FakeR.getResID(context,"drawable" ,"ic_player_default"))
                .placeholder(FakeR.getResID(context,"drawable" ,"ic_player_default"))
                .fitCenter()
                .into(holder.ivPic);
        // The selected item gets a highlighted frame and hides its overlay
        if (currentPosition == position){
            holder.ivPic.setBackgroundResource(FakeR.getResID(context,"drawable" ,"bg_camera_list"));
            holder.rlBg.setVisibility(View.INVISIBLE);
        }else {
            holder.ivPic.setBackground(null);
            holder.rlBg.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position the row was bound with, and that index is what the
        // listener receives.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null){
                listener.onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return list != null ? list.size() : 0;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a rebind before the highlight moves.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void setListener(PlayerItemListener listener) {
        this.listener = listener;
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvName;
        RelativeLayout rlBg;
        @SuppressLint("CutPasteId")
        public VH(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "iv_camera_pic"));
            tvName = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "tv_camera_name"));
            rlBg = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "rl_bg_def"));
        }
    }

    public interface PlayerItemListener{
        void onClickItem(int position);
    }
}
