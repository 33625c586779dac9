/*
 * Shows one day's timetable entries as a list, one row per item. RecyclerView builds rows from
 * adaptor_day_timetable in onCreateViewHolder and fills each one in onBindViewHolder with the
 * staff name, the subject code and the time range. The day string is fixed for the whole adaptor,
 * so every row in one list gets the same gradient behind its subject label.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R

import java.util.ArrayList

class DayTimetableAdaptor(val items: ArrayList<Tymtabl_Pojo>,
                          val context: Context?,
                          val day: String)
    : RecyclerView.Adapter<ViewHolderDayTimetable>() {

    override fun getItemCount() = items.size
    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolderDayTimetable =
            ViewHolderDayTimetable(LayoutInflater.from(context)
                    .inflate(R.layout.adaptor_day_timetable, parent, false))

    override fun onBindViewHolder(holder: ViewHolderDayTimetable,
                                  position: Int) {

        val pojo = items[position]

        holder.name.text = pojo.staff
        holder.subject.text = pojo.sub_code
        // Joins the start and end times with a spaced dash, so "09:00" and "09:45" show as "09:00
        // - 09:45".
        holder.time.text = pojo.start_tym + " - " + pojo.end_tym
        // Matching is exact and case-sensitive. A day outside these seven names leaves the subject
        // background as the layout or an earlier binding set it.
        when (day) {
            "Monday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_pink)
            "Tuesday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_blue_gradient)
            "Wednesday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_green)
            "Thursday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_orange)
            "Friday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_red)
            "Sunday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_voilet)
            "Saturday" -> holder.subject.background = ContextCompat.getDrawable(context!!, R.drawable.ic_gradient_sky)
        }
    }
}
