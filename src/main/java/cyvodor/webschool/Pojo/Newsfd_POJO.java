/*
 * One news item as Newsfeed_Adp shows it. descrp is read as HTML there, and a null or empty
 * img_url gets the placeholder.
 */
package cyvodor.webschool.Pojo;

public class Newsfd_POJO {
    public String id, title, descrp, img_url, date;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setDescrp(String descrp) { this.descrp = descrp; }
    public void setImg_url(String img_url) { this.img_url = img_url; }
    public void setDate(String date) { this.date = date; }
}
