/*
 * Shows saved scan records as RecyclerView rows, each with a category icon, name, description and
 * a "more" menu, and lets the list be narrowed by text or switched into multi-selection mode. The
 * adapter draws from qrmodel, the list currently shown; ValueFilter always searches qrmodelTemp,
 * the full list, and swaps a new result list into qrmodel. Row taps and menu picks go back to the
 * host through the onItemClick callback, with the row position and record id. setFlag and
 * updateList only change fields, so the host has to refresh the list itself before rows redraw.
 */
package com.rennerel.qrapp.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rennerel.qrapp.ModelClass.QRModelNew;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Util.Utils;

import java.util.ArrayList;

public class Scan_History_Adapter extends RecyclerView.Adapter<Scan_History_Adapter.MyViewHolder> implements Filterable {
    private Context context;
    /**
     * The list currently drawn; publishResults replaces it with the filter's result list.
     */
    private ArrayList<QRModelNew> qrmodel;
    private LayoutInflater inflater;
    onItemClick onItemClick;
    /**
     * When true, rows show the selection tick slot in place of the icon, and row taps toggle
     * isSelect on the record.
     */
    private boolean SelectFlag=false;
    private Utils utils;
    /**
     * The full list that each filter pass searches, whatever the current filter shows.
     */
    private ArrayList<QRModelNew> qrmodelTemp;
    /**
     * One filter instance, returned by every getFilter call.
     */
    ValueFilter valueFilter;
    /* Callback for row clicks and popup menu clicks */
    public interface onItemClick {
        // item Click listener on select rows
        void onListItemClick(int currentPosition, String id);
        /**
         * Receives holder.getAdapterPosition() at the moment of the menu click, not the position
         * the row was bound with.
         */
        void onListPopupMenuClick(int currentPosition, String id);
    }
    public Scan_History_Adapter(Context context, ArrayList<QRModelNew> qrmodel,onItemClick onClick){
        this.context= context;
        // qrmodel and qrmodelTemp start as the same list object; they only diverge once a filter
        // publishes a new list.
        this.qrmodel=qrmodel;
        this.qrmodelTemp=qrmodel; // Temp arraylist used in Filtering methods to search text in main arraylist
        this.utils=new Utils();
        inflater = LayoutInflater.from(context);
        valueFilter = new ValueFilter();
        this.onItemClick = onClick;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = inflater.inflate(R.layout.scan_history_raw,parent,false);
        return new MyViewHolder(v);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ImageView icon,selectIV, more;
        TextView nameTW,descTW;
        ConstraintLayout itemContainer;



        icon = holder.icon;
        more = holder.more;
        selectIV  = holder.selectIV;
        nameTW = holder.nameTW;
        descTW = holder.descTW;
        itemContainer = holder.itemContainer;

        // Every value is read from qrmodel at the bound position, so under an active filter these
        // are the filtered rows.
        nameTW.setText(qrmodel.get(position).getCategory());
        descTW.setText(qrmodel.get(position).getQrDescription());

        // The "more" icon has a dark-mode variant, chosen from the current resources on every
        // bind.
        if (Utils.detectDarkMode(context.getResources())){
            more.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more_darkmode));
        }else {
            more.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more));
        }




        // Each category check below stands on its own. A category that matches none of them keeps
        // whatever drawable the recycled holder already shows. A favicon load still pending for the
        // holder's last row is cancelled first, so it can't land on this row.
        Glide.with(context).clear(icon);
        // For websites the raw data is passed as the domain to a favicon lookup; for example raw
        // data "example.com" requests that domain's 64px icon, and the chrome drawable shows until
        // it loads.
        if(qrmodel.get(position).getCategory().equals("Website"))
        {
            Glide.with(context)
                    .load("https://www.google.com/s2/favicons?sz=64&domain="+qrmodel.get(position).getQrRawData())
                    .placeholder(context.getResources().getDrawable(R.drawable.chrome_ic))
                    .into(icon);

        }
        if(qrmodel.get(position).getCategory().equals("Email"))
        {

            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.email_ic));
        }

        if(qrmodel.get(position).getCategory().equals("Message"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.imessage_ic));
        }
        if(qrmodel.get(position).getCategory().equals("Contact"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact));
        }
        if(qrmodel.get(position).getCategory().equals("Phone"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.phone_ic));
        }

        if(qrmodel.get(position).getCategory().equals("Event"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.calender));
        }

        if(qrmodel.get(position).getCategory().equals("Location"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.map_ic));
        }

        if(qrmodel.get(position).getCategory().equals("Payment"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.upi_icon));
        }

        // Food Barcode and Barcode share the same pair of drawables, picked by the current theme.
        if (Utils.detectDarkMode(context.getResources())){
            if(qrmodel.get(position).getCategory().equals("Food Barcode"))
            {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_barcode_dark_mode));
            }
        }else {
            if(qrmodel.get(position).getCategory().equals("Food Barcode"))
            {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_barcode_light_mode));
            }
        }

        if (Utils.detectDarkMode(context.getResources())){
            if(qrmodel.get(position).getCategory().equals("Barcode"))
            {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_barcode_dark_mode));
            }
        }else {
            if(qrmodel.get(position).getCategory().equals("Barcode"))
            {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_barcode_light_mode));
            }
        }

        if(qrmodel.get(position).getCategory().equals("Text"))
        {
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.notes_ic));
        }
        /*
         * Selection mode: the tick replaces the category icon
         */
        if(SelectFlag){

            // INVISIBLE rather than GONE keeps the icon's space, so the tick sits in the same spot
            // without shifting the text.
            icon.setVisibility(View.INVISIBLE);

            selectIV.setVisibility(View.VISIBLE);
            // Only selected rows get the tick; unselected rows clear the image so a recycled
            // holder shows no leftover tick.
            if(qrmodel.get(position).isSelect()){
                qrmodel.get(position).setSelect(true);
                selectIV.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_tick));
            }else
            {
                qrmodel.get(position).setSelect(false);
                selectIV.setImageDrawable(null);
            }
        }else {
            icon.setVisibility(View.VISIBLE);
            selectIV.setVisibility(View.INVISIBLE);
        }

        // The lambda captures the position from this bind; the tick is updated directly on the
        // holder, without waiting for a rebind.
        holder.itemContainer.setOnClickListener(view -> {
            if (SelectFlag) {
                /**
                 * Toggle the selection of this row
                 */
                if(!qrmodel.get(position).isSelect())
                {   qrmodel.get(position).setSelect(true);
                    holder.selectIV.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_tick));
                }
                else {
                    qrmodel.get(position).setSelect(false);
                    holder.selectIV.setImageDrawable(null);
                }
            }
            // Called in both modes; in selection mode it runs after the toggle, so the host
            // already sees the new isSelect value.
            onItemClick.onListItemClick(position,qrmodel.get(position).getId());
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup anchored on the "more" icon is built on each click.
                PopupMenu popup = new PopupMenu(context, holder.more);

                //inflating menu from xml resource
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.history_edit, popup.getMenu());

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Every menu item is handled the same way
                            default:
                                // The position is read at click time, so it reflects moves since
                                // the row was bound.
                                onItemClick.onListPopupMenuClick(holder.getAdapterPosition(), qrmodel.get(holder.getAdapterPosition()).getId());
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if(qrmodel!=null)
            return qrmodel.size();
        return 0;
    }
    /*
     *MyViewHolder for recycle-view
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Views are looked up once per inflated row, then reused on every bind.
         */
        private ImageView icon,more,selectIV;
        private TextView nameTW,descTW;
        private ConstraintLayout itemContainer;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            more = itemView.findViewById(R.id.more);
            selectIV = itemView.findViewById(R.id.selectFlag);
            nameTW = itemView.findViewById(R.id.nameTW);
            descTW = itemView.findViewById(R.id.descTW);
            itemContainer = itemView.findViewById(R.id.itemContainer);

        }

    }
    /**
     * Collects the selected items from the list currently shown. Under an active filter only
     * selected rows that match the search are returned.
     */
    public ArrayList<QRModelNew> getDeleteItem (){

        // A new list holding the selected record objects themselves, so changes to them show in
        // the adapter's lists too.
        ArrayList<QRModelNew> SelectDeleteItem = new ArrayList<>();
        for(int i=0;i<qrmodel.size();i++){
            if(qrmodel.get(i).isSelect()){
                SelectDeleteItem.add(qrmodel.get(i));
            }
        }
        return SelectDeleteItem;
    }

    /**
     * Both fields get the same new list, which drops any active filter; no notify happens here.
     */
    public void updateList(ArrayList<QRModelNew> qrmodel){
        this.qrmodel = qrmodel;
        qrmodelTemp = qrmodel;
    }
    /**
     * No notify happens here; rows switch between icon and tick only when they are rebound.
     */
    public void setFlag(boolean flag){
        this.SelectFlag = flag;
    }
    @Override
    public Filter getFilter() {
        return valueFilter;
    }

    // Filter Logic to search data in the main arraylist
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();

            // A null or empty query returns the full list, which clears the filter.
            if (text != null && text.length() > 0) {
                ArrayList<QRModelNew> filter = new ArrayList<>();

                for (int i = 0; i < qrmodelTemp.size(); i++) {
                    // Case-insensitive substring match on the description only; for example "wi"
                    // matches "Home WiFi" but not a record whose category alone contains it.
                    if (qrmodelTemp.get(i).getQrDescription().toLowerCase().contains(text.toString().toLowerCase())) {

                        // Each match is the entry of qrmodelTemp itself, so a row toggled under the
                        // filter stays selected when the filter is cleared.
                        filter.add(qrmodelTemp.get(i));
                    }
                }
                // The count is set with the values, as FilterResults expects.
                results.count = filter.size();
                results.values = filter;
            } else {
                results.count = qrmodelTemp.size();
                results.values = qrmodelTemp;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so swapping the list and notifying here is in
            // step with RecyclerView.
            qrmodel = (ArrayList<QRModelNew>) results.values;
            notifyDataSetChanged();
        }
    }
}
