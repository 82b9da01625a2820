/*
 * Hosts every screen in one container. The bottom navigation swaps among four tab fragments, while
 * other screens are pushed onto the back stack through loadFragment. Picking a tab first empties
 * the whole back stack, so back from a tab never returns into screens opened under another tab.
 * Screens can hide or show the bar through hideBottomNavView.
 */
package com.rennerel.qrapp.MainDashboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Custom_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.History_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Scan_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Settings_main;
import com.rennerel.qrapp.R;

public class Dashboard extends AppCompatActivity {
    private BottomNavigationView bottomNavigationView;
    // One instance per tab: the tab fragments keep their inflated views.
    private final Scan_main scan_main = new Scan_main();
    private final History_main history_main = new History_main();
    private final Custom_main custom_main = new Custom_main();
    private final Settings_main settings_main = new Settings_main();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment fragment;
            int id = item.getItemId();
            if (id == R.id.history) {
                fragment = history_main;
            } else if (id == R.id.custom) {
                fragment = custom_main;
            } else if (id == R.id.settings) {
                fragment = settings_main;
            } else {
                // Any id not matched above, including the scan item, shows the scan fragment.
                fragment = scan_main;
            }
            // A null name with POP_BACK_STACK_INCLUSIVE empties the stack entirely before the tab
            // is shown.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Not added to the back stack, so after a tab switch there is nothing to go back to.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            return true;
        });
        // Goes through the listener above, so the first screen is loaded in the same way as a tab
        // tap.
        bottomNavigationView.setSelectedItemId(R.id.scan);
    }

    public void loadFragment(Fragment fragment) {
        // Added to the back stack, so back returns to the previous screen until a tab switch
        // clears the stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    public void hideBottomNavView(boolean hide) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        bottomNavigationView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
