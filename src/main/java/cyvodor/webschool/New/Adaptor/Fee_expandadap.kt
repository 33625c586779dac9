/*
 * Shows fee groups as expandable headers with their fees beneath. Each fee row carries a tick that
 * is hidden once the fee is paid. Every child count, child lookup and child view goes through
 * shown, which works out from listDataChild and the current mode which positions in the group's
 * full list are on display. notify_data swaps the map and redraws the list. A row tap passes the
 * full-list index, not the visible position, to the listener.
 */
package cyvodor.webschool.New.Adaptor

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView

import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.R

/**
 * Fee groups (headers) and their fees with a tick. Mode 0 shows every fee, 1 the unpaid ones, 2 the
 * paid ones. A tap reports the group and the fee's index in the full group list, so callers can
 * index listDataChild directly.
 */
class Fee_expandadap(val context: Context?,
                     val listDataHeader: ArrayList<String>,
                     var listDataChild: HashMap<String, ArrayList<Fee_pojo>>,
                     val id_array: ArrayList<String>,
                     val mode: Int,
                     val listner: OnItemClickListner) : BaseExpandableListAdapter() {

    /**
     * The caller implements this; childPosition here is an index into that group's list in
     * listDataChild, not a visible row number.
     */
    interface OnItemClickListner {
        fun onItemClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * Replaces the whole map rather than merging into it, so a group missing from the new map
     * shows no children.
     */
    fun notify_data(map: HashMap<String, ArrayList<Fee_pojo>>) {
        listDataChild = map
        notifyDataSetChanged()
    }

    // Indexes in the group's full list of the fees this mode shows
    private fun shown(group: Int): List<Int> {
        val fees = listDataChild[listDataHeader[group]] ?: ArrayList()
        // With mode 1 and paid flags [true, false, false], mode == 2 is false, so only unpaid fees
        // pass and this returns [1, 2]. Mode 2 would return [0]. Any mode other than 0 or 2
        // filters like 1.
        return fees.indices.filter { mode == 0 || fees[it].isPaid == (mode == 2) }
    }

    override fun getGroupCount() = listDataHeader.size
    override fun getChildrenCount(groupPosition: Int) = shown(groupPosition).size
    override fun getGroup(groupPosition: Int) = listDataHeader[groupPosition]
    /**
     * The non-null assertion is reached only for groups with children, and a header with no map
     * entry reports zero children.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) =
            listDataChild[listDataHeader[groupPosition]]!![shown(groupPosition)[childPosition]]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    /**
     * Ids are visible positions and hasStableIds is false, so the list does not rely on them
     * across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        (view as TextView).text = listDataHeader[groupPosition]
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.fee_child, parent, false)
        val pojo = getChild(groupPosition, childPosition)
        view.findViewById<TextView>(R.id.title).text = pojo.title
        view.findViewById<TextView>(R.id.amount).text = pojo.amount
        view.findViewById<TextView>(R.id.pay).text = pojo.pay
        val date = view.findViewById<TextView>(R.id.date)
        date.text = pojo.date
        // An unpaid fee past its due date shows its date in red
        date.setTextColor(if (pojo.expired && !pojo.isPaid) Color.RED else Color.GRAY)
        val tick = view.findViewById<CheckBox>(R.id.tick)
        tick.isChecked = pojo.isChecked
        // INVISIBLE rather than GONE keeps the tick's space, so paid and unpaid rows keep the same
        // layout.
        tick.visibility = if (pojo.isPaid) View.INVISIBLE else View.VISIBLE
        val index = shown(groupPosition)[childPosition]
        // The listener is set again on every bind because convertView may be a recycled row from
        // another group or position.
        view.setOnClickListener { listner.onItemClick(groupPosition, index) }
        return view
    }
}
