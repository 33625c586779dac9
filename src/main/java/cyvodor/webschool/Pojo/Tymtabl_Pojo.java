/*
 * One timetable row; ExamList also reuses it for exams.
 */
package cyvodor.webschool.Pojo;

public class Tymtabl_Pojo {
    public String code, sub_code, sub, staff, start_tym, end_tym;
}
