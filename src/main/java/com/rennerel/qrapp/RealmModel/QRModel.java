/*
 * Realm stores each scan under the primary key id, and RealmClass looks scans up both by id and by
 * folderID. After construction, only folderID and qrDescription have setters, and on a managed
 * object both must be changed inside a write transaction.
 */
package com.rennerel.qrapp.RealmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One scanned code in the history. folderID is "" while the scan is not in a folder.
 */
public class QRModel extends RealmObject {
    @PrimaryKey
    private String id;
    private String folderID;
    private String category;
    private String categoryImageName;
    private String qrDescription;
    private String qrRawData;

    public QRModel() {
    }

    /**
     * Builds an unmanaged scan, which is not stored until it is copied into Realm, for example by
     * RealmClass.insertQRModel.
     */
    public QRModel(String id, String folderID, String category, String categoryImageName, String qrDescription, String qrRawData) {
        this.id = id;
        this.folderID = folderID;
        this.category = category;
        this.categoryImageName = categoryImageName;
        this.qrDescription = qrDescription;
        this.qrRawData = qrRawData;
    }

    public String getId() {
        return id;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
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
}
