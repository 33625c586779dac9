/*
 * One library request as Details_adp shows it: book, ISBN, request, issue and due dates, and
 * status labels.
 */
package cyvodor.webschool.Pojo;

public class Details_POJO {
    public String book_name, isbn, issu_date, req_date, due_date, b_status, status;
    public void setBook_name(String book_name) { this.book_name = book_name; }
    public void setDue_date(String due_date) { this.due_date = due_date; }
    public void setB_status(String b_status) { this.b_status = b_status; }
}
