/*
 * Displays a scanned code's value and a regenerated image of it, with copy, share and web-search
 * actions. onCreateView sets context, then runs initialization, defaultTask and clickEvent in that
 * order, because the later two use the views and preference store that initialization looks up.
 * defaultTask reads "type" and "rawvalue" from the fragment arguments and stores them in fields
 * that the click handlers read later. Each handler uses whichever text field matches the type, so
 * any edits the user makes are what get copied, shared or searched. onDestroy keeps a running
 * count of results in preferences and may show a rating dialog.
 */
package com.rennerel.qrapp.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.StrategyRating;
import com.rennerel.qrapp.Util.Utils;

import java.util.Objects;

public class Default_Page extends Fragment {
    //Creating variables
    private Context context;
    private EditText code , string;
    private ImageButton copyButton,shareButton;
    private View view;
    private ConstraintLayout constraintLayout1,constraintLayout2,constraintLayout3,google ,yahoo,amazon,ebay, walmart, safari;
    private ImageView back_button,barcode_image,barcode_image2,amazonimage;
    /**
     * Stays empty when the fragment has no arguments; used as the search text only when the
     * visible field's text is null.
     */
    private String rawValue = "";
    /**
     * "1D" selects the linear-barcode layout; anything else selects the QR layout. If arguments
     * exist but have no "type", this becomes "" rather than keeping "2D".
     */
    private String type = "2D";
    private CustomSharedPreference Pref;
    /**
     * Holds the image shown: the cropped QR bitmap for "2D", otherwise the uncropped bitmap.
     */
    private Bitmap bitmapFinal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = container.getContext();
        // attachToRoot is false, so the fragment manager adds the returned view to the container.
        view = inflater.inflate(R.layout.fragment_default__page, container, false);
        initialization(view);
        defaultTask();
        clickEvent();
        Utils.analytics(context,"text_view");
        return view;
    }

    @Override
    public void onDestroy() {
        // The count is read before it is incremented, so the check sees results before this one.
        // If the stored count starts at 0, the first destroy sees 0 and skips the dialog, the
        // second sees 1 and may show it, and so on.
        int count= Pref.getintkeyvalue("resultDoneCount");
        // Offer the rating dialog on every other result, once
        if(count%2==1){
            boolean ratingIsActive = Pref.getBooleankeyvalue(StrategyRating.STRATEGY1_RATING2.getIsActivePref());
            boolean isPopupShowed = Pref.getBooleankeyvalue("TAG1");
            if(ratingIsActive && !isPopupShowed) {
                // Any exception from showing the dialog is swallowed so that teardown still
                // reaches the count update and super.onDestroy.
                try {
                    Utils.customRatingDialogStyle22(context, "TAG1");
                }catch (Exception ignore){
                }
            }
        }
        Pref.setintkeyvalue("resultDoneCount",count + 1);
        super.onDestroy();
    }

    private void clickEvent() {
         // The cast requires the host activity to be a Dashboard.
         back_button.setOnClickListener(view1 -> {
             Utils.analytics(context,"text_back");
             ((Dashboard)context).onBackPressed();
         });
         copyButton.setOnClickListener(view -> {
            Utils.analytics(context,"text_Copy");
             ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
             // The label is null, so only the text itself goes to the clipboard.
             ClipData clip = ClipData.newPlainText(null, (Objects.equals(type, "1D") ? code : string).getText().toString());
             clipboard.setPrimaryClip(clip);
             Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        });
         shareButton.setOnClickListener(view -> {
            Utils.analytics(context,"text_Share");
            // Wrapping the send intent in a chooser makes the system ask which app to share with
            // each time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! I just discovered this Barcode " + (Objects.equals(type, "1D") ? code : string).getText().toString() + " using this amazing app. Check it out now! https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        });
         google.setOnClickListener(view -> {
             Utils.analytics(context,"text_open_google");
             String textToSearch;
             if (Objects.equals(type, "1D")){
                 textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
             }
             else {
                 textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
             }
             try {
                 // The text is appended URL-encoded. Any failure to start the activity is ignored,
                 // so the tap silently does nothing.
                 String url = "http://www.google.com/search?q=" + Uri.encode(textToSearch);
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(url));
                 startActivity(intent);
             }catch (Exception ignore){}
         });
        yahoo.setOnClickListener(view -> {
            Utils.analytics(context,"text_open_yahoo");
            String textToSearch;
            if (Objects.equals(type, "1D")){
                textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
            }
            else {
                textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
            }
            try {
                // The yahoo, amazon, ebay, walmart and safari handlers repeat the google handler's
                // text choice and null fallback, changing only the analytics event and the URL.
                String url = "http://search.yahoo.com/search?p=" + Uri.encode(textToSearch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception ignore){}
        });
        amazon.setOnClickListener(view -> {
            Utils.analytics(context,"text_open_amazon");
            String textToSearch;
            if (Objects.equals(type, "1D")){
                textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
            }
            else {
                textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
            }
            try {
                String url = "https://www.amazon.in/s?k=" + Uri.encode(textToSearch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception ignore){}
        });
        ebay.setOnClickListener(view -> {
            Utils.analytics(context,"text_open_ebay");
            String textToSearch;
            if (Objects.equals(type, "1D")){
                textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
            }
            else {
                textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
            }
            try {
                // Here the encoded text is appended as a path segment, not as a query parameter.
                String url = "https://www.ebay.com/sch/" + Uri.encode(textToSearch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception ignore){}
        });
        walmart.setOnClickListener(view -> {
            Utils.analytics(context,"text_open_walmart");
            String textToSearch;
            if (Objects.equals(type, "1D")){
                textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
            }
            else {
                textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
            }
            try {
                String url = "https://www.walmart.com/search?q=" + Uri.encode(textToSearch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception ignore){}
        });
        safari.setOnClickListener(view -> {
            Utils.analytics(context,"text_open_safari");
            String textToSearch;
            if (Objects.equals(type, "1D")){
                textToSearch = (code.getText() != null) ? code.getText().toString() : rawValue;
            }
            else {
                textToSearch = (string.getText() != null) ? string.getText().toString() : rawValue;
            }
            try {
                // This handler builds the same Google search URL as the google button.
                String url = "http://www.google.com/search?q=" + Uri.encode(textToSearch);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception ignore){}
        });
    }

    private void defaultTask() {
        //Getting bundle extras here
        Bundle bundle = this.getArguments();
        if(bundle!=null) {
            // getString with a default returns "" when the key is absent, while "rawvalue" below
            // has no default and can come back null.
            type = bundle.getString("type", "");
            rawValue = bundle.getString("rawvalue");
        }
        // Only the layout matching the type is shown, and the value is written into that layout's
        // field, which later drives copy, share and search.
        if (Objects.equals(type, "1D")){
            constraintLayout1.setVisibility(View.VISIBLE);
            constraintLayout2.setVisibility(View.GONE);
            code.setText(rawValue);
        }
        else {
            constraintLayout1.setVisibility(View.GONE);
            constraintLayout2.setVisibility(View.VISIBLE);
            string.setText(rawValue);
        }
        //Generating barcode
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix;
            // The check is on the type field, so an empty type falls to QR encoding here.
            if (type.equals("1D")) {
                // The linear code gets a wide 1500x500 matrix, while the QR code below gets a
                // square 1500x1500 one.
                bitMatrix = multiFormatWriter.encode(rawValue, BarcodeFormat.CODE_128, 1500, 500);
            }else {
                bitMatrix = multiFormatWriter.encode(rawValue, BarcodeFormat.QR_CODE, 1500, 1500);
            }

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Any failure from encode or createBitmap lands in the catch below and leaves both
            // image views without a bitmap; the dark-mode logic after it still runs.
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
            //setting image
            if (type.equals("2D")) {
                // The bitmap width is passed for both target sides, which gives a square target.
                // For a 1500x1500 QR code that matches the fixed output size.
                bitmapFinal = cropQuietZone(bitmap,bitmap.getWidth(),bitmap.getWidth());
                barcode_image.setImageBitmap(bitmapFinal);
            }
            else {
                bitmapFinal = bitmap;
                barcode_image2.setImageBitmap(bitmap);
            }
            Log.d("logs", "defaultTask: set image");
        } catch (Exception ignore) {
        }
        //code for checking light or dark mode
        if (Utils.detectDarkMode(getResources())){
            amazonimage.setImageDrawable(getResources().getDrawable(R.drawable.amaozn_dark_mode));
        }
        else{
            amazonimage.setImageDrawable(getResources().getDrawable(R.drawable.amaozn_ic));
        }
    }

    private void initialization(View view) {
        code = view.findViewById(R.id.code);
        string = view.findViewById(R.id.string);
        copyButton = view.findViewById(R.id.copyButton);
        shareButton = view.findViewById(R.id.shareButton);
        constraintLayout1 = view.findViewById(R.id.constraintLayout1);
        constraintLayout2 = view.findViewById(R.id.constraintLayout2);
        constraintLayout3 = view.findViewById(R.id.constraintLayout3);
        back_button = view.findViewById(R.id.food_data_button);
        barcode_image = view.findViewById(R.id.barcode_image_default);
        barcode_image2 = view.findViewById(R.id.barcode_image_default2);
        google = view.findViewById(R.id.google);
        yahoo = view.findViewById(R.id.yahoo);
        amazon = view.findViewById(R.id.amazon);
        ebay = view.findViewById(R.id.ebay);
        walmart = view.findViewById(R.id.walmart);
        safari = view.findViewById(R.id.safari);
        amazonimage = view.findViewById(R.id.amazonimage);
        // Pref is created from context, so context must already be set; onDestroy depends on this
        // instance.
        Pref = new CustomSharedPreference(context);
    }

    /**
     * No mask is applied: the output is always a fresh 1500x1500 ARGB_8888 bitmap, and width and
     * height only size the target rectangle. Returns null on null input.
     */
    public static Bitmap cropQuietZone(Bitmap input, int width, int height) {
        if (input == null)
            return null;

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();

        final int height2 = 1500;
        final int width2 = 1500;
        // Bitmap.createBitmap takes width first, so the output is always 1500 by 1500 whatever the
        // input size.
        final Bitmap output = Bitmap.createBitmap(height2, width2, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        // With CLAMP on both axes, any area drawn outside the source image repeats the source's
        // edge pixels instead of leaving holes.
        paint.setShader(new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Crop the quiet-zone margin and scale the rest to the requested size
        float padding = 60;
        // The source rectangle drops a 60-pixel border on every side. For a 1500x1500 input that
        // leaves 60..1440, which is 1380 pixels wide.
        RectF inputRect = new RectF(padding, padding, inputWidth-padding, inputHeight-padding);
        RectF outputRect = new RectF(0, 0, width, height);
        Matrix m = new Matrix();
        // CENTER scales uniformly so the source rectangle fits inside the target. For 1380 mapped
        // onto 1500, the scale is about 1.087 and the offset is -65.2, so the removed 60-pixel
        // border falls outside the output.
        m.setRectToRect(inputRect, outputRect, Matrix.ScaleToFit.CENTER);
        // The rectangle below is drawn in source coordinates and mapped through the matrix. The
        // shader samples the input by those same coordinates, so the drawn pixels come out cropped
        // and scaled.
        canvas.setMatrix(m);
        // The arguments are left, top, right, bottom. Covering 0..1500 in source space spans the
        // whole output once it is scaled, and any target area beyond 1500 is clipped.
        canvas.drawRect(0,0,height2,width2, paint);
        return output;
    }
}
