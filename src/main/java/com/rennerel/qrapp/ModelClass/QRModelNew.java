/*
 * Does not extend RealmObject, so setting select or the description here changes only this object
 * and needs no write transaction. To save a new description, call RealmClass.changeItemNameQRModel
 * with this object's id.
 */
package com.rennerel.qrapp.ModelClass;

/**
 * A history row on screen: the fields of a QRModel plus whether it is selected in edit mode.
 */
public class QRModelNew {
    private String id;
    private String folderID;
    private String category;
    private String categoryImageName;
    private String qrDescription;
    private String qrRawData;
    /**
     * The no-argument constructor leaves this false and every String field null.
     */
    private boolean select;

    public QRModelNew() {
    }

    /**
     * Copies each argument as given; no field is checked or given a default.
     */
    public QRModelNew(String id, String folderID, String category, String categoryImageName, String qrDescription, String qrRawData, boolean select) {
        this.id = id;
        this.folderID = folderID;
        this.category = category;
        this.categoryImageName = categoryImageName;
        this.qrDescription = qrDescription;
        this.qrRawData = qrRawData;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getFolderID() {
        return folderID;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryImageName() {
        return categoryImageName;
    }

    public String getQrDescription() {
        return qrDescription;
    }

    public void setQrDescription(String qrDescription) {
        this.qrDescription = qrDescription;
    }

    public String getQrRawData() {
        return qrRawData;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
