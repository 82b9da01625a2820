/*
 * Shows the premium terms layout as a plain screen whose back control closes the activity and
 * returns to whichever screen started it.
 */
package com.rennerel.qrapp.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennerel.qrapp.R;

public class PremiumTerms extends AppCompatActivity {
    private TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_terms);
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());
    }
}
