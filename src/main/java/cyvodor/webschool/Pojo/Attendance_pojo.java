/*
 * Holds one attendance or calendar entry: a date and month, a reason and description, an event's
 * date, id, end date and type, and whether the day was absent. Only date and event_id have
 * getters; the other fields are read directly.
 */
package cyvodor.webschool.Pojo;

public class Attendance_pojo {
    public String date, month, reason, descrp, eve_date, event_id, end_date, type;
    public boolean absent;
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setMonth(String month) { this.month = month; }
    public void setReason(String reason) { this.reason = reason; }
    public void setDescrp(String descrp) { this.descrp = descrp; }
    public void setEve_date(String eve_date) { this.eve_date = eve_date; }
    public String getEvent_id() { return event_id; }
    public void setEvent_id(String event_id) { this.event_id = event_id; }
    public void setEnd_date(String end_date) { this.end_date = end_date; }
    public void setType(String type) { this.type = type; }
    public void setAbsent(boolean absent) { this.absent = absent; }
}
