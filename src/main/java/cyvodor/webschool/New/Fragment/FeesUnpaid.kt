/*
 * Runs the same selection flow as FeesPaid, but uses Float sums and reports the result to the
 * host. Every toggle and every resume runs getAmount. getAmount builds one JSON entry per group
 * and passes the grand total and that array to FeesActivity.setTotalSelectedAmount. The host must
 * fill the header, child and id lists before the view exists. The fragment must also sit in a
 * FeesActivity, because getAmount casts activity to it without a check.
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

class FeesUnpaid : Fragment() {
    var listDataHeader :  ArrayList<String> = ArrayList()
    var listDataChild : HashMap<String, ArrayList<Fee_pojo>> = HashMap()
    var listAdapter : Fee_expandadap?=null
    //subcategory ids, one per group header
    var id_array:  ArrayList<String> = ArrayList()
    var fee_list:ExpandableListView?=null
    /**
     * Grand total of amounts plus fines from the last getAmount run, which is also sent to the
     * activity.
     */
    var total:Float= 0f
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_fees_unpaid, container, false)
        fee_list = view?.findViewById<ExpandableListView>(R.id.fee_list)

        listAdapter = Fee_expandadap(activity, listDataHeader, listDataChild,id_array,1,object :Fee_expandadap.OnItemClickListner{
            override fun onItemClick(parentPos: Int, childPos: Int) {
                var fee_pojo = listDataChild[listDataHeader[parentPos]]?.get(childPos)
                // Toggle rule: a checked, non-mandatory fee unchecks, a checked fee with
                // paymentmandatory "1" stays checked, and an unchecked fee checks. Paid fees
                // ignore clicks.
                if(fee_pojo==null || !fee_pojo.isPaid){
                    if(fee_pojo!=null && fee_pojo.isChecked){
                        if(fee_pojo.paymentmandatory != "1"){
                            fee_pojo.isChecked=false
                        }
                    }
                    else if(fee_pojo!=null){
                        fee_pojo.isChecked=true
                    }
                    getAmount()
                    listDataChild.get(listDataHeader[parentPos])!![childPos]=fee_pojo!!
                    if(listAdapter!=null){
                        listAdapter!!.notify_data(listDataChild)
                    }
                }

            }

        })
        fee_list?.setAdapter(listAdapter)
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
     * Example: one group has checked fees of 100 and 50 with fines 5 and 0, and a second group has
     * nothing checked. The first entry gets amount "150.0" and fine "5.0", the second gets "0.0"
     * and "0.0", and total is 155.0.
     */
    private fun getAmount() {
        var selected_fees = JSONArray()
        var total_fine = 0f
        var total_amt = 0f
        var sum_amt = 0f
        var sum_fine = 0f
        for (i in 0 until listDataHeader.size) {
            var group = listDataChild[listDataHeader[i]]
            for (j in 0 until group!!.size) {
                if (group[j].isChecked && group[j].status == "0") {
                    val amt = group[j].amt
                    val fine = group[j].fine
                    total_amt += amt
                    total_fine += fine
                }
            }
            // Unlike FeesPaid's > 0, zero-amount groups are included in selected_fees.
            if (total_amt >= 0) {
                val obj = JSONObject()
                try {
                    // id_array needs at least as many entries as listDataHeader, because it is
                    // read with the same group index.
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
            total_amt = 0f
            total_fine = 0f
        }
        total = sum_amt+sum_fine
        Log.d("fee unpaid",selected_fees.toString())
        (activity as FeesActivity).setTotalSelectedAmount(total,selected_fees)
    }
}
