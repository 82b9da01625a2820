/*
 * Realm stores each folder under the primary key id, which RealmClass uses to find the folder and
 * which each QRModel's folderID refers to. Realm needs the public no-argument constructor to
 * create instances.
 */
package com.rennerel.qrapp.RealmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A history folder; qrCount is the number of scans moved into it.
 */
public class FolderModel extends RealmObject {
    @PrimaryKey
    private String id;
    private String folderName;
    private int qrCount;

    public FolderModel() {
    }

    public FolderModel(String id, String folderName, int qrCount) {
        this.id = id;
        this.folderName = folderName;
        this.qrCount = qrCount;
    }

    public String getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getQrCount() {
        return qrCount;
    }

    public void setQrCount(int qrCount) {
        this.qrCount = qrCount;
    }
}
