/*
 * A date string and whether that day was absent, set through setters.
 */
package cyvodor.webschool.Pojo;

public class Date_pojo {
    public String date;
    public boolean absent;
    public void setDate(String date) { this.date = date; }
    public void setAbsent(boolean absent) { this.absent = absent; }
}
