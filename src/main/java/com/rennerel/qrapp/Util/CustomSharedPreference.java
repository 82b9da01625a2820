/*
 * Stores and reads typed values by key in one private SharedPreferences file named "mypref".
 * Callers use either generic key-based setters and getters, or fixed-key accessors for profile,
 * unit, workout-level, rating, share and notification values. The constructor opens the file and
 * creates one Editor, kept in a field. Every setter puts a value on that Editor and commits it at
 * once, and every getter reads the file directly with its own fixed default. removepref replaces
 * both fields before removing a key, and a static field exposes the most recently constructed
 * object.
 */
package com.rennerel.qrapp.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class CustomSharedPreference {

    /**
     * Points at whichever object was constructed last; each new construction overwrites it, and it
     * stays null until the constructor has run once.
     */
    public static CustomSharedPreference instance;
    private SharedPreferences sharedPreferences;
    /**
     * A single Editor is shared by every setter; because each setter commits right after its put,
     * no edit stays pending between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Context for shared preference is initialized Get the editable property of shared
     * preference
     *
     * @param context
     */
    public CustomSharedPreference(Context context) {
        // Assigned before the preference fields below are set, so anything reading instance during
        // this constructor would see them still null.
        instance = this;
        sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * To save the string value with key
     *
     * @param keyid : Shared references key
     * @param value : String that you want to set to the key
     */
    public void setkeyvalue(String keyid, String value) {
        editor.putString(keyid, value);
        // commit() writes synchronously on the calling thread; its boolean result is not used here
        // or in any setter below.
        editor.commit();
    }
    public void setintkeyvalue(String keyid, int value) {
        editor.putInt(keyid, value);
        editor.commit();
    }
    public void setArraykeyvalue(String keyid, Set<String> values) {

        editor.putStringSet(keyid, values);
        editor.commit();
    }
    /**
     * Behaves exactly like setArraykeyvalue and setCustomExercisesArraykeyvalue: all three put a
     * string set under the given key, so which one is called changes nothing about what is stored.
     */
    public void setCustomArraykeyvalue(String keyid, Set<String> values)
    {

        editor.putStringSet(keyid,values);
        editor.commit();
    }
    public void setCustomExercisesArraykeyvalue(String keyid, Set<String> values)
    {

        editor.putStringSet(keyid,values);
        editor.commit();
    }
    /**
     * To get shared preference value for specific key
     *
     * @param key : Shared references key
     * @return Return the String value
     */
    public String getkeyvalue(String key) {
        // Returns "" when the key is absent; if the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return sharedPreferences.getString(key, "");
    }
    /**
     * Reads the same stored int as getIntkeyvalue; both default to 0, so an absent key and a
     * stored 0 cannot be told apart.
     */
    public int getintkeyvalue(String key) {
        return sharedPreferences.getInt(key, 0);
    }
    /**
     * To save the int value with key
     *
     * @param keyid : Shared references key
     * @param value : Integer that you want to set store
     */
    public void setIntkeyvalue(String keyid, int value) {
        editor.putInt(keyid, value);
        editor.commit();
    }


    public int getIntkeyvalue(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setBooleankeyvalue(String keyid, boolean value) {
        editor.putBoolean(keyid, value);
        editor.commit();
    }

    public boolean getBooleankeyvalue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
    /**
     * Uses the fixed key "quot", which getIntQuotes reads back with default 0.
     */
    public void setIntQuotes(int value) {
        editor.putInt("quot", value);
        editor.commit();
    }

    public int getIntQuotes() {
        return sharedPreferences.getInt("quot", 0);
    }
    /**
     * To get the string set stored in the SharedPreferences
     *
     * @param keyId: Shared references key
     */

    public Set<String> getArraykeyvalue(String keyId, Set<String> values) {
        // When keyId is absent, the values argument itself is returned, so passing null gives null
        // for a missing key; the two getters below behave the same way.
        return sharedPreferences.getStringSet(keyId, values);
    }
    public Set<String> getCustomExercisesArraykeyvalue(String keyId, Set<String> values)
    {
        return sharedPreferences.getStringSet(keyId, values);
    }
    public Set<String> getCustomArraykeyvalue(String keyId, Set<String> values)
    {
        return sharedPreferences.getStringSet(keyId, values);
    }
    /**
     * To remove a single key from the shared preference
     *
     * @param context : Context used to reopen the shared preference
     * @param key     : Shared references key to remove
     */

    public void removepref(Context context, String key) {
        // Reopens the same "mypref" file and replaces both fields, so every later setter uses this
        // new Editor rather than the one made in the constructor.
        sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }


    public void setUsername(String Value) {
        editor.putString("userName", Value);
        editor.commit();
    }

    public String getUsername() {
        // Returns "fastingUser" until setUsername has stored a value.
        return sharedPreferences.getString("userName", "fastingUser");
    }

    public void setGender(String Value) {
        editor.putString("gender", Value);
        editor.commit();
    }

    public String getGender() {
        return sharedPreferences.getString("gender", "Female");
    }

    public void setAge(String Value) {
        editor.putString("age", Value);
        editor.commit();
    }

    public String getAge() {
        return sharedPreferences.getString("age", "");
    }

    public void setHeightUnit(String Value) {
        editor.putString("heightUnit", Value);
        editor.commit();
    }

    public String getHeightUnit() {
        // Returns "Cm" until a unit is stored; getWeightUnit likewise falls back to "Lbs".
        return sharedPreferences.getString("heightUnit", "Cm");
    }

    /**
     * Height is kept as strings under separate keys for centimetres, feet and inches; setting one
     * leaves the others unchanged, and each getter returns "" when its key is unset.
     */
    public void setHeightCm(String Value) {
        editor.putString("HeightCm", Value);
        editor.commit();
    }

    public String getHeightCm() {
        return sharedPreferences.getString("HeightCm", "");
    }

    public void setHeightFt(String Value) {
        editor.putString("HeightFt", Value);
        editor.commit();
    }

    public String getHeightFt() {
        return sharedPreferences.getString("HeightFt", "");
    }

    public void setHeightIn(String Value) {
        editor.putString("HeightIn", Value);
        editor.commit();
    }

    public String getHeightIn() {
        return sharedPreferences.getString("HeightIn", "");
    }


    public void setWeightUnit(String Value) {
        editor.putString("WeightUnit", Value);
        editor.commit();
    }

    public String getWeightUnit() {
        return sharedPreferences.getString("WeightUnit", "Lbs");
    }

    /**
     * Current and goal weights each have separate pound and kilogram keys; storing one unit does
     * not convert or update the other.
     */
    public void setWeightLbs(String Value) {
        editor.putString("WeightLbs", Value);
        editor.commit();
    }

    public String getWeightLbs() {
        return sharedPreferences.getString("WeightLbs", "");
    }

    public void setWeightKg(String Value) {
        editor.putString("WeightKg", Value);
        editor.commit();
    }

    public String getWeightKg() {
        return sharedPreferences.getString("WeightKg", "");
    }

    public void setGoalWeightLbs(String Value) {
        editor.putString("GoalWeightLbs", Value);
        editor.commit();
    }

    public String getGoalWeightLbs() {
        return sharedPreferences.getString("GoalWeightLbs", "");
    }

    public void setGoalWeightKg(String Value) {
        editor.putString("GoalWeightKg", Value);
        editor.commit();
    }

    public String getGoalWeightKg() {
        return sharedPreferences.getString("GoalWeightKg", "");
    }

    public void setWorkOutLevels(String Value){
        editor.putString("workoutlevel", Value);
        editor.commit();
    }
    public String getWorkOutLevels(){
        return sharedPreferences.getString("workoutlevel","Beginner");
    }
    public void setCustomWorkOutLevels(String Value){
        editor.putString("customlevel", Value);
        editor.commit();
    }
    public String getCustomWorkOutLevels(){
        return sharedPreferences.getString("customlevel","Beginner");
    }

    /**
     * Each rating prompt and the share prompt have their own int key, each read back with default
     * 0.
     */
    public void setRatingShown_onboard(int Value){
        editor.putInt("rating_onboard", Value);
        editor.commit();
    }
    public int getRatingShown_onboard(){
        return sharedPreferences.getInt("rating_onboard", 0);
    }
    public void setRatingShown(int Value){
        editor.putInt("rating_shown", Value);
        editor.commit();
    }
    public int getRatingShown(){
        return sharedPreferences.getInt("rating_shown", 0);
    }
    public void setRatingShown_afterdailyWO(int Value){
        editor.putInt("rating_afterdailyWO", Value);
        editor.commit();
    }
    public int getRatingShown_afterdailyWO(){
        return sharedPreferences.getInt("rating_afterdailyWO", 0);
    }
    public void setRatingShown_afterInternalWO(int Value){
        editor.putInt("rating_afterInternalWO", Value);
        editor.commit();
    }
    public int getRatingShown_afterInternalWO(){
        return sharedPreferences.getInt("rating_afterInternalWO", 0);
    }


    public void setShareShown(int Value){
        editor.putInt("shareShown", Value);
        editor.commit();
    }
    public int getShareShown(){
        return sharedPreferences.getInt("shareShown", 0);
    }

    public void setW_E_Id(int Value) {
        editor.putInt("W_E_Id", Value);
        editor.commit();
    }

    public int getW_E_Id() {
        return sharedPreferences.getInt("W_E_Id", 0);
    }

    public void setNotfDate(Long value){
        // putLong takes a primitive long, so a null Long argument throws NullPointerException when
        // unboxed; getNotfDate returns 0 while unset.
        editor.putLong("notfdate", value);
        editor.commit();
    }
    public long getNotfDate(){
        return sharedPreferences.getLong("notfdate", 0);
    }

    public void setPhysicalActivity(String Value){
        editor.putString("PhysicalActivity", Value);
        editor.commit();
    }
    public String getPhysicalActivity(){
        // Falls back to the literal string shown when unset; code comparing against this default
        // must use exactly that spelling.
        return sharedPreferences.getString("PhysicalActivity","Sendentary");
    }

    /**
     * Clear Editor shared preference
     */
    public void clearpref() {
        // clear() removes every key in "mypref", including those written under caller-chosen keys;
        // afterwards each getter returns its default, for example getHeightUnit gives "Cm" and
        // getIntQuotes gives 0.
        editor.clear();
        editor.commit();
    }
}
