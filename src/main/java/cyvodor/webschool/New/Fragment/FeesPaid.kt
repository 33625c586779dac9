/*
 * Shows fees in an expandable list grouped by header, lets the user toggle each unpaid fee's
 * checked state, and recomputes a selected amount after each toggle. The host fills
 * listDataHeader, listDataChild and id_array before the view is created. onCreateView hands these
 * to a Fee_expandadap along with a click listener, then expands the groups. Each click flips
 * isChecked, calls getAmount and pushes the map back to the adapter. onResume also calls
 * getAmount, so total follows the current checks.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import cyvodor.webschool.New.Adaptor.Fee_expandadap
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeesPaid : Fragment() {
    /**
     * Group keys in display order. Each one must be a key of listDataChild, because getAmount
     * dereferences every group with !!.
     */
    var listDataHeader :  ArrayList<String> = ArrayList()
    var listDataChild : HashMap<String, ArrayList<Fee_pojo>> = HashMap()
    var listAdapter : Fee_expandadap?=null
    //subcategory ids, one per group header
    var id_array:  ArrayList<String> = ArrayList()
    var fee_list: ExpandableListView?=null
    var total = 0.0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_fees_paid, container, false)
        fee_list = view?.findViewById<ExpandableListView>(R.id.fee_list)

        listAdapter = Fee_expandadap(activity, listDataHeader, listDataChild,id_array,2,object :Fee_expandadap.OnItemClickListner{
            override fun onItemClick(parentPos: Int, childPos: Int) {
                var fee_pojo = listDataChild[listDataHeader[parentPos]]?.get(childPos)
                // Only fees not yet paid react to a click. A checked fee is unchecked unless
                // paymentmandatory is "1", in which case it stays checked. An unchecked fee
                // becomes checked.
                if(fee_pojo==null || !fee_pojo.isPaid){
                    if(fee_pojo!=null && fee_pojo.isChecked){
                        if(fee_pojo.paymentmandatory != "1"){
                            fee_pojo.isChecked=false
                        }
                    }
                    else if(fee_pojo!=null){
                        fee_pojo.isChecked=true
                    }
                    // Totals are recomputed before the adapter is refreshed, both from the same
                    // map the adapter shows.
                    getAmount()
                    listDataChild.get(listDataHeader[parentPos])!![childPos]=fee_pojo!!
                    if(listAdapter!=null){
                        listAdapter!!.notify_data(listDataChild)
                    }
                }

            }

        })
        fee_list?.setAdapter(listAdapter)
        // Expands one group for each header present at this moment. Headers added later start
        // collapsed.
        for (i in 0 until listDataHeader.size){
            fee_list?.expandGroup(i)
        }
        listAdapter?.notifyDataSetChanged()
        return view
    }

    override fun onResume() {
        super.onResume()
        getAmount()
    }
    /**
     * Adds up amt and fine of checked fees with status "0", per group. A group makes an entry only
     * when its amount is above zero, e.g. two checked fees of 100 and 50 with fine 5 give amount
     * "150.0", fine "5.0". The total is then 155.0. Here selected_fees is built but not passed on.
     */
    private fun getAmount() {
        var selected_fees = JSONArray()
        var total_fine = 0.0
        var total_amt = 0.0
        var sum_amt = 0.0
        var sum_fine = 0.0
        for (i in 0 until listDataHeader.size) {
            var group = listDataChild[listDataHeader[i]]
            for (j in 0 until group!!.size) {
                // Only checked fees whose status is "0" add to the sums. Other fees are skipped
                // even when checked.
                if (group[j].isChecked && group[j].status == "0") {
                    val amt = group[j].amt.toDouble()
                    val fine = group[j].fine.toDouble()
                    total_amt += amt
                    total_fine += fine
                }
            }
            if (total_amt > 0) {
                val obj = JSONObject()
                try {
                    obj.put("feessubcategoryid", id_array[i])
                    obj.put("amount", total_amt.toString())
                    obj.put("fine", total_fine.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                selected_fees.put(obj)
                sum_amt += total_amt
                sum_fine += total_fine

            }
            // Reset for each group, so each JSON entry carries only that group's own amount and
            // fine.
            total_amt = 0.0
            total_fine = 0.0
        }
        total = sum_amt+sum_fine
    }
}
