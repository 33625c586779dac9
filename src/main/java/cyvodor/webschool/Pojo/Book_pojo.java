/*
 * Public string fields of one library book, with no accessors.
 */
package cyvodor.webschool.Pojo;

public class Book_pojo {
    public String id, bookname, isbn, author, duedate, booknmb;
}
