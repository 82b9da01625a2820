/*
 * Shows one scanned food product: the Product passed in the fragment arguments under "product" is
 * bound to a layout of text views, cards and sections, and any section whose data is absent is
 * hidden. onCreateView runs three steps in a fixed order: Initialization binds the views, reads
 * the product and creates the preference wrapper; DefaultTask fills the views; ClickEvent attaches
 * the listeners. The order matters because the later two steps read the fields the first one sets.
 * The listeners copy, share or web-search the barcode text in the code field, or record a
 * satisfaction tap using preference flags that outlive this fragment instance. onDestroy keeps a
 * stored count of closed result screens and may show a rating dialog when that count is odd.
 */
package com.rennerel.qrapp.Fragments;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.ModelClass.Product;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.StrategyRating;
import com.rennerel.qrapp.Util.Utils;

public class Food_Api extends Fragment {
    private Product product;
    private String TAG = "barcode_tag";
    private ImageView barcode_image_default,nutriscoreIV;
    private TextView food_name,ingredients,allergent,nutritionlevelfat,calories,nutritionlevelsugar
            ,nutritionlevelsalt,totalfat,Saturatedfat,Polyunsaturatedfat,Transfat,
            Monounsaturatedfat,totalcarb,Netcarbs,SugarAlcohols,DiabeticCarbs,Sugar,brandname,protein,Cholesterol,Sodium,VitaminA,VitaminB1,
     VitaminB2,VitaminB3,VitaminB6,VitaminC,VitaminD,VitaminE,VitaminK,Calcium,Iron,Potassium,Zinc,Copper,Caffeine,Folate,Manganese;
    private CardView Dotsalt,Dotsugar,Dotfat;
    /**
     * Holds the product id after DefaultTask. Copy, share and every search listener read this
     * field's current text rather than the product, so any text the user types here is what they
     * send.
     */
    private EditText code;
    private ConstraintLayout ingredientLayout,allergentsLayout,productlinklayout,constraintLayout4,nutritionlLayout,nutriscorelayout;
    private View divider1;
    private ConstraintLayout google,yahoo,amazon,safari,ebay,walmart;
    /**
     * Starts empty, so setNutritionGradesImage matches no grade unless DefaultTask has first
     * copied the product's grade in.
     */
    private String nutritionGrade="";
    private ImageView amazonimage,food_data_button,angry_img,average_img,smile_img;
    private ImageButton copyButton,shareButton;
    /**
     * Taken from the container in onCreateView. It is used for resources, system services,
     * preferences and analytics, and the back button casts it to Dashboard.
     */
    private Context context;
    private ConstraintLayout satisfylayout;

    
    /**
     * Created in Initialization. onDestroy and the satisfaction listeners both depend on it, so
     * they need onCreateView to have run first.
     */
    private CustomSharedPreference Pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a non-null container, since the context is read from it before anything else is
        // bound.
        context = container.getContext();
        View view = inflater.inflate(R.layout.fragment_food__api, container, false);
        // Initialization must come first: DefaultTask and ClickEvent read the product, the views
        // and Pref that it assigns.
        Initialization(view);
        DefaultTask();
        ClickEvent();
        Utils.analytics(context, "Food_view");
        return view;
    }

    @Override
    public void onDestroy() {
        // The stored count of finished result screens is shared through preferences, so it carries
        // across every instance of this fragment.
        int product_resultCountInt = Pref.getintkeyvalue("resultDoneCount");
        // A dialog is considered only when the count is odd, the rating strategy flag is on, and
        // "TAG1" is not yet set. For example, a stored 0 shows nothing and becomes 1, and the next
        // close at 1 may show the dialog.
        if (product_resultCountInt%2==1 && Pref.getBooleankeyvalue(StrategyRating.STRATEGY1_RATING2.getIsActivePref()) && !Pref.getBooleankeyvalue("TAG1")){
            try {
                // Passes the same "TAG1" key that the condition above checks. Any exception from
                // the dialog is ignored so that destruction still completes.
                Utils.customRatingDialogStyle22(context, "TAG1");
            } catch (Exception ignored) {
            }
        }
        // The count rises on every destroy, whether or not a dialog appeared, so the parity flips
        // on each close.
        Pref.setintkeyvalue("resultDoneCount", (product_resultCountInt + 1));
        super.onDestroy();
    }

    private void ClickEvent(){
        // Tapping the back image hands navigation to the host activity, which must be a Dashboard
        // or the cast fails.
        food_data_button.setOnClickListener(v -> {
            Utils.analytics(context, "Food_back");
            ((Dashboard)context).onBackPressed();
        });

        copyButton.setOnClickListener(v -> {
            Utils.analytics(context, "Food_Copy");
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has a null label; only the code field's current text is copied.
            ClipData clipData = ClipData.newPlainText(null,code.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context,"Copied to clipboard",Toast.LENGTH_SHORT).show();
        });

        shareButton.setOnClickListener(v -> {
            Utils.analytics(context, "Food_Share");
            try{
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, code.getText().toString());
                sendIntent.setType("text/plain");

                // The chooser is built with a null title and lets the user pick any app that
                // accepts plain text. Failures such as a missing handler are ignored.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
            catch (Exception e)
            {

            }
        });

        google.setOnClickListener(v -> {
            Utils.analytics(context, "Food_open_google");
            // A null text becomes an empty string, so the search runs with an empty query instead
            // of failing.
            String info = code.getText()!=null? code.getText().toString():"";
            try
            {
                // ACTION_WEB_SEARCH leaves the search provider to whichever app handles it, with
                // the text passed as SearchManager.QUERY.
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, info);
                startActivity(intent);
            }
            catch (Exception e)
            {

            }

        });

        yahoo.setOnClickListener(v ->{
            Utils.analytics(context, "Food_open_yahoo");
            String info = code.getText()!=null? code.getText().toString():"";
            try
            {
                // Uri.encode escapes the text before it goes into the query parameter; for example
                // "12 34" becomes "12%2034".
                String url = "http://search.yahoo.com/search?p="+Uri.encode(info);
                Intent iSearch = new Intent(Intent.ACTION_VIEW);
                iSearch.setData(Uri.parse(url));
                startActivity(iSearch);
            }
            catch (Exception e)
            {

            }
        });

        amazon.setOnClickListener(v -> {
            Utils.analytics(context, "Food_open_amazon");
            String info = code.getText()!=null? code.getText().toString():"";
            try
            {
                // Same ACTION_VIEW pattern as the listener above: the encoded text goes into the k
                // parameter of a shopping search URL.
                String url = "https://www.amazon.in/s?k="+Uri.encode(info);
                Intent iSearch = new Intent(Intent.ACTION_VIEW);
                iSearch.setData(Uri.parse(url));
                startActivity(iSearch);
            }
            catch (Exception e)
            {

            }
        });

        ebay.setOnClickListener(v -> {
            Utils.analytics(context, "Food_open_ebay");
            String info = code.getText()!=null? code.getText().toString():"";
            try
            {
                // Here the encoded text is placed as a path segment rather than as a query
                // parameter.
                String url = "https://www.ebay.com/sch/"+Uri.encode(info);
                Intent iSearch = new Intent(Intent.ACTION_VIEW);
                iSearch.setData(Uri.parse(url));
                startActivity(iSearch);
            }
            catch (Exception e)
            {

            }
        });

        walmart.setOnClickListener(v -> {
            Utils.analytics(context, "Food_open_walmart");
            try
            {
                // Unlike the other search listeners, this one also checks that the code field
                // itself is non-null, and it reads the text inside the try block.
                String info = code!=null && code.getText()!=null? code.getText().toString():"";
                String url = "https://www.walmart.com/search?q="+Uri.encode(info);
                Intent iSearch = new Intent(Intent.ACTION_VIEW);
                iSearch.setData(Uri.parse(url));
                startActivity(iSearch);
            }
            catch (Exception e)
            {

            }
        });

        safari.setOnClickListener(v ->{
            Utils.analytics(context, "Food_open_safari");
            String info = code.getText()!=null? code.getText().toString():"";
            try
            {
                // Opens a web search URL through ACTION_VIEW, so the device's default handler for
                // that link decides which app shows it.
                String url = "http://www.google.com/search?q="+Uri.encode(info);
                Intent iSearch = new Intent(Intent.ACTION_VIEW);
                iSearch.setData(Uri.parse(url));
                startActivity(iSearch);
            }
            catch (Exception e){

            }
        });
        // Swaps in the highlighted face and scales it up to 1.2 with an overshoot over 400 ms. The
        // follow-up action runs only when the animation ends.
        angry_img.setOnClickListener(v -> {
            Utils.analytics(context, "Food_Satisfaction_1");
            angry_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_yellow_angry));
            angry_img.animate()
                    .setDuration(400)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(() -> {
                        satisfylayout.setVisibility(View.GONE);
                        // "foodback_sad" toggles on each angry tap. The first tap sets it, and the
                        // next one, in any later instance, clears it and opens feedback mail, so
                        // mail opens on every second angry tap.
                        if (Pref.getBooleankeyvalue("foodback_sad")) {
                            Pref.setBooleankeyvalue("foodback_sad", false);
                            feedbackMethod();
                        } else {
                            Pref.setBooleankeyvalue("foodback_sad", true);
                        }
                    });
        });

        // The average face only animates and hides the satisfaction row; it stores nothing.
        average_img.setOnClickListener(v -> {
            Utils.analytics(context, "Food_Satisfaction_2");
            average_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_yellow_avarage));
            average_img.animate()
                    .setDuration(400)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(() -> satisfylayout.setVisibility(View.GONE));
        });

        smile_img.setOnClickListener(v -> {
            Utils.analytics(context, "Food_Satisfaction_3");
            smile_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_yellow_smile));
            smile_img.animate()
                    .setDuration(400)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(() -> {
                        satisfylayout.setVisibility(View.GONE);
                        // The first smile tap only sets "foodback_happy". Later smile taps show
                        // the in-app rating when the fourth rating strategy is active, and nothing
                        // shown here clears the flag again.
                        if (Pref.getBooleankeyvalue("foodback_happy")) {
                            if(Pref.getBooleankeyvalue(StrategyRating.STRATEGY1_RATING4.getIsActivePref()))
                            {
                                Utils.inAppRatingDialog(getActivity());
                            }
                        }
                        else {
                            Pref.setBooleankeyvalue("foodback_happy",true);
                        }
                    });
        });
    }

    /**
     * Builds a feedback mail prefilled with device and app details, reached from the angry-face
     * path.
     */
    private void feedbackMethod() {
        try {
            String model = android.os.Build.MODEL;
            PackageManager manager = context.getPackageManager ();
            // getPackageInfo can throw NameNotFoundException; like every other failure in this
            // method, it is only logged under "plogd".
            PackageInfo info = manager.getPackageInfo (context.getPackageName (), 0);
            String app_version = info.versionName;
            String android_version = android.os.Build.VERSION.RELEASE;
            String Subject = "Feedback";
            // The six leading newlines leave blank space above the details for the user's own
            // text. A null product throws here and goes to the log.
            String message = "\n\n\n\n\n\n" + "Barcode Number: "+product.getId() + "\nProduct: QR" +
                    "\nModel: " + model + "\nAndroid version: " + android_version + "\nApp Version:  " + app_version +"\n\n\nSent from my Android Phone";
            Intent it = new Intent (Intent.ACTION_SEND);
            String[] to_ID = {"feedback@mail.example"};
            it.putExtra (Intent.EXTRA_SUBJECT, Subject);
            it.putExtra (Intent.EXTRA_TEXT, message);
            it.putExtra (Intent.EXTRA_EMAIL, to_ID);
            it.setType ("text/html");
            // Limits the intent to a single mail app package, so the chooser offers only that app.
            it.setPackage ("com.google.android.gm");
            startActivity (Intent.createChooser (it, "Send Mail"));

        } catch (Exception ex) {
            Log.d("plogd", "feedbackMethod: "+ex.getMessage());

        }
    }

    private void DefaultTask(){
        // One try block covers the whole binding. The first exception, such as a null product when
        // no arguments were given, silently stops every later view from being filled.
        try {
            //Image
            if(product.getImage_url() != null){
                Glide
                        .with(context)
                        .load(product.getImage_url())
                        .into(barcode_image_default);
            }
            else {
                // With no image, the divider is hidden too; the header block is hidden further
                // down only if the brand is also missing.
                barcode_image_default.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }

            //Food name
            if(product.getProduct_name() != null){
                food_name.setText(product.getProduct_name());
            }else{
                food_name.setVisibility(View.GONE);
            }

            //Brand name
            boolean brandVisibility = false;

            if(product.getBrands() != null) {
                brandVisibility = true;
                brandname.setText(product.getBrands());
            }else{
                brandname.setVisibility(View.GONE);
            }

            // The divider depends on the brand alone. For example, with an image and no brand, the
            // image shows but the divider is hidden.
            if(!brandVisibility){
                divider1.setVisibility(View.GONE);
            }

            // When both image and brand are missing, the whole header block is hidden.
            if(!brandVisibility && product.getImage_url()==null)
            {
                constraintLayout4.setVisibility(View.GONE);
            }


            //Ingredients
            if(product.getIngredients_text()!=null && !product.getIngredients_text().trim().equals("")) {
                ingredients.setText(product.getIngredients_text());
            }else {
                ingredientLayout.setVisibility(View.GONE);
            }

            //Allergens
            if(product.getAllergens()!=null && !product.getAllergens().trim().equals("")){
                allergent.setText(product.getAllergens());
            }else {
                allergentsLayout.setVisibility(View.GONE);
            }

            //Nutrient Levels
            if(product.getNutrient_levels() != null)
            {
                // Only the exact lowercase "high" turns a dot red. Any other level, or null,
                // leaves the dot at its layout color.
                if (product.getNutrient_levels().getFat() != null && product.getNutrient_levels().getFat().equals("high")){
                    Dotfat.setCardBackgroundColor(getResources().getColor(R.color.reddot));
                }
                if (product.getNutrient_levels().getSalt() != null && product.getNutrient_levels().getSalt().equals("high")){
                    Dotsalt.setCardBackgroundColor(getResources().getColor(R.color.reddot));
                }
                if (product.getNutrient_levels().getSugars() != null && product.getNutrient_levels().getSugars().equals("high")){
                    Dotsugar.setCardBackgroundColor(getResources().getColor(R.color.reddot));
                }
            }

            // Starts true; only the sugar check below can clear it.
            boolean nutritionLayoutVisibility = true;

            //Nutritionl
            if(product.getNutriments()!=null) {
                if(product.getNutriments().getFat()!=null && product.getNutrient_levels() != null){
                    // Each level line joins the grams from nutriments with the level word from
                    // nutrient_levels, so it is written only when nutrient_levels is present.
                    nutritionlevelfat.setText(Utils.twoDec(product.getNutriments().getFat()) +" g Fat in "+product.getNutrient_levels().getFat() + " quantity");
                }

                if(product.getNutriments().getSalt()!=null && product.getNutrient_levels() != null){
                    nutritionlevelsalt.setText(Utils.twoDec(product.getNutriments().getSalt()) +" g Salt in "+product.getNutrient_levels().getSalt() + " quantity");
                }

                // The nutrition level section is hidden when no sugar value or no levels are present
                if(product.getNutriments().getSugars()!=null && product.getNutrient_levels() != null){
                    nutritionlevelsugar.setText(Utils.twoDec(product.getNutriments().getSugars()) +" g Sugar in "+product.getNutrient_levels().getSugars() + " quantity");
                }else{
                    nutritionLayoutVisibility = false;
                }

                // Fat and salt values do not keep this section visible. Only a missing sugar value
                // or missing levels hide it.
                if(!nutritionLayoutVisibility){
                    nutritionlLayout.setVisibility(View.GONE);
                }


                //Calories
                if(product.getNutriments().getEnergy_kcal() != null){
                    calories.setText(Utils.twoDec(product.getNutriments().getEnergy_kcal())+" kcal");
                }


                //Fat
                if(product.getNutriments().getFat() != null){
                    totalfat.setText(Utils.twoDec(product.getNutriments().getFat())+"g");
                }

                if(product.getNutriments().getSaturated_fat() != null){
                    Saturatedfat.setText(Utils.twoDec(product.getNutriments().getSaturated_fat())+"g");
                }

                if(product.getNutriments().getPolyunsaturated_fat() != null){
                    Polyunsaturatedfat.setText(Utils.twoDec(product.getNutriments().getPolyunsaturated_fat())+"g");
                }

                if(product.getNutriments().getTrans_fat() != null){
                    Transfat.setText(Utils.twoDec(product.getNutriments().getTrans_fat())+"g");
                }

                if(product.getNutriments().getMonounsaturated_fat() != null){
                    Monounsaturatedfat.setText(Utils.twoDec(product.getNutriments().getMonounsaturated_fat())+"g");
                }



                //Carbohydrates
                if(product.getNutriments().getCarbohydrates() != null){
                    totalcarb.setText(Utils.twoDec(product.getNutriments().getCarbohydrates())+"g");
                }

                // The strings from Utils.twoDec are parsed back into doubles, so that output must
                // be numeric. A NumberFormatException would jump to the outer catch and skip
                // everything after it.
                if(product.getNutriments().getCarbohydrates() != null && product.getNutriments().getFiber() != null)
                {
                    // The plain difference is shown whatever its sign. For example, parsed values
                    // of 12.5 and 2.0 give "10.5g".
                    Double netCarbs = Double.parseDouble(Utils.twoDec(product.getNutriments().getCarbohydrates())) - Double.parseDouble(Utils.twoDec(product.getNutriments().getFiber()));
                    Netcarbs.setText(netCarbs +"g");
                }

                // Missing values count as zero in the diabetic formula below, so a product without
                // fiber or sugar still gets a result.
                Double carbs = 0.0, fiber = 0.0, sugar = 0.0;

                if(product.getNutriments().getCarbohydrates() != null)
                    carbs = Double.parseDouble(Utils.twoDec(product.getNutriments().getCarbohydrates()));

                if(product.getNutriments().getFiber() != null)
                    fiber = Double.parseDouble(Utils.twoDec(product.getNutriments().getFiber()));

                if(product.getNutriments().getSugars() != null)
                    sugar = Double.parseDouble(Utils.twoDec(product.getNutriments().getSugars()));

                // Subtracts fiber and half the sugar. For example, 30 carbs, 4 fiber and 10 sugar
                // give 30 - 4 - 5 = 21.0, shown as "21.0g".
                Double diabeticCarbs = carbs - fiber - (sugar / 2);

                // A zero or negative result leaves the label unchanged instead of showing the
                // value.
                if(diabeticCarbs > 0){
                    DiabeticCarbs.setText(diabeticCarbs+"g");
                }

                // Always written, unlike the values above, so a missing sugar value shows as
                // "0.0g".
                Sugar.setText(sugar+"g");

                // Sugar alcohols are never read from the product; the label is always set to "--".
                SugarAlcohols.setText("--");

                //Proteins
                if(product.getNutriments().getProteins() != null){
                    protein.setText(Utils.twoDec(product.getNutriments().getProteins())+"g");
                }



                ///Cholesterol
                if(product.getNutriments().getCholesterol() != null){
                    Cholesterol.setText(Utils.twoDec(product.getNutriments().getCholesterol())+"mg");
                }

                //Sodium
                if(product.getNutriments().getSodium() != null){
                    Sodium.setText(Utils.twoDec(product.getNutriments().getSodium())+"mg");
                }

                //Vitamin
                if(product.getNutriments().getVitamin_a() != null){
                    VitaminA.setText(Utils.twoDec(product.getNutriments().getVitamin_a())+"%");
                }
                if(product.getNutriments().getVitamin_b1() != null){
                    VitaminB1.setText(Utils.twoDec(product.getNutriments().getVitamin_b1())+"%");
                }
                if(product.getNutriments().getVitamin_b2() != null){
                    VitaminB2.setText(Utils.twoDec(product.getNutriments().getVitamin_b2())+"%");
                }
                if(product.getNutriments().getVitamin_b3() != null){
                    VitaminB3.setText(Utils.twoDec(product.getNutriments().getVitamin_b3())+"%");
                }
                if(product.getNutriments().getVitamin_b6() != null){
                    VitaminB6.setText(Utils.twoDec(product.getNutriments().getVitamin_b6())+"%");
                }
                if(product.getNutriments().getVitamin_c() != null){
                    VitaminC.setText(Utils.twoDec(product.getNutriments().getVitamin_c())+"%");
                }
                if(product.getNutriments().getVitamin_d() != null){
                    VitaminD.setText(Utils.twoDec(product.getNutriments().getVitamin_d())+"%");
                }
                if(product.getNutriments().getVitamin_e() != null){
                    VitaminE.setText(Utils.twoDec(product.getNutriments().getVitamin_e())+"%");
                }
                if(product.getNutriments().getVitamin_k() != null){
                    VitaminK.setText(Utils.twoDec(product.getNutriments().getVitamin_k())+"%");
                }

                //Mineral
                if(product.getNutriments().getCalcium() != null){
                    Calcium.setText(Utils.twoDec(product.getNutriments().getCalcium())+"%");
                }
                if(product.getNutriments().getIron() != null){
                    Iron.setText(Utils.twoDec(product.getNutriments().getIron())+"%");
                }
                if(product.getNutriments().getPotassium() != null){
                    Potassium.setText(Utils.twoDec(product.getNutriments().getPotassium())+"mg");
                }
                if(product.getNutriments().getZinc() != null){
                    Zinc.setText(Utils.twoDec(product.getNutriments().getZinc())+"mg");
                }
                if(product.getNutriments().getCopper() != null){
                    Copper.setText(Utils.twoDec(product.getNutriments().getCopper())+"mg");
                }
                if(product.getNutriments().getCaffeine() != null){
                    Caffeine.setText(Utils.twoDec(product.getNutriments().getCaffeine())+"mg");
                }
                if(product.getNutriments().getFolate() != null){
                    Folate.setText(Utils.twoDec(product.getNutriments().getFolate())+"mcg");
                }
                if(product.getNutriments().getManganese() != null){
                    Manganese.setText(Utils.twoDec(product.getNutriments().getManganese())+"mg");
                }
            }

            // The grade is stored in the field first, because setNutritionGradesImage reads the
            // field rather than taking a parameter.
            if(product.getNutrition_grades()!=null) {
                nutritionGrade = product.getNutrition_grades();
                setNutritionGradesImage();
            }else {
                nutriscorelayout.setVisibility(View.GONE);
            }

            //Bottom section
            code.setText(product.getId());

            // Chooses the light or dark icon for the shopping card from the current theme mode.
            if(Utils.detectDarkMode(getResources())){
                amazonimage.setImageDrawable(getResources().getDrawable(R.drawable.amaozn_dark_mode));
            }else {
                amazonimage.setImageDrawable(getResources().getDrawable(R.drawable.amaozn_ic));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks dark mode first, then matches the grade against "a" to "d" only. Any other value,
     * including uppercase letters, leaves the image at its layout default.
     */
    private void setNutritionGradesImage() {
        if (Utils.detectDarkMode(getResources())) {
            if(nutritionGrade.equals("a")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_a_dark_mode));
            }else if (nutritionGrade.equals("b")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_b_dark_mode));
            }else if (nutritionGrade.equals("c")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_c_dark_mode));
            }else if (nutritionGrade.equals("d")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_d_dark_mode));
            }
        } else {
            if(nutritionGrade.equals("a")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_a));
            }else if (nutritionGrade.equals("b")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_b));
            }else if (nutritionGrade.equals("c")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_c));
            }else if (nutritionGrade.equals("d")){
                nutriscoreIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_nutri_score_d));
            }
        }
    }

    private void Initialization(View view){
        // Without arguments, product stays null and DefaultTask's catch ends up hiding nothing and
        // filling nothing.
        Bundle b = getArguments();

        if (b!=null){
            // The product must have been put in as a Serializable under the "product" key, or the
            // cast fails.
            product = (Product) b.getSerializable("product");
        }

        barcode_image_default = view.findViewById(R.id.barcode_image_default);
        food_name = view.findViewById(R.id.food_name);
        productlinklayout = view.findViewById(R.id.productlinklayout);
        ingredients = view.findViewById(R.id.ingredients);
        allergent = view.findViewById(R.id.allergent);

        Dotsalt = view.findViewById(R.id.nutritionlDotsalt);
        Dotfat = view.findViewById(R.id.nutritionlDotfat);
        Dotsugar = view.findViewById(R.id.nutritionlDotsugar);

        nutritionlevelfat = view.findViewById(R.id.nutritionlevelfat);
        nutritionlevelsugar = view.findViewById(R.id.nutritionlevelsugar);
        nutritionlevelsalt = view.findViewById(R.id.nutritionlevelsalt);

        //fat
        totalfat = view.findViewById(R.id.totalfat);
        Saturatedfat = view.findViewById(R.id.Saturatedfat);
        Polyunsaturatedfat = view.findViewById(R.id.Polyunsaturatedfat);
        Transfat = view.findViewById(R.id.Transfat);
        Monounsaturatedfat = view.findViewById(R.id.Monounsaturatedfat);

        //carb
        totalcarb = view.findViewById(R.id.totalcarb);
        Netcarbs = view.findViewById(R.id.Netcarbs);
        DiabeticCarbs = view.findViewById(R.id.DiabeticCarbs);
        Sugar = view.findViewById(R.id.Sugar);
        SugarAlcohols = view.findViewById(R.id.SugarAlcohols);

        brandname = view.findViewById(R.id.brandname);
        calories = view.findViewById(R.id.calories);
        protein = view.findViewById(R.id.protein);

        //Cholesterol
        Cholesterol = view.findViewById(R.id.Cholesterol);

        //Sodium
        Sodium = view.findViewById(R.id.Sodium);

        //Vitamin
        VitaminA = view.findViewById(R.id.VitaminA);
        VitaminB1 = view.findViewById(R.id.VitaminB1);
        VitaminB2 = view.findViewById(R.id.VitaminB2);
        VitaminB3 = view.findViewById(R.id.VitaminB3);
        VitaminB6 = view.findViewById(R.id.VitaminB6);
        VitaminC = view.findViewById(R.id.VitaminC);
        VitaminD = view.findViewById(R.id.VitaminD);
        VitaminE = view.findViewById(R.id.VitaminE);
        VitaminK = view.findViewById(R.id.VitaminK);

        //Mineral
        Calcium = view.findViewById(R.id.Calcium);
        Iron = view.findViewById(R.id.Iron);
        Potassium = view.findViewById(R.id.Potassium);
        Zinc = view.findViewById(R.id.Zinc);
        Copper = view.findViewById(R.id.Copper);
        Caffeine = view.findViewById(R.id.Caffeine);
        Folate = view.findViewById(R.id.Folate);
        Manganese = view.findViewById(R.id.Manganese);


        nutriscoreIV = view.findViewById(R.id.nutriscoreIV);
        // Relies on context already being set by onCreateView, which happens before this method is
        // called.
        Pref = new CustomSharedPreference(context);

        ingredientLayout = view.findViewById(R.id.ingredientLayout);
        allergentsLayout = view.findViewById(R.id.allergentsLayout);

        divider1 = view.findViewById(R.id.divider1);

        code = view.findViewById(R.id.code);

        nutritionlLayout = view.findViewById(R.id.nutritionlLayout);

        copyButton = view.findViewById(R.id.copyButton);
        shareButton = view.findViewById(R.id.shareButton);
        amazonimage = view.findViewById(R.id.amazonimage);
        constraintLayout4 = view.findViewById(R.id.constraintLayout4);

        google = view.findViewById(R.id.google);
        yahoo = view.findViewById(R.id.yahoo);
        amazon = view.findViewById(R.id.amazon);
        ebay = view.findViewById(R.id.ebay);
        walmart = view.findViewById(R.id.walmart);
        safari = view.findViewById(R.id.safari);

        // The back image used by ClickEvent to return to the host activity.
        food_data_button = view.findViewById(R.id.food_data_button);

        // The row of three faces; each face listener hides it once its animation ends.
        satisfylayout = view.findViewById(R.id.satisfylayout);
        angry_img = view.findViewById(R.id.angry_img);
        average_img = view.findViewById(R.id.average_img);
        smile_img = view.findViewById(R.id.smile_img);

        // Hidden by DefaultTask when the product has no nutrition grade.
        nutriscorelayout = view.findViewById(R.id.nutriscorelayout);
    }
}
