/*
 * Lists the days of the week with a summary of each day's subjects, and opens the TimeTable screen
 * for a day when its card is tapped. days and subjects are parallel lists read at the same
 * position, so subjects must hold at least as many entries as days.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.R

import java.util.ArrayList

class TimeTableAdaptor(private val days: ArrayList<String>,
                       val subjects: ArrayList<String>,
                       val context: FragmentActivity?)
    : RecyclerView.Adapter<ViewHolderTimeTable>() {

    override fun getItemCount() = days.size
    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolderTimeTable =
            ViewHolderTimeTable(LayoutInflater.from(context)
                    .inflate(R.layout.adaptor_timetable, parent, false))

    override fun onBindViewHolder(holder: ViewHolderTimeTable, position: Int) {

        val day = days[position]

        holder.subjects?.text = subjects[position]
        holder.card?.setOnClickListener {
            val intent = Intent(context, TimeTable::class.java)
            // The extra carries the row position, so the receiving screen gets the day's index in
            // days rather than its name.
            intent.putExtra("index", position)
            context?.startActivity(intent)
        }
        // A day string matches only if it still carries literal double quotes, as in "\"Monday\"".
        // A match shows the localized name from string resources; any other string leaves the day
        // label untouched.
        when (day) {
            "\"Monday\"" -> holder.day?.text = context?.resources?.getString(R.string.monday)
            "\"Tuesday\"" -> holder.day?.text = context?.resources?.getString(R.string.tuesday)
            "\"Wednesday\"" -> holder.day?.text = context?.resources?.getString(R.string.wednesday)
            "\"Thursday\"" -> holder.day?.text = context?.resources?.getString(R.string.thursday)
            "\"Friday\"" -> holder.day?.text = context?.resources?.getString(R.string.friday)
            "\"Saturday\"" -> holder.day?.text = context?.resources?.getString(R.string.saturday)
            "\"Sunday\"" -> holder.day?.text = context?.resources?.getString(R.string.sunday)
        }

    }

}
