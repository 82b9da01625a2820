/*
 * Realm stores each created code under the primary key id. With no field-taking constructor,
 * callers fill an unmanaged instance field by field before RealmClass.insertGenerateQRModel copies
 * it in. Once the object is managed, setQrGenDes may only be called inside a write transaction, as
 * changeItemNameGenerateQRModel does.
 */
package com.rennerel.qrapp.RealmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A created QR code: its type, its title, the PNG file name in the app dir QRAppDir and the date.
 */
public class GenerateQRModel extends RealmObject {
    @PrimaryKey
    private String id;
    private String qrGenCat;
    private String qrGenDes;
    private String qrGenImage;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQrGenCat() {
        return qrGenCat;
    }

    public void setQrGenCat(String qrGenCat) {
        this.qrGenCat = qrGenCat;
    }

    public String getQrGenDes() {
        return qrGenDes;
    }

    public void setQrGenDes(String qrGenDes) {
        this.qrGenDes = qrGenDes;
    }

    public String getQrGenImage() {
        return qrGenImage;
    }

    public void setQrGenImage(String qrGenImage) {
        this.qrGenImage = qrGenImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
