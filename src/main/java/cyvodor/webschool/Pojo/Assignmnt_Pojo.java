/*
 * Holds one assignment: title, description, date, subject code, and a link with its file name. The
 * fields are public and also reachable through getter and setter pairs.
 */
package cyvodor.webschool.Pojo;

public class Assignmnt_Pojo {
    /**
     * Every field is a String and stays null until set.
     */
    public String title, descrp, date, subj_code, link, filename;
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescrp() { return descrp; }
    public void setDescrp(String descrp) { this.descrp = descrp; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getSubj_code() { return subj_code; }
    public void setSubj_code(String subj_code) { this.subj_code = subj_code; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
}
