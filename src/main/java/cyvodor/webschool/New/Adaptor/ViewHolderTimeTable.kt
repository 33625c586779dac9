/*
 * Caches the day heading, the subjects text and the enclosing card for one timetable row.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderTimeTable(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * No type is declared, so each field takes the platform type returned by findViewById and
     * Kotlin does not check it for null.
     */
    val subjects = view.findViewById<Montserrat_Regular>(R.id.subjects)
    val day = view.findViewById<Montserrat_Medium>(R.id.day)
    val card = view.findViewById<CardView>(R.id.cardView)
}
