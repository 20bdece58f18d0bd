/*
 * Holds the state of one prescription entry in an upload list: its title, file name, file id and
 * image URL, together with a View and flags for selection, processing, sync and first position.
 * Its accessors only read or write fields, with no checks.
 */
package medicine.medsonway.BusinessObject;

import android.view.View;

public class UploadPrecriptionGetter {
    public String perscriptionTitle,actualFileName;
    /**
     * Package-private; stays 0 until setFileId is called.
     */
    long fileId;
    public String imgURL ;
    /**
     * Public, so the View can be read directly or through getConvertview.
     */
    public View convertview ;
    /**
     * Set to false explicitly, which is also the default a boolean field gets.
     */
    boolean firstitem = false;
   public boolean process;
    int position;
    boolean selected;
    public boolean syncup;

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public View getConvertview() {
        return convertview;
    }

    public void setConvertview(View convertview) {
        this.convertview = convertview;
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSyncup() {
        return syncup;
    }

    public void setSyncup(boolean syncup) {
        this.syncup = syncup;
    }

    public boolean isFirstitem() {
        return firstitem;
    }

    public void setFirstitem(boolean firstitem) {
        this.firstitem = firstitem;
    }

    public long getFileId() {
        return fileId;
    }

    public String getPerscriptionTitle() {
        return perscriptionTitle;
    }



    public void setPerscriptionTitle(String perscriptionTitle) {
        this.perscriptionTitle = perscriptionTitle;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getActualFileName() {
        return actualFileName;
    }

    public void setActualFileName(String actualFileName) {
        this.actualFileName = actualFileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
