/*
 * Lists a shop's cameras, each with its name and a snapshot, and marks one entry as selected. The
 * caller sets currentPosition, and binding reads it. The selected row gets the camera-list
 * background on its image and hides the rl_bg_def overlay; other rows clear the background and
 * show the overlay. Clicks report the bound position to PlayerItemListener. The adapter never
 * changes currentPosition itself, so the caller updates it and refreshes the rows.
 */
package com.evnevo.plugin.ezviz;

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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.VH> {

    private final Context context;
    private final List<CameraRp.RecordsBean> list;
    /**
     * Defaults to 0, so the first camera appears selected until setCurrentPosition is called.
     */
    private int currentPosition;

    public PlayerAdapter(Context context, List<CameraRp.RecordsBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(FakeR.getResID(context, "layout", "item_player"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tvName.setText(list.get(position).getName());
        loadImg(list.get(position).getProperties(), holder.ivPic);
        // Both branches set the background and the overlay visibility, so a recycled holder that
        // was last shown as selected is reset.
        if (currentPosition == position) {
            holder.ivPic.setBackgroundResource(FakeR.getResID(context, "drawable", "bg_camera_list"));
            holder.rlBg.setVisibility(View.INVISIBLE);
        } else {
            holder.ivPic.setBackground(null);
            holder.rlBg.setVisibility(View.VISIBLE);
        }
        // The listener receives the position captured at bind time. With no listener set, the
        // click is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickItem(position);
            }
        });
    }

    /**
     * properties is a JSON string whose "picUrl" field holds the snapshot URL. If it does not
     * parse or lacks picUrl, uri stays "" and Glide is asked to load that, with ic_player_default
     * as both placeholder and error image.
     */
    private void loadImg(String properties, ImageView ivImg) {
        String uri = "";
        try {
            JSONObject obj = new JSONObject(properties);
            if (obj.has("picUrl")) {
                uri = obj.getString("picUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Glide.with(context)
                .load(uri)
                .error(FakeR.getResID(context, "drawable", "ic_player_default"))
                .placeholder(FakeR.getResID(context, "drawable", "ic_player_default"))
                .centerCrop()
                .into(ivImg);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    /**
     * Only stores the index. The caller must notify the adapter so that rows rebind with the new
     * selection.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private PlayerItemListener listener;

    public void setListener(PlayerItemListener listener) {
        this.listener = listener;
    }

    public interface PlayerItemListener {
        void onClickItem(int position);
    }

    /**
     * Holds the image, the name label and the rl_bg_def layout, which are looked up once per
     * inflated item_player row.
     */
    static class VH extends RecyclerView.ViewHolder {

        ImageView ivPic;
        TextView tvName;
        RelativeLayout rlBg;

        public VH(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "iv_camera_pic"));
            tvName = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "tv_camera_name"));
            rlBg = itemView.findViewById(FakeR.getResID(itemView.getContext(), "id", "rl_bg_def"));
        }
    }
}
