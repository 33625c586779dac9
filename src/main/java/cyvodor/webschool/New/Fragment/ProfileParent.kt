/*
 * Shows the father's and mother's name, occupation and mobile number. The six public string fields
 * have to be filled before the view is built, because onCreateView copies them into their text
 * views only once.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cyvodor.webschool.R

class ProfileParent : Fragment() {

    /**
     * The mother's details start empty, so any field left unset shows as blank text.
     */
    var mName = ""
    var mJob = ""
    var mPhone = ""

    var fName = ""
    var fJob = ""
    var fPhone = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_profile_parent, container, false)

        val fatherName = v.findViewById<TextView>(R.id.fName)
        val fatherOccupation = v.findViewById<TextView>(R.id.fJob)
        val fatherMobile = v.findViewById<TextView>(R.id.fMob)
        val motherName = v.findViewById<TextView>(R.id.mName)
        val motherOccupation = v.findViewById<TextView>(R.id.mJob)
        val motherMobile = v.findViewById<TextView>(R.id.mMobile)

        // Changing a field after this point does not update the screen; only a newly created view
        // picks up the new values.
        fatherName.text = fName
        fatherOccupation.text = fJob
        fatherMobile.text = fPhone
        motherName.text = mName
        motherOccupation.text = mJob
        motherMobile.text = mPhone

        return v
    }
}
