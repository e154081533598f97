/*
 * Binds a list of FilterModel items into rows that each show a label and an image resource. A tap
 * on a row calls the FilterItem callback with that row's position and the filter type fixed at
 * construction. Row 0 is the exception: it always reports type -1 and does not refresh the list,
 * while other rows refresh every visible row after the callback.
 */
package com.Evtezo.ClothColorChanger.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Evtezo.ClothColorChanger.Model.FilterModel;
import com.Evtezo.ClothColorChanger.R;
import com.uvstudio.him.photofilterlibrary.PhotoFilter;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private List<FilterModel> filters;
    private Context mContext;
    private List<FilterModel> mList;
    FilterItem filterItem;
    int type;
    PhotoFilter photoFilter;

    /**
     * mList is kept by reference, so changes the caller makes to it show up on the next bind.
     */
    public FilterAdapter(List<FilterModel> mList, Context mContext, FilterItem filterItem, int type) {
        this.mList = mList;
        this.mContext = mContext;
        this.filterItem = filterItem;
        this.type = type;
        photoFilter = new PhotoFilter();
    }

    @NonNull
    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv_filterlayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.ViewHolder holder, int position) {
        FilterModel filterModel = mList.get(position);
        holder.mTv_name.setText(filterModel.getText());
        holder.mImg.setImageResource(filterModel.getImage());
        // The click listener is replaced on every bind, so a recycled holder reports the position
        // of its latest bind.
        holder.rl_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For row 0 the callback gets type -1 whatever type was set. Only non-zero rows
                // call notifyDataSetChanged, which rebinds all rows.
                if (position == 0) {
                    filterItem.apply(0, -1);
                } else {
                    filterItem.apply(position, type);
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must not be null, since its size is read directly here.
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTv_name;
        ImageView mImg;
        RelativeLayout rl_Layout;

        ViewHolder(View view) {
            super(view);
            mTv_name = view.findViewById(R.id.tv_name);
            mImg = view.findViewById(R.id.img_item);
            rl_Layout = view.findViewById(R.id.rl_Layout);
        }
    }

    /**
     * Implemented by the screen that applies the filter. filterType is the adapter's type, or -1
     * for position 0.
     */
    public interface FilterItem {
        void apply(int position, int filterType);
    }
}
