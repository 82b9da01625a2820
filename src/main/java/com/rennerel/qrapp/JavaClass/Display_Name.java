/*
 * Holds string constants that name JSON keys, used when picking fields out of a product response.
 * Each value is the exact key text. Where a key contains a hyphen, the Java name, which cannot,
 * uses an underscore instead.
 */
package com.rennerel.qrapp.JavaClass;

/**
 * JSON keys of the food database's product API (Open Food Facts, api/v0/product/<code>.json):
 * the product's own fields, and the keys inside its "nutriments" and "nutrient_levels" objects.
 * Niacin (vitamin B3) is "vitamin-pp" and folate "folates" in that database.
 */
public class Display_Name {

    // product
    public static final String _id = "_id";
    public static final String allergens = "allergens";
    public static final String brands = "brands";
    public static final String generic_name = "generic_name";
    public static final String image_url = "image_url";
    public static final String ingredients_text = "ingredients_text";
    public static final String lang = "lang";
    /**
     * These two keys name nested objects, not values. The remaining keys are looked up inside
     * them.
     */
    public static final String nutrient_levels = "nutrient_levels";
    public static final String nutriments = "nutriments";
    /**
     * Holds the product's nutrition grade letter.
     */
    public static final String nutrition_grades = "nutrition_grades";
    public static final String product_name = "product_name";
    public static final String product_quantity = "product_quantity";
    /**
     * quantity is free text as printed on the pack. product_quantity and serving_quantity carry
     * the amount as a number.
     */
    public static final String quantity = "quantity";
    public static final String serving_quantity = "serving_quantity";

    // nutriments and nutrient_levels
    public static final String alcohol = "alcohol";
    public static final String caffeine = "caffeine";
    public static final String calcium = "calcium";
    public static final String carbohydrates = "carbohydrates";
    /**
     * The _serving, _unit and _value keys sit beside the base key inside nutriments. They give the
     * amount per serving, the unit text, and the value as entered in that unit.
     */
    public static final String carbohydrates_serving = "carbohydrates_serving";
    public static final String carbohydrates_unit = "carbohydrates_unit";
    public static final String carbohydrates_value = "carbohydrates_value";
    public static final String chloride = "chloride";
    public static final String cholesterol = "cholesterol";
    public static final String copper = "copper";
    public static final String energy = "energy";
    /**
     * energy-kcal gives the energy in kilocalories, beside energy, which is in kilojoules.
     */
    public static final String energy_kcal = "energy-kcal";
    public static final String energy_serving = "energy_serving";
    public static final String energy_unit = "energy_unit";
    public static final String energy_value = "energy_value";
    /**
     * fat, salt, saturated-fat and sugars are also the keys of nutrient_levels. There they hold a
     * level word such as low, moderate or high rather than an amount.
     */
    public static final String fat = "fat";
    public static final String fat_serving = "fat_serving";
    public static final String fat_unit = "fat_unit";
    public static final String fat_value = "fat_value";
    public static final String fiber = "fiber";
    public static final String folate = "folates";
    public static final String iron = "iron";
    public static final String magnesium = "magnesium";
    public static final String manganese = "manganese";
    public static final String monounsaturated_fat = "monounsaturated-fat";
    public static final String pantothenic_acid = "pantothenic-acid";
    public static final String phosphorus = "phosphorus";
    public static final String polyunsaturated_fat = "polyunsaturated-fat";
    public static final String potassium = "potassium";
    public static final String proteins = "proteins";
    public static final String proteins_serving = "proteins_serving";
    public static final String proteins_unit = "proteins_unit";
    public static final String proteins_value = "proteins_value";
    public static final String salt = "salt";
    public static final String salt_serving = "salt_serving";
    public static final String salt_unit = "salt_unit";
    public static final String salt_value = "salt_value";
    public static final String saturated_fat = "saturated-fat";
    public static final String saturated_fat_serving = "saturated-fat_serving";
    public static final String saturated_fat_unit = "saturated-fat_unit";
    public static final String saturated_fat_value = "saturated-fat_value";
    public static final String selenium = "selenium";
    public static final String sodium = "sodium";
    public static final String sodium_serving = "sodium_serving";
    public static final String sodium_unit = "sodium_unit";
    public static final String sodium_value = "sodium_value";
    public static final String sugars = "sugars";
    public static final String sugars_serving = "sugars_serving";
    public static final String sugars_unit = "sugars_unit";
    public static final String sugars_value = "sugars_value";
    public static final String trans_fat = "trans-fat";
    public static final String vitamin_a = "vitamin-a";
    public static final String vitamin_b1 = "vitamin-b1";
    public static final String vitamin_b12 = "vitamin-b12";
    public static final String vitamin_b2 = "vitamin-b2";
    public static final String vitamin_b3 = "vitamin-pp";
    public static final String vitamin_b6 = "vitamin-b6";
    public static final String vitamin_c = "vitamin-c";
    public static final String vitamin_d = "vitamin-d";
    public static final String vitamin_e = "vitamin-e";
    public static final String vitamin_k = "vitamin-k";
    public static final String zinc = "zinc";
}
