package medicine.medsonway.BusinessObject;

/**
 * One day of the month in the recurring order day picker. Both values are strings; checked holds
 * "true" or "false".
 */
public class DataSetterGetter {

    private String date;
    private String checked;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChecked() {
        return checked;
    }

    /**
     * Store exactly "true" or "false"; Boolean.parseBoolean reads any other text, or null, as
     * false.
     */
    public void setChecked(String checked) {
        this.checked = checked;
    }
}
