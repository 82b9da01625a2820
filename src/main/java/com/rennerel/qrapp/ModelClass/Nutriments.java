/*
 * Holds the nutrient figures of one food product as plain fields with getters and setters, and
 * does no arithmetic or checking of its own. Eight nutrients (saturated fat, proteins,
 * carbohydrates, fat, energy, salt, sodium and sugars) each have four fields: a base amount, a
 * _value, a _serving figure and a _unit string. The other nutrients have a single amount each.
 * Every amount is a boxed Double, so a nutrient the record lacks stays null rather than 0. A
 * Product holds one instance, and because every field is a Double or a String, Java serialization
 * can write the whole object along with that Product.
 */
package com.rennerel.qrapp.ModelClass;

import java.io.Serializable;

/**
 * Nutrient amounts of a food product as the food database gives them (per 100 g, per serving, units).
 */
public class Nutriments implements Serializable {
    /**
     * A null here means the record gave no figure. Unboxing it to a primitive double throws
     * NullPointerException, and == between two Double objects compares references rather than
     * values, so callers must check for null and compare with equals or after unboxing.
     */
    private Double saturated_fat;
    /**
     * Unit strings are kept exactly as received, and nothing here converts an amount into another
     * unit. Code that combines amounts must read the matching _unit first: for example, salt 1.2
     * with unit "g" and salt 1200 with unit "mg" are the same quantity.
     */
    private String proteins_unit;
    private Double carbohydrates;
    private Double fat;
    private Double energy_value;
    /**
     * The _serving fields are stored independently of the base amounts. Nothing here derives one
     * from the other or from Product's serving_quantity, so any of them can be null while the
     * others are set.
     */
    private Double saturated_fat_serving;
    private Double proteins_serving;
    private Double salt_value;
    private Double salt_serving;
    private Double sodium;
    private Double sugars_value;
    private Double proteins;
    private Double fat_serving;
    private Double fat_value;
    private String carbohydrates_unit;
    private Double sugars;
    private Double sodium_serving;
    private Double carbohydrates_value;
    private Double energy_serving;
    private Double sodium_value;
    private Double sugars_serving;
    private Double carbohydrates_serving;
    private Double salt;
    private String energy_unit;
    private String salt_unit;
    private Double saturated_fat_value;
    private String saturated_fat_unit;
    private Double proteins_value;
    private Double energy;
    private String fat_unit;
    private String sodium_unit;
    private String sugars_unit;
    /**
     * Set on its own. No code here converts between energy and energy_kcal, so the two can
     * disagree, or one can be null while the other holds a value.
     */
    private Double energy_kcal;
    /**
     * From here on, each nutrient has only one field, with no _value, _serving or _unit companion,
     * so this object does not record the unit of these amounts.
     */
    private Double fiber;
    private Double iron;
    private Double copper;
    private Double chloride;
    private Double calcium;
    private Double phosphorus;
    private Double magnesium;
    private Double zinc;
    private Double manganese;
    private Double selenium;
    /**
     * The fat breakdown fields are independent of fat. Nothing here checks that the
     * monounsaturated, polyunsaturated, trans and saturated amounts add up to at most the total.
     */
    private Double monounsaturated_fat;
    private Double polyunsaturated_fat;
    private Double trans_fat;
    private Double cholesterol;
    private Double vitamin_a;
    private Double vitamin_b1;
    private Double vitamin_b2;
    private Double vitamin_b6;
    private Double vitamin_b12;
    private Double vitamin_b3;
    private Double vitamin_d;
    private Double vitamin_e;
    private Double vitamin_k;
    private Double vitamin_c;
    private Double potassium;
    private Double caffeine;
    private Double folate;
    private Double pantothenic_acid;
    private Double alcohol;

    /**
     * Getters hand back the stored Double object itself, null included; no default such as 0 is
     * substituted.
     */
    public Double getSaturated_fat() {
        return saturated_fat;
    }

    /**
     * Setters assign the argument with no range check, so negative, NaN or null values are kept as
     * given. Passing null clears the nutrient.
     */
    public void setSaturated_fat(Double saturated_fat) {
        this.saturated_fat = saturated_fat;
    }

