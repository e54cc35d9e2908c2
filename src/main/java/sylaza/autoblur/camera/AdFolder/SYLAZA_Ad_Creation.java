/*
 * A two-column grid adapter that shows one picture per file and reports taps. Each row's image is
 * sized as a square from the screen width when the holder is created, so only the file changes
 * when a holder is bound. The adapter keeps the caller's list, so changes the caller makes to that
 * list are seen on the next bind or count.
 */
package sylaza.autoblur.camera.AdFolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import sylaza.autoblur.camera.R;

public class SYLAZA_Ad_Creation extends RecyclerView.Adapter<SYLAZA_Ad_Creation.MyViewHolder> {

    Context context;
    ArrayList<File> files;
    OnMyItemClick onMyItemClick;

    /**
     * Called with the tapped row's position and the file shown there.
     */
    public interface OnMyItemClick {
        void OnClick(int pos, File ofile);
    }

    public SYLAZA_Ad_Creation(Context context, ArrayList<File> files, OnMyItemClick onMyItemClick) {
        this.context = context;
        this.files = files;
        this.onMyItemClick = onMyItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sylaza_creation_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // Worked example at 1080 px wide: s = 33, size = 540 - 33 - 17 = 490, so two tiles take
        // 980 px and leave 100 px for the gaps.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Half the width less the list's gaps (33 px per 1080 px), so two fit side by side.
        int s = 33 * w / 1080;
        int size = w / 2 - s - (s + 1) / 2;
        ViewGroup.LayoutParams params = holder.itemimg.getLayoutParams();
        params.width = size;
        params.height = size;
        holder.itemimg.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Glide loads and decodes the file off the main thread, so a recycled holder can show its
        // previous picture until the new one arrives.
        Glide.with(context).load(files.get(position)).into(holder.itemimg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and file are the ones captured when the row was bound, and this
                // runs only while the row's view is in the list.
                onMyItemClick.OnClick(position, files.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no holder is ever created.
        return files.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView itemimg;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemimg = itemView.findViewById(R.id.itemimg);
        }
    }
}
