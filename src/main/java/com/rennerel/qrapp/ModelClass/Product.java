/*
 * Holds one food product's descriptive fields as strings, plus a nested Nutriments and a nested
 * NutritionLevels. Its getters and setters only store and return references, with no parsing or
 * checks, so quantities stay text and any field may be null. Because both nested types are
 * Serializable too, Java serialization can write a whole Product together with its nutrients.
 */
package com.rennerel.qrapp.ModelClass;

import java.io.Serializable;

/**
 * A food product read from the food database; Food_Api receives it in its arguments.
 */
public class Product implements Serializable {
    /**
     * Kept as text; nothing here parses it into a number.
     */
    private String serving_quantity;
    private String lang;
    /**
     * Null when the record has no nutrient block, so callers must check it before reading any
     * amount through it.
     */
    private Nutriments nutriments;
    private String image_url;
    private String nutrition_grades;
    private String product_quantity;
    private String allergens;
    private String generic_name;
    private String brands;
    private String ingredients_text;
    private NutritionLevels nutrient_levels;
    private String quantity;
    private String product_name;
    private String id;

    public void setServing_quantity(String serving_quantity) {
        this.serving_quantity = serving_quantity;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Returns the same Nutriments object held here, so changes made through it show up in this
     * Product.
     */
    public Nutriments getNutriments() {
        return nutriments;
    }

    public void setNutriments(Nutriments nutriments) {
        this.nutriments = nutriments;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getNutrition_grades() {
        return nutrition_grades;
    }

    public void setNutrition_grades(String nutrition_grades) {
        this.nutrition_grades = nutrition_grades;
    }

    public void setProduct_quantity(String product_quantity) {
        this.product_quantity = product_quantity;
    }

    public String getAllergens() {
        return allergens;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }

    public void setGeneric_name(String generic_name) {
        this.generic_name = generic_name;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getIngredients_text() {
        return ingredients_text;
    }

    public void setIngredients_text(String ingredients_text) {
        this.ingredients_text = ingredients_text;
    }

    public NutritionLevels getNutrient_levels() {
        return nutrient_levels;
    }

    public void setNutrient_levels(NutritionLevels nutrient_levels) {
        this.nutrient_levels = nutrient_levels;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
