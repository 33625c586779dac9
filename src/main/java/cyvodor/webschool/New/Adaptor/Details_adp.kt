package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R

/**
 * Library rows on the mail row layout: book name and status label on top, then the ISBN, then the
 * request, issue and due dates.
 */
class Details_adp(val context: Context?, val data: ArrayList<Details_POJO>) : BaseAdapter() {
    override fun getCount() = data.size
    override fun getItem(position: Int) = data[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled; every field below is set on each bind, so a reused row never keeps
        // another book's text.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.inbox_child, parent, false)
        val pojo = data[position]
        val res = parent.context.resources
        view.findViewById<TextView>(R.id.from).text = pojo.book_name
        view.findViewById<TextView>(R.id.date).text = pojo.b_status
        // The label comes from resources, so it follows the app language. The ISBN follows after a
        // space.
        view.findViewById<TextView>(R.id.subject).text = res.getString(R.string.isbn_no) + " " + pojo.isbn
        val content = view.findViewById<TextView>(R.id.content)
        // a line each for the request, issue and due dates; the mail rows' layout shows two
        content.maxLines = 3
        // Three label-and-date pairs joined by "\n", one per line. Each label comes from resources
        // and is followed by a space.
        content.text = res.getString(R.string.requested_on) + " " + pojo.req_date + "\n" +
                res.getString(R.string.issued_on) + " " + pojo.issu_date + "\n" + res.getString(R.string.due_date) + " " + pojo.due_date
        return view
    }
}
