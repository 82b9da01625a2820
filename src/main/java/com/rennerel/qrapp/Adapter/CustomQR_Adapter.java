/*
 * Shows each GenerateQRModel as a row whose image is read from the file named by getQrGenImage
 * inside the Utils directory, with the model's description and date beneath it. The row's more
 * button builds a three-item popup on each tap. The chosen action is handed to DeleteIntf together
 * with the row's current adapter position. The adapter never edits the list or the files itself.
 * The owner changes its list and then calls updateAdapter or another notify so the rows match.
 */
package com.rennerel.qrapp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennerel.qrapp.R;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.Util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the user's created codes: the code image from QRAppDir, its title and date, and a menu
 * to rename, share or delete it through DeleteIntf.
 */
public class CustomQR_Adapter extends RecyclerView.Adapter<CustomQR_Adapter.MyViewHolder> {
    private Context context;
    /**
     * The list object the owner passed in. Positions sent through DeleteIntf index into it.
     */
    private ArrayList<GenerateQRModel> generateQRModels;
    private DeleteIntf deleteIntf;

    public interface DeleteIntf {
        void shareQR(Bitmap qrImageBitmap, Uri qrImageUri);
        void deleteItemMethod(int position, String id);
        void onListPopupMenuClick(int position);
    }

    public CustomQR_Adapter(Context context, ArrayList<GenerateQRModel> generateQRModels, DeleteIntf deleteIntf) {
        this.context = context;
        this.generateQRModels = generateQRModels;
        this.deleteIntf = deleteIntf;
    }

    // Keeps the caller's list itself, so its removals and swaps show in the rows.
    public void updateAdapter(ArrayList<GenerateQRModel> generateQRModels) {
        // Stores the reference and rebinds every row without diffing, so any change of size or
        // order is shown.
        this.generateQRModels = generateQRModels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.scan_history_raw, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        GenerateQRModel model = generateQRModels.get(position);
        File file = new File(Utils.getDirectory(context, Utils.Directory), model.getQrGenImage());
        // The stored code is 1500px square; a row needs only a small copy.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 keeps one pixel in eight along each side, so a 1500px image decodes
        // at roughly 187px, about one sixty-fourth of the memory.
        options.inSampleSize = 8;
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // icon empty.
        holder.icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
        holder.nameTW.setText(model.getQrGenDes());
        holder.descTW.setText(model.getDate());
        // This list has no selection mode, so the tick is hidden on every bind, including on
        // recycled rows.
        holder.selectIV.setVisibility(View.GONE);
        // The icon is chosen on each bind from the current dark-mode state, so rows follow a theme
        // change once they are rebound.
        holder.more.setImageResource(Utils.detectDarkMode(context.getResources()) ? R.drawable.ic_more_darkmode : R.drawable.ic_more);
        holder.more.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, holder.more);
            // Item ids 0, 1 and 2 are the values the click listener switches on, so any reorder
            // must keep the ids and branches matched.
            popup.getMenu().add(0, 0, 0, "Rename");
            popup.getMenu().add(0, 1, 1, "Share");
            popup.getMenu().add(0, 2, 2, "Delete");
            popup.setOnMenuItemClickListener(item -> {
                // Read at click time rather than captured from position, so the right row is acted
                // on even after rows above it were inserted or removed.
                int pos = holder.getAdapterPosition();
                if (item.getItemId() == 0) {
                    deleteIntf.onListPopupMenuClick(pos);
                } else if (item.getItemId() == 1) {
                    // The Uri's string is the file's path: Custom_main reads the file from it.
                    deleteIntf.shareQR(BitmapFactory.decodeFile(file.getPath()), Uri.parse(file.getPath()));
                } else {
                    // Any id other than 0 or 1 lands here, so delete is the fallback branch. It
                    // passes the model's id along with the position.
                    deleteIntf.deleteItemMethod(pos, generateQRModels.get(pos).getId());
                }
                // Returning true marks the click as handled.
                return true;
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return generateQRModels.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon, more, selectIV;
        private TextView nameTW, descTW;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            more = itemView.findViewById(R.id.more);
            selectIV = itemView.findViewById(R.id.selectFlag);
            nameTW = itemView.findViewById(R.id.nameTW);
            descTW = itemView.findViewById(R.id.descTW);
        }
    }
}
