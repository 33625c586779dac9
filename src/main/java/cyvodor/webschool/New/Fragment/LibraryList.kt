/*
 * Lists library details from data through a Details_adp, or shows the empty view instead when data
 * has no entries.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Adaptor.Details_adp
import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R

class LibraryList : Fragment() {
    var data = ArrayList<Details_POJO>()
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_library_list, container, false)
        val listView = view?.findViewById<ListView>(R.id.detail_list)
        val emptyList = view?.findViewById<View>(R.id.empty)
        // The choice between list and empty view is made once, when the view is created, so data
        // must be filled before then. Nothing in this class reflects later changes to data.
        if (data.size == 0) {
            listView?.setVisibility(View.GONE)
            emptyList?.setVisibility(View.VISIBLE)
        } else {
            listView?.setVisibility(View.VISIBLE)
            emptyList?.setVisibility(View.GONE)
            val details_adp = Details_adp(activity, data)
            listView?.setAdapter(details_adp)
        }

        return view
    }

}
