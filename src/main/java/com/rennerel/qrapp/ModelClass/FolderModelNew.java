package com.rennerel.qrapp.ModelClass;

/**
 * A folder row on screen: the fields of a FolderModel plus whether it is selected in edit mode.
 */
public class FolderModelNew {
    private String id;
    private String folderName;
    private int qrCount;
    private boolean select;

    public FolderModelNew(String id, String folderName, int qrCount, boolean select) {
        this.id = id;
        this.folderName = folderName;
        this.qrCount = qrCount;
        this.select = select;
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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
