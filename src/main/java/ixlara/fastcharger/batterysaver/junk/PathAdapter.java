/*
 * Shows a list of path strings in a RecyclerView, with one item_path row per path and the path set
 * in that row's tv_path text in Roboto Regular. The font is loaded from assets once per adapter
 * and reused on every bind. The path list is kept by reference, so the row count and texts follow
 * whatever the list holds when rows bind.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.R;

public class PathAdapter extends RecyclerView.Adapter {
    private Context context;
    private Typeface typeface;
    private ArrayList<String> paths;

    public PathAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createPathViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int index) {
        // The cast holds because onCreateViewHolder ignores the view type and always builds a
        // PathViewHolder.
        bindPath((PathViewHolder) recyclerViewHolder, index);
    }

    public void bindPath(PathViewHolder pathViewHolder, int index) {
        pathViewHolder.pathText.setText(paths.get(index));
        pathViewHolder.pathText.setTypeface(typeface);
    }

    public PathViewHolder createPathViewHolder(ViewGroup viewGroup, int type) {
        // Inflated against the list, unattached, so the row's root layout params are applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_path, viewGroup, false);
        return new PathViewHolder(itemView);
    }

    public class PathViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView pathText;

        public PathViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The item_path layout must contain tv_path; otherwise pathText is null and bindPath
            // fails.
            pathText = (TextView) itemView.findViewById(R.id.tv_path);
        }

    }
}
