/*
 * Binds a list of category labels to chip views and reports each chip tap to the owner through
 * onCategoryClick. The one selection lives in selected as an adapter position. Binding marks the
 * chip whose position matches it, and the tap handler flips it. An observer resets it whenever the
 * owner announces a full data change.
 */
package com.rennerel.qrapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennerel.qrapp.R;

import java.util.ArrayList;

/**
 * One chip per category. A tap selects that chip, a second tap on it clears it.
 */
public class Category_Adapter extends RecyclerView.Adapter<Category_Adapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> categoryName;
    private LayoutInflater inflater;
    private onCategoryClick onCategoryClick;
    /**
     * Position of the chosen chip, or -1 for none. Because it is a single value, at most one chip
     * is ever shown selected.
     */
    private int selected = -1;

    public interface onCategoryClick {
        /**
         * position is the tapped chip's adapter position. isClicked tells whether that chip is
         * selected after the tap.
         */
        void onClick(int position, boolean isClicked);
    }

    public Category_Adapter(Context context, ArrayList<String> categoryName, onCategoryClick onClick) {
        this.context = context;
        this.categoryName = categoryName;
        this.onCategoryClick = onClick;
        inflater = LayoutInflater.from(context);
        // The history screen notifies a full change when it rebuilds its whole list, so the
        // chosen chip is cleared with it.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only a full notifyDataSetChanged reaches onChanged. Item and range notices, such
                // as the tap handler's own, leave the selection alone.
                selected = -1;
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_raw, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.chip.setText(categoryName.get(position));
        holder.chip.setSelected(position == selected);
        holder.chip.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            // Example: with selected at 2, tapping chip 2 sets it to -1, and tapping chip 5 sets
            // it to 5.
            selected = (pos == selected) ? -1 : pos;
            // Rebinds every row rather than just the tapped one, so the chip that held the
            // previous selection loses its selected look.
            notifyItemRangeChanged(0, getItemCount());
            // Sent after the state change, so the flag is true when this tap chose the chip and
            // false when it cleared it.
            onCategoryClick.onClick(pos, selected == pos);
        });
    }

    @Override
    public int getItemCount() {
        return categoryName.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView chip;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            chip = itemView.findViewById(R.id.chip);
        }
    }
}