    public void setProteins_unit(String proteins_unit) {
        this.proteins_unit = proteins_unit;
    }

    public Double getCarbohydrates() {
        return carbohydrates;
    }

    public void setCarbohydrates(Double carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public Double getFat() {
        return fat;
    }

    public void setFat(Double fat) {
        this.fat = fat;
    }

    public void setEnergy_value(Double energy_value) {
        this.energy_value = energy_value;
    }

    public void setSaturated_fat_serving(Double saturated_fat_serving) {
        this.saturated_fat_serving = saturated_fat_serving;
    }

    public void setProteins_serving(Double proteins_serving) {
        this.proteins_serving = proteins_serving;
    }

    public void setSalt_value(Double salt_value) {
        this.salt_value = salt_value;
    }

    public void setSalt_serving(Double salt_serving) {
        this.salt_serving = salt_serving;
    }

    /**
     * Sodium and salt are separate fields, and neither is computed from the other here, so a
     * record may carry one and leave the other null.
     */
    public Double getSodium() {
        return sodium;
    }

    public void setSodium(Double sodium) {
        this.sodium = sodium;
    }

    public void setSugars_value(Double sugars_value) {
        this.sugars_value = sugars_value;
    }

    public Double getProteins() {
        return proteins;
    }

    public void setProteins(Double proteins) {
        this.proteins = proteins;
    }

    public void setFat_serving(Double fat_serving) {
        this.fat_serving = fat_serving;
    }

    public void setFat_value(Double fat_value) {
        this.fat_value = fat_value;
    }

    public void setCarbohydrates_unit(String carbohydrates_unit) {
        this.carbohydrates_unit = carbohydrates_unit;
    }

    public Double getSugars() {
        return sugars;
    }

    public void setSugars(Double sugars) {
        this.sugars = sugars;
    }

    public void setSodium_serving(Double sodium_serving) {
        this.sodium_serving = sodium_serving;
    }

    public void setCarbohydrates_value(Double carbohydrates_value) {
        this.carbohydrates_value = carbohydrates_value;
    }

    public void setEnergy_serving(Double energy_serving) {
        this.energy_serving = energy_serving;
    }

    public void setSodium_value(Double sodium_value) {
        this.sodium_value = sodium_value;
    }

    public void setSugars_serving(Double sugars_serving) {
        this.sugars_serving = sugars_serving;
    }

    public void setCarbohydrates_serving(Double carbohydrates_serving) {
        this.carbohydrates_serving = carbohydrates_serving;
    }

    public Double getSalt() {
        return salt;
    }

    public void setSalt(Double salt) {
        this.salt = salt;
    }

    public void setEnergy_unit(String energy_unit) {
        this.energy_unit = energy_unit;
    }

    public void setSalt_unit(String salt_unit) {
        this.salt_unit = salt_unit;
    }

    public void setSaturated_fat_value(Double saturated_fat_value) {
        this.saturated_fat_value = saturated_fat_value;
    }

    public void setSaturated_fat_unit(String saturated_fat_unit) {
        this.saturated_fat_unit = saturated_fat_unit;
    }

    public void setProteins_value(Double proteins_value) {
        this.proteins_value = proteins_value;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public void setFat_unit(String fat_unit) {
        this.fat_unit = fat_unit;
    }

    public void setSodium_unit(String sodium_unit) {
        this.sodium_unit = sodium_unit;
    }

    public void setSugars_unit(String sugars_unit) {
        this.sugars_unit = sugars_unit;
    }

    /**
     * Returns null, not 0, when the record carried no kilocalorie figure.
     */
    public Double getEnergy_kcal() {
        return energy_kcal;
    }

    public void setEnergy_kcal(Double energy_kcal) {
        this.energy_kcal = energy_kcal;
    }

    public Double getFiber() {
        return fiber;
    }

    public void setFiber(Double fiber) {
        this.fiber = fiber;
    }

    public Double getIron() {
        return iron;
    }

    public void setIron(Double iron) {
        this.iron = iron;
    }

    public Double getCopper() {
        return copper;
    }

    public void setCopper(Double copper) {
        this.copper = copper;
    }

    public void setChloride(Double chloride) {
        this.chloride = chloride;
    }

    public Double getCalcium() {
        return calcium;
    }

    public void setCalcium(Double calcium) {
        this.calcium = calcium;
    }

    public void setPhosphorus(Double phosphorus) {
        this.phosphorus = phosphorus;
    }

    public void setMagnesium(Double magnesium) {
        this.magnesium = magnesium;
    }

    public Double getZinc() {
        return zinc;
    }

    public void setZinc(Double zinc) {
        this.zinc = zinc;
    }

    public Double getManganese() {
        return manganese;
    }

    public void setManganese(Double manganese) {
        this.manganese = manganese;
    }

    public void setSelenium(Double selenium) {
        this.selenium = selenium;
    }

    public Double getMonounsaturated_fat() {
        return monounsaturated_fat;
    }

    public void setMonounsaturated_fat(Double monounsaturated_fat) {
        this.monounsaturated_fat = monounsaturated_fat;
    }

    public Double getPolyunsaturated_fat() {
        return polyunsaturated_fat;
    }

    public void setPolyunsaturated_fat(Double polyunsaturated_fat) {
        this.polyunsaturated_fat = polyunsaturated_fat;
    }

    public Double getTrans_fat() {
        return trans_fat;
    }

    public void setTrans_fat(Double trans_fat) {
        this.trans_fat = trans_fat;
    }

    public Double getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(Double cholesterol) {
        this.cholesterol = cholesterol;
    }

    /**
     * Vitamin amounts are single Doubles with no unit field, so their scale is whatever the source
     * record gave.
     */
    public Double getVitamin_a() {
        return vitamin_a;
    }

    public void setVitamin_a(Double vitamin_a) {
        this.vitamin_a = vitamin_a;
    }

    public Double getVitamin_b1() {
        return vitamin_b1;
    }

    public void setVitamin_b1(Double vitamin_b1) {
        this.vitamin_b1 = vitamin_b1;
    }

    public Double getVitamin_b2() {
        return vitamin_b2;
    }

    public void setVitamin_b2(Double vitamin_b2) {
        this.vitamin_b2 = vitamin_b2;
    }

    public Double getVitamin_b6() {
        return vitamin_b6;
    }

    public void setVitamin_b6(Double vitamin_b6) {
        this.vitamin_b6 = vitamin_b6;
    }

    public void setVitamin_b12(Double vitamin_b12) {
        this.vitamin_b12 = vitamin_b12;
    }

    public Double getVitamin_b3() {
        return vitamin_b3;
    }

    public void setVitamin_b3(Double vitamin_b3) {
        this.vitamin_b3 = vitamin_b3;
    }

    public Double getVitamin_d() {
        return vitamin_d;
    }

    public void setVitamin_d(Double vitamin_d) {
        this.vitamin_d = vitamin_d;
    }

    public Double getVitamin_e() {
        return vitamin_e;
    }

    public void setVitamin_e(Double vitamin_e) {
        this.vitamin_e = vitamin_e;
    }

    public Double getVitamin_k() {
        return vitamin_k;
    }

    public void setVitamin_k(Double vitamin_k) {
        this.vitamin_k = vitamin_k;
    }

    public Double getVitamin_c() {
        return vitamin_c;
    }

    public void setVitamin_c(Double vitamin_c) {
        this.vitamin_c = vitamin_c;
    }

    public Double getPotassium() {
        return potassium;
    }

    public void setPotassium(Double potassium) {
        this.potassium = potassium;
    }

    public Double getCaffeine() {
        return caffeine;
    }

    public void setCaffeine(Double caffeine) {
        this.caffeine = caffeine;
    }

    public Double getFolate() {
        return folate;
    }

    public void setFolate(Double folate) {
        this.folate = folate;
    }

    public void setPantothenic_acid(Double pantothenic_acid) {
        this.pantothenic_acid = pantothenic_acid;
    }

    /**
     * Like every setter here, stores the value as given. The alcohol amount is not tied to energy
     * or to any other field.
     */
    public void setAlcohol(Double alcohol) {
        this.alcohol = alcohol;
    }
}
