/*
 * Decodes the passed PNG bytes once into original. A recoloured bitmap is rebuilt from it whenever
 * a swatch is tapped and again when Save is pressed. The chosen pair lives in dark and light,
 * which start at the first entry of each palette. recolor always reads the untouched original, so
 * successive picks never compound. Save writes a full-quality PNG over the named file and then
 * goes back whether or not the write succeeded.
 */
package com.rennerel.qrapp.Fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Recolours a created code: arguments "image" (PNG bytes) and "name" (its file in QRAppDir). The
 * user picks a dark and a light colour; Save writes the recoloured code over that file.
 */
public class Edit_QrCode extends Fragment {
    /**
     * Fixed palettes, shown in this order. Entry 0 of each is the default pick and carries the
     * initial tick.
     */
    private static final int[] DARK = {Color.BLACK, 0xFF0D47A1, 0xFFB71C1C, 0xFF1B5E20};
    private static final int[] LIGHT = {Color.WHITE, 0xFFFFF9C4, 0xFFE3F2FD, 0xFFFCE4EC};
    /**
     * Source pixels for every recolour. It is not modified after decoding.
     */
    private Bitmap original;
    private ImageView imageViewMain;
    private int dark = DARK[0], light = LIGHT[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit__qr_code, container, false);
        byte[] image = getArguments().getByteArray("image");
        String name = getArguments().getString("name");
        // The "image" argument must be present, because its length is read directly.
        original = BitmapFactory.decodeByteArray(image, 0, image.length);
        imageViewMain = view.findViewById(R.id.imageViewMain);
        imageViewMain.setImageBitmap(original);
        addSwatches(view.findViewById(R.id.colorPickerFRV), DARK, true);
        addSwatches(view.findViewById(R.id.colorPickerBRV), LIGHT, false);
        view.findViewById(R.id.qredit_back).setOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.save_button).setOnClickListener(v -> {
            File file = new File(Utils.getDirectory(getContext(), Utils.Directory), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                recolor().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.d("ContentValues", "Edit_QrCode save: " + e.getMessage());
            }
            getActivity().onBackPressed();
        });
        return view;
    }

    // One swatch per colour; the chosen one carries a tick.
    private void addSwatches(LinearLayout row, int[] colors, boolean isDark) {
        // 48dp converted to pixels sets both sides of a swatch. The gap after each swatch is a
        // quarter of that.
        int size = (int) Utils.dpTopixel(48, getResources());
        for (int color : colors) {
            TextView swatch = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            swatch.setLayoutParams(params);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setStroke(2, Color.GRAY);
            swatch.setBackground(background);
            swatch.setGravity(Gravity.CENTER);
            // The tick colour contrasts with its palette: white on the dark swatches, black on the
            // light ones.
            swatch.setTextColor(isDark ? Color.WHITE : Color.BLACK);
            swatch.setOnClickListener(v -> {
                if (isDark) {
                    dark = color;
                } else {
                    light = color;
                }
                // Clears the tick only from the swatches in this row, then marks the tapped one,
                // so each row always shows a single tick.
                for (int i = 0; i < row.getChildCount(); i++) {
                    ((TextView) row.getChildAt(i)).setText("");
                }
                swatch.setText("\u2713");
                // The preview is rebuilt from original with the updated pair.
                imageViewMain.setImageBitmap(recolor());
            });
            row.addView(swatch);
        }
        ((TextView) row.getChildAt(0)).setText("\u2713");
    }

    // Maps each pixel's brightness onto the dark..light range, so edge shades stay smooth.
    private Bitmap recolor() {
        // Reads every pixel into one array of w*h ints. For example, a 1500 by 1500 code fills
        // 2,250,000 entries.
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The channel sum divided by 765 (3 x 255) gives the blend ratio. Black gives 0 and
            // becomes dark, white gives 1 and becomes light, and grey 128,128,128 gives about 0.5,
            // an even mix. Source alpha is ignored, so since both palette colours are opaque the
            // result is opaque.
            pixels[i] = ColorUtils.blendARGB(dark, light, (Color.red(p) + Color.green(p) + Color.blue(p)) / 765f);
        }
        // Returns a new ARGB_8888 bitmap on each call and leaves original as it was.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
