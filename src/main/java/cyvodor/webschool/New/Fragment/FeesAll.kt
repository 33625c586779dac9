/*
 * Shows fee categories in an expandable list and lets the user pick fees to pay, passing the
 * running total to the host FeesActivity. The three collections it shares with Fee_expandadap are
 * listDataHeader, the id_array entries at the same indexes, and listDataChild, which maps each
 * header to its fees. A tap toggles a fee's checked flag, and getAmount then sums the checked
 * unpaid fees. getAmount sends the activity that total together with a JSON array of per-category
 * amounts. The host must be a FeesActivity, because getAmount casts to it.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import androidx.fragment.app.Fragment

import cyvodor.webschool.New.Activity.FeesActivity
import cyvodor.webschool.New.Adaptor.Fee_expandadap
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeesAll : Fragment() {
    var fee_list: ExpandableListView? = null
    var listAdapter: Fee_expandadap? = null
    var total = 0f
    var listDataHeader : ArrayList<String> = ArrayList()
    var id_array : ArrayList<String> = ArrayList()
    var listDataChild = HashMap<String, ArrayList<Fee_pojo>>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_fees_all, container, false)
        fee_list = view.findViewById<ExpandableListView>(R.id.fee_list)
        listAdapter = Fee_expandadap(activity, listDataHeader, listDataChild, id_array, 0, object : Fee_expandadap.OnItemClickListner {
            override fun onItemClick(groupPosition: Int, childPosition: Int) {
                val pojo = listDataChild.get(listDataHeader.get(groupPosition))?.get(childPosition)
                // Taps on paid fees do nothing.
                if (pojo == null || !pojo.isPaid) {
                    if (pojo != null && pojo.isChecked) {
                        // A fee whose paymentmandatory is "1" stays checked once checked; any
                        // other unchecked fee becomes checked on tap.
                        if (pojo.paymentmandatory != "1") {
                            pojo.setChecked(false)
                        }
                    } else if (pojo != null) {
                        pojo.setChecked(true)
                    }
                    // Recomputed on every tap so the activity's total always matches the current
                    // selection.
                    getAmount()
                    listDataChild.get(listDataHeader.get(groupPosition))!!.set(childPosition, pojo!!)
                    if (listAdapter != null) {
                        listAdapter!!.notify_data(listDataChild)
                    }
                }
            }
        })
        fee_list?.setAdapter(listAdapter)
        // Expands every group that exists when the view is created.
        for (i in listDataHeader.indices) {
            fee_list?.expandGroup(i)
        }
        if (listAdapter != null) {
            listAdapter!!.notifyDataSetChanged()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the total on resume so the activity reflects the current selection.
        getAmount()
    }

    private fun getAmount() {
        var amt = 0f
        var fin = 0f
        val selectedFees = JSONArray()
        for (i in listDataHeader.indices) {
            // Every header must have an entry in listDataChild, or the !! throws.
            val feeCount = listDataChild.get(listDataHeader[i])!!.size
            var groupAmount = 0f
            var groupFine = 0f
            for (j in 0 until feeCount) {
                val pojo = listDataChild.get(listDataHeader[i])?.get(j)!!
                if (pojo.isChecked) {
                    // Only fees with status "0" are summed; checked fees with any other status add
                    // nothing.
                    if (pojo.status == "0") {
                        groupAmount += pojo.amt
                        groupFine += pojo.fine
                    }
                }
            }
            // Only groups with a selected unpaid amount are sent
            if (groupAmount > 0) {
                val feeEntry = JSONObject()
                try {
                    // id_array[i] must belong to the header at the same index i.
                    feeEntry.put("feessubcategoryid", id_array[i])
                    feeEntry.put("amount", groupAmount.toString())
                    feeEntry.put("fine", groupFine.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                selectedFees.put(feeEntry)
                amt += groupAmount
                fin += groupFine
            }
        }
        // Fines are included, so checked unpaid fees of amounts 100 and 50 with fines 10 and 0
        // give one entry with amount "150.0" and fine "10.0", and a total of 160.
        total = amt + fin
        Log.d("fee all", selectedFees.toString())
        (activity as FeesActivity).setTotalSelectedAmount(total, selectedFees)
    }

}
