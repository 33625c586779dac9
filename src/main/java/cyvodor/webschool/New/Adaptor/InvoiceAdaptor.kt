/*
 * Lists payment receipts, one row per Invoice_Pojo. Each row shows the amount, receipt number,
 * date and payment mode, and has a download card that opens the receipt's URL outside the app.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool

import java.util.ArrayList

class InvoiceAdaptor(val invocies: ArrayList<Invoice_Pojo>,
                     val context: Context?)
    : RecyclerView.Adapter<ViewHolderInvoice>() {

    override fun getItemCount() = invocies.size
    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolderInvoice =
            ViewHolderInvoice(LayoutInflater.from(context)
                    .inflate(R.layout.invoice_adaptor, parent, false))

    override fun onBindViewHolder(holder: ViewHolderInvoice,
                                  position: Int) {

        val item = invocies[position]

        // Shows the shared Wschool currency symbol, then a space, then the amount.
        holder.amount?.text = Wschool.currencySymbol+" "+item.amount.toString()
        holder.download.setOnClickListener {
            val url = item.url
            // ACTION_VIEW with the URL as its data lets the system pick an app, such as a browser,
            // that can open the link.
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            ContextCompat.startActivity(context!!, i, null)
        }
        holder.number?.text = "Receipt No: "+item.invoice
        holder.date?.text = "Date: "+item.date
        // capitalize uppercases only the first character, so "cash" shows as "Cash".
        holder.mode?.text = "Mode of pay: "+item.modeofpay.capitalize()

    }

}
