/*
 * Shows four profile strings in text views. The fields fill the views on creation, and setValues
 * overwrites the views afterwards.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cyvodor.webschool.R

class ProfileAbout : Fragment() {
    /**
     * Set these before the view is created. They are read only in onCreateView.
     */
    var phoneNo = ""
    var email = ""
    var dob = ""
    var address = ""
    var phoneNoTV: TextView? = null
    var emailTV: TextView? = null
    var dobTV: TextView? = null
    var addressTV: TextView? = null
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_profile_about, container, false)
        phoneNoTV = view?.findViewById<TextView>(R.id.phone)
        emailTV = view?.findViewById<TextView>(R.id.email)
        dobTV = view?.findViewById<TextView>(R.id.dob)
        addressTV = view?.findViewById<TextView>(R.id.address)
        phoneNoTV?.setText(phoneNo)
        emailTV?.setText(email)
        dobTV?.setText(dob)
        addressTV?.setText(address)
        return view
    }

    /**
     * Writes only to the views, not to the fields, so a recreated view shows the field values
     * again. Before onCreateView the views are null, so the call has no effect.
     */
    fun setValues(phoneS: String, emailS: String, dobS: String, addressS: String) {
        phoneNoTV?.setText(phoneS)
        emailTV?.setText(emailS)
        dobTV?.setText(dobS)
        addressTV?.setText(addressS)
    }

}
