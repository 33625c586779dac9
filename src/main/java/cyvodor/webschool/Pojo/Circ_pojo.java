/*
 * One circular: title, description, date, attachment and file name. Four of these fields have
 * getters.
 */
package cyvodor.webschool.Pojo;

public class Circ_pojo {
    public String id, title, descrp, date, circular_attachment, filename;
    public String getTitle() { return title; }
    public String getDescrp() { return descrp; }
    public String getDate() { return date; }
    public String getCircular_attachment() { return circular_attachment; }
}
