/*
 * One invoice: date, number, link and payment mode, with an integer amount.
 */
package cyvodor.webschool.Pojo;

public class Invoice_Pojo {
    public String date, invoice, url, modeofpay;
    public int amount;
}
