/*
 * Carries the level label for fat, salt, saturated fat and sugars as plain strings, kept exactly
 * as given. Nothing here checks a label against a fixed set of values, and any of the four may be
 * null.
 */
package com.rennerel.qrapp.ModelClass;

import java.io.Serializable;

/**
 * A food product's nutrient levels ("low", "moderate", "high").
 */
public class NutritionLevels implements Serializable {
    private String fat;
    private String salt;
    private String saturated_fat;
    private String sugars;

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setSaturated_fat(String saturated_fat) {
        this.saturated_fat = saturated_fat;
    }

    public String getSugars() {
        return sugars;
    }

    public void setSugars(String sugars) {
        this.sugars = sugars;
    }
}
