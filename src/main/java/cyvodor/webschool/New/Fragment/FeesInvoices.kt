/*
 * Lists the invoices in invoiceList in a RecyclerView, reusing the day timetable layout, and shows
 * its no-item view instead when the list is empty.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.InvoiceAdaptor
import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R

class FeesInvoices : Fragment() {
    var invoiceRV: RecyclerView? = null
    var noData:ConstraintLayout?=null
    var invoiceList= ArrayList<Invoice_Pojo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_day_time_table, container, false)
        noData=view.findViewById(R.id.no_item_design)
        // Hidden first and shown only on the empty branch below.
        noData?.visibility = View.GONE
        invoiceRV = view.findViewById(R.id.timeTableRv)
        invoiceRV?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The list is read once when the view is created, so the adapter holds whatever
        // invoiceList contains at that point.
        if (invoiceList.size > 0) {

            val adapter = InvoiceAdaptor(invoiceList, activity)
            invoiceRV?.adapter = adapter
        } else{
            noData?.visibility = View.VISIBLE
        }
        return view
    }
}
