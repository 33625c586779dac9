/*
 * Lists transport routes, one row per Route_pojo, showing the vehicle, route code, destination and
 * pickup time. When a route has a contact number, its row shows a call button. Tapping it dials at
 * once if CALL_PHONE is granted; otherwise it asks the hosting Activity for that permission.
 */
package cyvodor.webschool.New.Adaptor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Route_pojo
import cyvodor.webschool.R

import java.util.ArrayList

class RouteDetailsAdaptor(private val items: ArrayList<Route_pojo>,
                          val context: Context?)
    : RecyclerView.Adapter<ViewHolderRouteDetails>() {

    override fun getItemCount() = items.size
    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolderRouteDetails =
            ViewHolderRouteDetails(LayoutInflater.from(context)
                    .inflate(R.layout.adaptor_route_detail, parent, false))

    override fun onBindViewHolder(holder: ViewHolderRouteDetails, position: Int) {

        val route = items[position]
        holder.vehicle.text = "Vehicle Number: "+route.veh_number
        holder.routeCode.text = "Route Code: "+route.route_code
        holder.destination.text = "Destination: "+route.destination
        holder.pickTime.text = "Pickup Time: "+route.pick_tym
        val mobile = route.contact
        // Both branches set the visibility because row holders are recycled. A blank or
        // whitespace-only contact hides the button, and GONE also frees its space in the row.
        if (!mobile.isBlank()) {
            holder.callButton.visibility = View.VISIBLE
            holder.callButton.setOnClickListener {

                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // it is gated on CALL_PHONE.
                val phoneCall = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))
                if (ContextCompat.checkSelfPermission(context!!,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context?.startActivity(phoneCall)
                } else {
                    // No call is placed on this tap. The Activity gets the answer under request
                    // code 101, and once the permission is granted, a later tap dials.
                    ActivityCompat.requestPermissions(context as Activity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            101)
                }
            }
        } else
            holder.callButton.visibility = View.GONE

    }
}
