/*
 * Holds the views of one route row so an adapter can fill in the vehicle number, route code,
 * destination and pick-up time, and attach a handler to the call card.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderRouteDetails(view: View) : RecyclerView.ViewHolder(view) {
    val vehicle: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.vehicleNumber)
    val routeCode: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.route_code)
    val destination: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.destination)
    /**
     * The call card is exposed so the adapter can set its click behaviour per row.
     */
    val callButton: CardView = view.findViewById<CardView>(R.id.call)
    val pickTime: Montserrat_Regular = view.findViewById<Montserrat_Regular>(R.id.pickTime)
}
