/*
 * Holds the views of one invoice_adaptor row, looked up once per holder. The four text views are
 * nullable, so the adaptor writes them with ?. and skips any the layout lacks.
 */
package cyvodor.webschool.New.Adaptor

import android.view.View

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.R
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

class ViewHolderInvoice(view: View): RecyclerView.ViewHolder(view) {

    val mode: Montserrat_Regular? = view.findViewById(R.id.mode)
    val amount: Montserrat_Medium? = view.findViewById(R.id.amount)
    val date: Montserrat_Regular? = view.findViewById(R.id.date)
    val number: Montserrat_Regular? = view.findViewById(R.id.number)
    /**
     * Declared non-null, so the layout must contain R.id.downlaod.
     */
    val download: CardView = view.findViewById(R.id.downlaod)

}
