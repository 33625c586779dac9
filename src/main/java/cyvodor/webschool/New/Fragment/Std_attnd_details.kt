package cyvodor.webschool.New.Fragment

import android.view.View
import android.widget.ArrayAdapter

import cyvodor.webschool.R
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

/**
 * The absentees of the chosen class on the chosen date, or a line saying there are none. Reloads
 * each time its tab is shown, so attendance just saved in the other tab appears.
 */
class Std_attnd_details : Students_list() {
    override val emptyText = R.string.no_absent_report

    override fun load() {
        // Sends the same username, class, batch and date as the parent's list.
        Volley_load(activity, this, "absentees", params(), object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                val names = ArrayList<String>()
                for (i in 0 until result.length()) {
                    names.add(result.getJSONObject(i).getString("st_rollno") + ". " + result.getJSONObject(i).getString("name"))
                }
                // A plain list without tick boxes: this tab only shows the absentees.
                listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
                empty?.visibility = if (names.size > 0) View.GONE else View.VISIBLE
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the class list arrives there is no class to ask for. Selecting the first class
        // then loads the list.
        if (isVisibleToUser && classes.size > 0) load()
    }
}
