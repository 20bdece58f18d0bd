/*
 * Mutable holder for one prescription upload entry: a title, a file id, the actual file name, and
 * flags for selection, processing and sync. It also keeps references to the DonutProgress widget
 * and the row View bound to it, so code that holds the entry can update that row's progress
 * directly. Holding views ties each entry to the screen whose layout created them. It is not
 * Serializable, unlike most of the value classes here.
 */
package medicine.medsonway.businessobjects;

import android.view.View;

import circleprogress.DonutProgress;

public class UploadPrecriptionGetter {
    public String perscriptionTitle;
    /**
     * Package-private, with a long getter and setter; it starts at 0.
     */
    long fileId;
    int position;
    boolean selected;
    public String actualFileName;
    public boolean process;
    /**
     * Public, with a getter and setter; it is null until a widget is assigned.
     */
    public DonutProgress progresss;
    public boolean syncup;
    boolean firstitem=false;
    /**
     * Public, with a getter and setter; it is null until a row view is assigned.
     */
    public View convertview;

    public View getConvertview() {
        return convertview;
    }

    public void setConvertview(View convertview) {
        this.convertview = convertview;
    }

    public void setProcess(boolean process) {

        this.process = process;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgresss(DonutProgress progresss) {
        this.progresss = progresss;
    }

    public DonutProgress getProgresss() {
        return progresss;
    }

    public boolean isSyncup() {
        return syncup;
    }

    public void setSyncup(boolean syncup) {
        this.syncup = syncup;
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
