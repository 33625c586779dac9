/*
 * Shows six guardian strings, copied from the fields into text views once, when the view is
 * created.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cyvodor.webschool.R

class ProfileGuardian : Fragment() {
    /**
     * Assign these before onCreateView. Nothing here updates the views after that.
     */
    var name = ""
    var phone = ""
    var email = ""
    var relation = ""
    var address = ""
    var education = ""
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile_gardian, container, false)
        // The views are typed non-null, so each of the six ids must exist in the layout, or the
        // assignment fails at runtime.
        val nameTV: TextView = view.findViewById(R.id.name)
        val phoneTV: TextView = view.findViewById(R.id.phone)
        val emailTV: TextView = view.findViewById(R.id.email)
        val relationTV: TextView = view.findViewById(R.id.relation)
        val addressTV: TextView = view.findViewById(R.id.address)
        val educationTV: TextView = view.findViewById(R.id.education)

        nameTV.setText(name)
        phoneTV.setText(phone)
        emailTV.setText(email)
        relationTV.setText(relation)
        addressTV.setText(address)
        educationTV.setText(education)

        return view
    }


}
