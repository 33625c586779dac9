/*
 * Caches the views of one subject row: the subject heading, a name, a picture, a call card and the
 * field bound to the phone view.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderSubjects(view: View) : RecyclerView.ViewHolder(view) {
    val subject: Montserrat_Medium = view.findViewById<Montserrat_Medium>(R.id.subject)
    val eName: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.name)
    /**
     * Despite its name, subjectName holds the view with id phone, while the view with id subject
     * is held by subject.
     */
    val subjectName: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.phone)
    val callButton: CardView = view.findViewById<CardView>(R.id.call)
    val pic: ImageView = view.findViewById<ImageView>(R.id.pic)
}
