package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cyvodor.webschool.Pojo.Assignmnt_Pojo
import cyvodor.webschool.R

/**
 * Assignment rows on the circular row layout: title, subject, submission date, and the download
 * mark when there is an attachment. The whole row is the list item; Assignments opens it.
 */
class Assignmt_adap(val context: Context, val data: ArrayList<Assignmnt_Pojo>) : BaseAdapter() {
    override fun getCount() = data.size
    override fun getItem(position: Int) = data[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused row is filled again in full, including the download mark.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.circ_child, parent, false)
        val pojo = data[position]
        view.findViewById<TextView>(R.id.title).text = pojo.title
        // The description field of the circular layout shows the subject code.
        view.findViewById<TextView>(R.id.descrp).text = pojo.subj_code
        view.findViewById<TextView>(R.id.date).text = pojo.date
        // Only the exact value "NIL" hides the mark; an empty link still shows it.
        view.findViewById<View>(R.id.circularDownload).visibility = if (pojo.link == "NIL") View.GONE else View.VISIBLE
        return view
    }
}
