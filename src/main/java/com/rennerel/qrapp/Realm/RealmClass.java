/*
 * Each method opens the default Realm and then either copies data out or runs a single
 * executeTransaction, so each write commits as a unit or not at all. Scans, folders and created
 * codes are linked only by string ids: a scan's folderID names a FolderModel id. The scan and
 * folder selects return detached copies, while selectGenerateQRModel returns live objects bound to
 * the Realm of the calling thread.
 */
package com.rennerel.qrapp.Realm;

import com.rennerel.qrapp.RealmModel.FolderModel;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.RealmModel.QRModel;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * Every read and write of the scan history, its folders and the created QR codes, through the
 * default Realm. Lists come back in insertion order.
 */
public class RealmClass {

    /**
     * copyToRealm throws if a row with the same primary key id already exists, and the transaction
     * is then rolled back. The object passed in stays unmanaged, so the same instance can be
     * inserted again after its id is changed.
     */
    public void insertQRModel(QRModel qrModel) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealm(qrModel));
    }

    /**
     * Unmanaged copies: the history screen edits them outside a write transaction.
     */
    public ArrayList<QRModel> selectQRModel() {
        Realm realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.copyFromRealm(realm.where(QRModel.class).findAll()));
    }

    /**
     * Ids with no match delete nothing. All deletions run in one transaction.
     */
    public void deleteQRModel(ArrayList<String> ids) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (String id : ids) {
                r.where(QRModel.class).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * An unknown id is ignored without error.
     */
    public void changeItemNameQRModel(String id, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            QRModel qrModel = r.where(QRModel.class).equalTo("id", id).findFirst();
            if (qrModel != null) {
                qrModel.setQrDescription(name);
            }
        });
    }

    /**
     * Puts each scan in the folder and adds the number moved to the folder's count.
     */
    public void moveItemsToFolder(ArrayList<String> ids, String folderId) {
        // If the folder id is unknown, no scan moves and the count stays the same. Otherwise the
        // count rises by one for each id that matches a scan: moving ids a and b into folder f1
        // with count 0 leaves f1 at 2.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            FolderModel folder = r.where(FolderModel.class).equalTo("id", folderId).findFirst();
            for (String id : ids) {
                QRModel qrModel = r.where(QRModel.class).equalTo("id", id).findFirst();
                if (qrModel != null && folder != null) {
                    qrModel.setFolderID(folderId);
                    folder.setQrCount(folder.getQrCount() + 1);
                }
            }
        });
    }

    /**
     * Deletes every scan and every folder. Created QR codes stay.
     */
    public void clearHistory() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.where(QRModel.class).findAll().deleteAllFromRealm();
            r.where(FolderModel.class).findAll().deleteAllFromRealm();
        });
    }

    public void insertFolderModel(FolderModel folderModel) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealm(folderModel));
    }

    public ArrayList<FolderModel> selectFolderModel() {
        Realm realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.copyFromRealm(realm.where(FolderModel.class).findAll()));
    }

    /**
     * Deletes the folders and the scans in them.
     */
    public void deleteFolderModel(ArrayList<String> ids) {
        // Scans are deleted by folderID before the folder row itself, in the same transaction, so
        // either both go or neither does.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (String id : ids) {
                r.where(QRModel.class).equalTo("folderID", id).findAll().deleteAllFromRealm();
                r.where(FolderModel.class).equalTo("id", id).findAll().deleteAllFromRealm();
            }
        });
    }

    public void insertGenerateQRModel(GenerateQRModel generateQRModel) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealm(generateQRModel));
    }

    /**
     * Managed objects: the create screen renames them in a write transaction of its own.
     */
    public ArrayList<GenerateQRModel> selectGenerateQRModel() {
        // Because these objects stay managed, they must be read on the calling thread, and each
        // one becomes invalid if its row is deleted.
        Realm realm = Realm.getDefaultInstance();
        return new ArrayList<>(realm.where(GenerateQRModel.class).findAll());
    }

    /**
     * An unknown id deletes nothing.
     */
    public void deleteGenerateQRModel(String id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.where(GenerateQRModel.class).equalTo("id", id).findAll().deleteAllFromRealm());
    }

    public void changeItemNameGenerateQRModel(String id, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            GenerateQRModel generateQRModel = r.where(GenerateQRModel.class).equalTo("id", id).findFirst();
            if (generateQRModel != null) {
                generateQRModel.setQrGenDes(name);
            }
        });
    }
}
