package net.brivaria.myuaevisa;

/**
 * One row of an application's status history: the weekday and day of month, the full date, the
 * status, its message, whether the status asks for documents (needed_flag 1) and the
 * needed_copies JSON text that says which.
 */
public class VisaStatus {

    private String day, daydate, fulldatetime, description, fulldescription, needed;
    private int needed_flag;

    public VisaStatus(String day, String daydate, String fulldatetime, String description, String fulldescription, int needed_flag, String needed) {
        this.day = day;
        this.daydate = daydate;
        this.fulldatetime = fulldatetime;
        this.description = description;
        this.fulldescription = fulldescription;
        this.needed_flag = needed_flag;
        this.needed = needed;
    }

    public String getDay() {
        return day;
    }

    public String getDaydate() {
        return daydate;
    }

    public String getFulldatetime() {
        return fulldatetime;
    }

    public String getDescription() {
        return description;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public int getNeeded_flag() {
        return needed_flag;
    }

    public String getNeeded() {
        return needed;
    }
}
