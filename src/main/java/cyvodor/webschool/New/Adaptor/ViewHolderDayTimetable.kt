/*
 * Holds the subject, staff name and time views of one adaptor_day_timetable row, looked up once so
 * that every rebinding reuses them.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderDayTimetable(view: View) : RecyclerView.ViewHolder(view) {

    val subject: Montserrat_Medium = view.findViewById(R.id.subject)
    val name: Montserrat_Regular = view.findViewById(R.id.name)
    val time: Montserrat_Regular = view.findViewById(R.id.time)

}
