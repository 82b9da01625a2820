/*
 * Binds FolderModelNew rows and switches between opening folders and selecting them, as held in
 * SelectFlag. The selection is stored on the models themselves through setSelect, so it survives
 * row recycling and is read back by deleteItem. After each toggle, manageBottomView learns whether
 * any folder is still selected. setFlag changes the mode and, when leaving it, clears every mark.
 * It does not refresh the rows, so they show the new mode only after the caller notifies a change.
 */
package com.rennerel.qrapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rennerel.qrapp.ModelClass.FolderModelNew;
import com.rennerel.qrapp.R;

import java.util.ArrayList;

/**
 * Folder rows: name and scan count. In selection mode a tap toggles the folder's select flag,
 * otherwise it opens the folder through onFolderClick.
 */
public class Folder_Adapter extends RecyclerView.Adapter<Folder_Adapter.MyViewHolder> {
    private Context context;
    private ArrayList<FolderModelNew> folderModels;
    private LayoutInflater inflater;
    private onItemClick onItemClick;
    /**
     * True while rows show the tick and a tap toggles it. False means a tap opens the folder.
     */
    private boolean SelectFlag = false;

    public interface onItemClick {
        void onFolderClick(int position);
        void manageBottomView(boolean fileTap);
    }

    public Folder_Adapter(Context context, ArrayList<FolderModelNew> folderModels, onItemClick onClick) {
        this.context = context;
        this.folderModels = folderModels;
        this.onItemClick = onClick;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.folder_raw, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        FolderModelNew folder = folderModels.get(position);
        holder.folderName.setText(folder.getFolderName());
        holder.itemscount.setText(folder.getQrCount() + " items");
        // The tick appears only in selection mode, and its image follows the model's select flag.
        holder.selectFolder.setVisibility(SelectFlag ? View.VISIBLE : View.GONE);
        holder.selectFolder.setImageResource(folder.isSelect() ? R.drawable.selected_tick : R.drawable.not_selected_tick);

        holder.folder_item.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (SelectFlag) {
                // The flag is flipped on the model itself, so it persists across rebinding and
                // counts in deleteItem.
                folderModels.get(pos).setSelect(!folderModels.get(pos).isSelect());
                notifyItemChanged(pos);
                // deleteItem rescans the whole list, so the value stays true while at least one
                // folder is selected. Deselecting the last one sends false.
                onItemClick.manageBottomView(!deleteItem().isEmpty());
            } else {
                onItemClick.onFolderClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderModels.size();
    }

    public void setFlag(boolean flag) {
        this.SelectFlag = flag;
        // Leaving selection mode clears every model's mark so the next session starts empty.
        // Entering it keeps any existing marks.
        if (!flag) {
            for (FolderModelNew folder : folderModels) {
                folder.setSelect(false);
            }
        }
    }

    public void updateList(ArrayList<FolderModelNew> folderModels) {
        // Replaces the reference only. Nothing is notified here, so the caller must refresh the
        // rows.
        this.folderModels = folderModels;
    }

    /**
     * Ids of the selected folders.
     */
    public ArrayList<String> deleteItem() {
        // Walks every folder in list order. The result is empty when none is selected or the list
        // is empty.
        ArrayList<String> ids = new ArrayList<>();
        for (FolderModelNew folder : folderModels) {
            if (folder.isSelect()) {
                ids.add(folder.getId());
            }
        }
        return ids;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView folderName, itemscount;
        private ImageView selectFolder;
        private ConstraintLayout folder_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folderName);
            itemscount = itemView.findViewById(R.id.itemscount);
            selectFolder = itemView.findViewById(R.id.selectFolder);
            folder_item = itemView.findViewById(R.id.folder_item);
        }
    }
}
