/*
 * One mail message: its id, sender and recipient user ids, subject, body and time, all strings.
 * Every field has a setter, and every field except to_userid has a getter. The fields are also
 * public.
 */
package cyvodor.webschool.Pojo;

public class Inbox_pojo {
    public String emailid, to_userid, from_userid, email_subject, email_content, email_time;
    public String getEmailid() { return emailid; }
    public void setEmailid(String emailid) { this.emailid = emailid; }
    public void setTo_userid(String to_userid) { this.to_userid = to_userid; }
    public String getFrom_userid() { return from_userid; }
    public void setFrom_userid(String from_userid) { this.from_userid = from_userid; }
    public String getEmail_subject() { return email_subject; }
    public void setEmail_subject(String email_subject) { this.email_subject = email_subject; }
    public String getEmail_content() { return email_content; }
    public void setEmail_content(String email_content) { this.email_content = email_content; }
    public String getEmail_time() { return email_time; }
    public void setEmail_time(String email_time) { this.email_time = email_time; }
}
