/*
 * Sets up the process on start: configures Realm's default database, marks the app as opened in
 * preferences, and starts a Firestore read of a remote tag document whose values are saved as
 * preference flags. apiCall fetches a similar set of flags from a Retrofit endpoint; both paths
 * compare the remote ReviewVersion with the installed versionName, copying the remote values when
 * they differ and writing fixed defaults when they match. Both reads are asynchronous, so the
 * preferences change some time after the call returns. The instance also holds a Barcode and a
 * Bitmap in memory, so one screen can set them and another read them.
 */
package com.rennerel.qrapp.App;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.rennerel.qrapp.JavaClass.Retrofit.RetrofitClient_AppApi;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.StrategyRating;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends Application {
    /**
     * Plain in-memory fields, not persisted; they are lost when the process ends.
     */
    Barcode barcode;
    Bitmap bitmap;
    /**
     * Preference key that onCreate sets to "yes" on every process start.
     */
    public static final String appOpenPref="isAppOpen";
    CustomSharedPreference csp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised before a configuration is built or an instance is opened.
        Realm.init(this);
        // Schema version 0 with writes allowed on the UI thread, so code using the default
        // configuration may write from the main thread.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(0)
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(configuration);
        csp=new CustomSharedPreference(getApplicationContext());
        csp.setkeyvalue(appOpenPref,"yes");
        // Returns at once; the Firestore listener updates preferences later.
        firebaseTags();


    }

    private void firebaseTags(){
        try {
            CustomSharedPreference Pref=new CustomSharedPreference(this);
            // getPackageInfo can throw NameNotFoundException; the outer catch swallows it and then
            // no fetch starts.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Reads a single document; the success lambda gets the document snapshot under the
            // name task.
            FirebaseFirestore.getInstance().collection("UserTags")
                    .document("android_tags")
                    .get()
                    .addOnSuccessListener(task->{
                            Log.i("TAG_test", "firebaseTags: "+task.toString());
                            // Without a non-null ReviewVersion nothing is written, so every flag
                            // keeps its earlier stored value.
                            if (task.contains("ReviewVersion") &&
                                    task.getString("ReviewVersion") != null) {

                                Pref.setkeyvalue("ReviewVersion"
                                        , task.getString("ReviewVersion"));

                                // QRGenerate is stored whatever the version comparison says; the
                                // value must be digits only, so "3" is kept while "3a" or ""
                                // becomes "0".
                                if (task.contains("QRGenerate")) {
                                    String value = task.getString("QRGenerate");
                                    Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                    if(value==null || value.isEmpty() || !value.matches("[0-9]+")){
                                            Pref.setkeyvalue("QRGenerate"
                                                    , "0");
                                    }else {
                                        Pref.setkeyvalue("QRGenerate"
                                                , value);
                                    }


                                }

                                /*
                                 * Only read the remaining tags when the review version differs from the installed version
                                 */
                                if (!task.getString("ReviewVersion").equals(versionName)) {

                                    // Firestore booleans are stored as the strings "1" and "0",
                                    // the same keys apiCall writes as strings.
                                    if (task.contains("OBSubscription")) {
                                        boolean value = (boolean) task.get("OBSubscription");
                                        Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                        if (value) {
                                            Pref.setkeyvalue("OBSubscription"
                                                    , "1");
                                        } else {
                                            Pref.setkeyvalue("OBSubscription"
                                                    , "0");
                                        }
                                    }

                                    if (task.contains("PremiumView")) {
                                        boolean value = (boolean) task.get("PremiumView");
                                        Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                        if (value) {
                                            Pref.setkeyvalue("PremiumView", "1");
                                        } else {
                                            Pref.setkeyvalue("PremiumView", "0");
                                        }
                                    }

                                    if (task.contains("forceupdate")) {
                                        boolean value = (boolean) task.get("forceupdate");
                                        Log.d("plogd_onResponse", "onResponse:forceupdate " + value);
                                        if (value) {
                                            Pref.setkeyvalue("forceupdate", "1");
                                        } else {
                                            Pref.setkeyvalue("forceupdate", "0");
                                        }
                                    }


                                    // strategyManager is a nested map: group -> strategy -> flags
                                    if (task.contains("strategyManager")) {
                                        // obj stays null when the field is null, so the instanceof
                                        // test fails and no strategy flag is written.
                                        Object obj =null;
                                        if(task.get("strategyManager")!=null)
                                            obj=task.get("strategyManager");
                                         if(obj instanceof Map<?, ?>) {
                                            Map<String, ?> firstMap = (Map<String, ?>) obj;
                                            for (Map.Entry<String, ?> firstEntry : firstMap.entrySet()) {
                                                String FirstTag = firstEntry.getKey();
                                                // Each nesting level is read as a map keyed by tag
                                                // name: group, then strategy, then flag name.
                                                Map<String, ?> secondMap = (Map<String, ?>) firstEntry.getValue();
                                                for (Map.Entry<String, ?> secondEntry : secondMap.entrySet()) {
                                                    String SecondTag = secondEntry.getKey();
                                                    Map<String, ?> thirdMap = (Map<String, ?>) secondEntry.getValue();
                                                    for (Map.Entry<String, ?> thirdEntry : thirdMap.entrySet()) {
                                                        String thirdTag = thirdEntry.getKey();
                                                        Object thirdValue = thirdEntry.getValue();
                                                        // Only boolean isActive leaves are stored, under the
                                                        // three keys joined by underscores; for example
                                                        // group "groupA" and strategy "s1" give
                                                        // "groupA_s1_isActive".
                                                        if ("isActive".equals(thirdTag) &&
                                                                thirdValue instanceof Boolean) {
                                                            boolean isActive = (Boolean) thirdValue;
                                                            Pref.setBooleankeyvalue(FirstTag+"_"+SecondTag+"_"+thirdTag, isActive);
                                                            Log.d("plogd_onResponse", "TAG_test: " + FirstTag+"_"+SecondTag+"_"+thirdTag +" "+ isActive);
                                                        }
                                                    }
                                                }
                                            }
                                        }



                                    }


                                } else {
                                    /*
                                     * Same version as the one under review: reset all tags
                                     */
                                    Pref.setkeyvalue("OBSubscription", "0");
                                    // In this branch every flag is turned off, including the nine
                                    // StrategyRating isActive keys, while ReviewVersion and
                                    // QRGenerate keep the values written above.
                                    Pref.setkeyvalue("PremiumView", "0");
                                    Pref.setkeyvalue("forceupdate", "0");
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY1_RATING1.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY1_RATING2.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY1_RATING3.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY1_RATING4.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY1_RATING5.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY2_RATING1.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY2_RATING2.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY2_RATING3.getIsActivePref(), false);
                                    Pref.setBooleankeyvalue(StrategyRating.STRATEGY2_RATING4.getIsActivePref(), false);

                                }
                            }
                    }).addOnFailureListener(error->{
                    });


        }catch (Exception e){
        }
    }

    /**
     * Returns whatever was last set, or null before any set.
     */
    public Barcode getBarcode() {

        return barcode;
    }

    public void setBarcode(Barcode barcode) {

        this.barcode = barcode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Fetches the flags from the Retrofit endpoint instead of Firestore; enqueue returns at once
     * and the work happens in the callbacks.
     */
    public void apiCall() {

        try {
            CustomSharedPreference Pref = new CustomSharedPreference(this);

            RetrofitClient_AppApi.getInstance().getApi().QrApp_android().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        // A response without a body, such as an error status, is only logged.
                        if (response.body() != null) {
                            String json_Data = response.body().toString();
                            // The Gson JsonObject is turned into text and parsed again as
                            // org.json, so the has and getString calls below can be used.
                            JSONObject jsonObject = new JSONObject(json_Data);
                            Log.d("plogd_onResponse", "onResponse: " + jsonObject);

                            // ReviewVersion is saved before the comparison, and the comparison
                            // reads it back from preferences, so a response without the field is
                            // compared against the last stored version.
                            if (jsonObject.has("ReviewVersion")) {
                                String reviewPlay = jsonObject.getString("ReviewVersion");
                                Log.d("plogd_onResponse", "onResponse:ReviewVersion " + reviewPlay);
                                Pref.setkeyvalue("ReviewVersion", reviewPlay);
                            }

                            if (!Pref.getkeyvalue("ReviewVersion").equals(versionName)) {
                                Log.d("plogd_onResponse", "onResponse:forceUpdate true");

                                // String values are stored as received, with no check except for
                                // QRGenerate.
                                if (jsonObject.has("forceupdate")) {
                                    String forceUpdate = jsonObject.getString("forceupdate");
                                    Log.d("plogd_onResponse", "onResponse:forceupdate " + forceUpdate);
                                    Pref.setkeyvalue("forceupdate", forceUpdate);
                                }
                                if (jsonObject.has("customRating")) {
                                    String customRating = jsonObject.getString("customRating");
                                    Log.d("plogd_onResponse", "onResponse:customRating " + customRating);
                                    Pref.setkeyvalue("customRating", customRating);
                                }


                                if (jsonObject.has("Rating")) {

                                    // The Rating array is read by index: 0 gives ratingOnbording,
                                    // 1 ratingFirstScan, 2 ratingSave; fewer than three elements
                                    // throws a JSONException, which the inner catch logs, and the
                                    // keys after it are not written.
                                    JSONArray jsonArray = (JSONArray) jsonObject.get("Rating");
                                    Pref.setkeyvalue("ratingOnbording", jsonArray.get(0).toString());
                                    Pref.setkeyvalue("ratingFirstScan", jsonArray.get(1).toString());
                                    Log.d("plogd_onResponse", "ratingFirstprint: " + jsonArray.get(1).toString());
                                    Pref.setkeyvalue("ratingSave", jsonArray.get(2).toString());
                                }
                                if (jsonObject.has("QRGenerate")) {
                                    String value = jsonObject.getString("QRGenerate");
                                    Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                    // The digits-only rule matches the Firestore path: "5" is
                                    // kept, "five" becomes "0".
                                    if(value.isEmpty() || value==null || !value.matches("[0-9]+")){
                                        Pref.setkeyvalue("QRGenerate", "0");
                                    }else {
                                        Pref.setkeyvalue("QRGenerate", value);
                                    }


                                }
                                if (jsonObject.has("PremiumView")) {
                                    String value = jsonObject.getString("PremiumView");
                                    Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                    Pref.setkeyvalue("PremiumView", value);
                                }
                                if (jsonObject.has("OBSubscription")) {
                                    String value = jsonObject.getString("OBSubscription");
                                    Log.d("plogd_onResponse", "onResponse:ReviewVersion " + value);
                                    Pref.setkeyvalue("OBSubscription", value);
                                }
                            } else {
                                // These defaults differ from the Firestore reset: QRGenerate
                                // becomes "2" and PremiumView "1" here.
                                Pref.setkeyvalue("forceupdate", "0");
                                Pref.setkeyvalue("customRating", "0");
                                Pref.setkeyvalue("ratingOnbording", "0");
                                Pref.setkeyvalue("ratingFirstScan", "0");
                                Pref.setkeyvalue("ratingSave", "0");
                                Pref.setkeyvalue("QRGenerate", "2");
                                Pref.setkeyvalue("PremiumView", "1");
                                Pref.setkeyvalue("OBSubscription", "0");
                            }

                        } else {
                            Log.d("QrApp_Tag", "response data : null : ");
                        }
                    } catch (Exception e) {
                        // Any parse or lookup error ends processing; keys already written stay
                        // written.
                        Log.d("QrApp_Tag", "response data : Exception : " + e.getMessage());
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network or conversion failures are only logged; stored flags are unchanged.
                    Log.d("QrApp_Tag", "response data : onFailure board: " + t.getMessage());
                }
            });

        }catch (Exception e){
            // Errors thrown while building or queueing the call are logged and the fetch is
            // skipped.
            Log.d("QrApp_Tag", "Exception : onFailure board: " + e.getMessage());
        }

    }
}
