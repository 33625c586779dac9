/*
 * One fee row for Fee_expandadap: labels as strings, amt and fine as numbers, and checked, paid
 * and expired flags.
 */
package cyvodor.webschool.Pojo;

public class Fee_pojo {
    public String title, amount, date, paymentmandatory, status, pay;
    public float amt, fine;
    public boolean checked, paid, expired;
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isPaid() { return paid; }
}
