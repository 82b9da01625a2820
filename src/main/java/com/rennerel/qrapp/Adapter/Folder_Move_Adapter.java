/*
 * Lists FolderModel entries by name and item count and reports the tapped row's adapter position
 * through moveFolder. It keeps no selection or other state of its own. The reported position
 * indexes the same list given to the constructor, so the owner can look up the target folder
 * there.
 */
package com.rennerel.qrapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rennerel.qrapp.R;
import com.rennerel.qrapp.RealmModel.FolderModel;

import java.util.ArrayList;

/**
 * Folder rows of the move sheet. A tap moves the selected scans to that folder.
 */
public class Folder_Move_Adapter extends RecyclerView.Adapter<Folder_Move_Adapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference. Binding and getItemCount read it directly, so the owner's changes show
     * only after it notifies the adapter.
     */
    private ArrayList<FolderModel> folderModels;
    private LayoutInflater inflater;
    private moveFolder moveFolder;

    public interface moveFolder {
        void moveFolderClick(int position);
    }

    public Folder_Move_Adapter(Context context, ArrayList<FolderModel> folderModels, moveFolder moveFolder) {
        this.context = context;
        this.folderModels = folderModels;
        this.moveFolder = moveFolder;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.folder_small_raw, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.folderName.setText(folderModels.get(position).getFolderName());
        // Example: a qrCount of 3 is shown as "3 items".
        holder.itemscount.setText(folderModels.get(position).getQrCount() + " items");
        // The position is read when the row is tapped, not captured at bind time, so it stays
        // correct after rows above it change.
        holder.folder_item.setOnClickListener(view -> moveFolder.moveFolderClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return folderModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView folderName, itemscount;
        private ConstraintLayout folder_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folderName);
            itemscount = itemView.findViewById(R.id.itemscount);
            folder_item = itemView.findViewById(R.id.folder_item);
        }
    }
}
