/*
 * One selectable student: id, name, course, batch, photo URL and status. Every field except id has
 * a getter.
 */
package cyvodor.webschool.Pojo;

public class Std_selpojo {
    public String id, name, course, batch, img_url, status;
    public String getName() { return name; }
    public String getCourse() { return course; }
    public String getBatch() { return batch; }
    public String getImg_url() { return img_url; }
    public String getStatus() { return status; }
}
