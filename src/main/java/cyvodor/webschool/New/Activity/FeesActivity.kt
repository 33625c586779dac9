package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.appbar.AppBarLayout
import cyvodor.webschool.New.Fragment.FeesAll
import cyvodor.webschool.New.Fragment.FeesInvoices
import cyvodor.webschool.New.Fragment.FeesPaid
import cyvodor.webschool.New.Fragment.FeesUnpaid
import cyvodor.webschool.New.Adaptor.InvoiceAdaptor
import cyvodor.webschool.Pojo.Fee_pojo
import cyvodor.webschool.Pojo.Invoice_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.TraknpayRequestActivity
import cyvodor.webschool.utils.ViewPagerAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen listing a student's fees and invoices. Every onResume it fetches payment settings, fee
 * details and paid invoices from the server, then shows them in four tabs. It also forwards the
 * fees the user selects to the payment screen.
 */
class FeesActivity : AppCompatActivity() {

    /**
     * Category names, filled in server order; id_array gets the matching category id at the same
     * step.
     */
    var listDataHeader:ArrayList<String> = ArrayList()
    var id_array:ArrayList<String> = ArrayList()
    /**
     * Fee rows per category, keyed by category name, so a repeated name replaces the earlier list.
     */
    var listDataChild:HashMap<String, ArrayList<Fee_pojo>> = HashMap()

    /**
     * Pager adapter; onResume clears it and prepareListData builds a new one with four fragments.
     */
    var adaptor: ViewPagerAdapter?=null

    /**
     * Sum of amount plus fine for every unpaid fee parsed; each feedetails response adds to it.
     */
    var amountToBe: Double = 0.0
    /**
     * Fees chosen for payment, set by setTotalSelectedAmount and posted as "sendarray"; while
     * still null, the string "null" is sent.
     */
    var jsonArray: JSONArray? = null
    /**
     * Whether online payment is configured; getPayDetails sets it, and it gates both the Pay Now
     * click and the button's visibility.
     */
    var payON: Boolean = false

    var invoiceList:ArrayList<Invoice_Pojo> = ArrayList()
    /**
     * Selected total formatted with two decimals, passed as the "amount" extra to the payment
     * screen.
     */
    var pay_string: String = ""

    /**
     * One invoice fragment per activity instance, reused on every reload; loadInvoces pushes its
     * data in directly.
     */
    val invoice = FeesInvoices()

    /**
     * Each of these getters runs findViewById on every access rather than caching the view.
     */
    val app_bar get() = findViewById<AppBarLayout>(R.id.app_bar)
    val toolbar_tittle get() = findViewById<View>(R.id.toolbar_tittle)
    val toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
    val tabs get() = findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
    val viewPagerS get() = findViewById<ViewPager>(R.id.viewPagerS)
    val progress get() = findViewById<View>(R.id.progress)
    val payNow get() = findViewById<View>(R.id.payNow)
    val amount get() = findViewById<android.widget.TextView>(R.id.amount)
    val selectedAmount get() = findViewById<android.widget.TextView>(R.id.selectedAmount)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)

        // Hides the toolbar title when the app bar is fully collapsed and shows it again once it
        // expands.
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            internal var scrollRange = -1
            internal var isShow = true

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is read on the first callback and cached. Later changes to the
                // range are not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // Offsets are negative while collapsing. With a range of 300, an offset of -300
                // gives 0, which means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    toolbar_tittle.visibility = View.INVISIBLE// Collapsed
                    isShow = true
                } else if (isShow) {
                    toolbar_tittle.visibility = View.VISIBLE // Expanded
                    isShow = false
                }
            }
        })

        payNow.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Taps do nothing until getPayDetails has found a non-empty api key.
                if(payON)
                    sendPayData()
            }
        })

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The toolbar navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })


    }

    /**
     * Posts to feepaiddetails and fills invoiceList, then hands the list to the invoice fragment.
     * Its adapter is only replaced if the fragment's view already exists.
     */
    private fun loadInvoces() {
        val fragmentManager = supportFragmentManager
        adaptor = ViewPagerAdapter(fragmentManager)

        val sr = object : StringRequest(
                Request.Method.POST,
                Wschool.base_URL+"feepaiddetails",
                object : Response.Listener<String>{
                    override fun onResponse(response: String?) {
                        try {

                            // Cleared first so a reload after onResume does not duplicate
                            // invoices.
                            invoiceList.clear()
                            val jobj = JSONObject(response)

                            if(jobj.getString("sts")=="1"){

                                val jarray = jobj.getJSONArray("result")
                                val count = jarray.length()
                                for(i in 0 until count){
                                    // A malformed entry is skipped and the rest are kept.
                                    try {
                                        val sObj = jarray.getJSONObject(i)
                                        val pojo = Invoice_Pojo()

                                        pojo.date = sObj.optString("date")
                                        // optInt gives 0 when "amount" is missing or not numeric.
                                        pojo.amount = sObj.optInt("amount")
                                        pojo.invoice = sObj.optString("invoice")
                                        pojo.url = sObj.optString("url")
                                        pojo.modeofpay = sObj.optString("modeofpay")

                                        invoiceList.add(pojo)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                invoice.invoiceList = invoiceList
                                // The safe calls skip this when the fragment's view isn't there
                                // yet; the list is still assigned to the fragment above.
                                invoice.invoiceRV?.adapter = InvoiceAdaptor(invoiceList, this@FeesActivity)
                                // Uses the raw entry count, skipped entries included: 3 entries
                                // with 1 bad one still hides noData with 2 rows.
                                invoice.noData?.visibility = if (count > 0) View.GONE else View.VISIBLE

                                viewPagerS?.adapter?.notifyDataSetChanged()

                            } else{
                                Toast.makeText(this@FeesActivity, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }

                },
                object : Response.ErrorListener{
                    override fun onErrorResponse(error: VolleyError?) {
                        Toast.makeText(this@FeesActivity,error.toString(),Toast.LENGTH_LONG).show()
                    }

                }){
            // Every request here sends the stored user id. The student id is added only for a
            // guardian login, and "0" is used for any missing preference.
            override fun getParams(): MutableMap<String, String?> {
                val map = HashMap<String, String?>()
                map["username"] = Wschool.sharedPreferences.getString("userid","0")
                if(Wschool.sharedPreferences.getString("login","0") == "guardian"){
                    map["studentid"] = Wschool.sharedPreferences.getString("studentid","0")
                }
                return map
            }
        }

        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(sr)

    }

    /**
     * Starts the invoice request, then replaces the fee collections and requests feedetails to
     * rebuild all four tabs. The two responses can arrive in either order.
     */
    private fun prepareListData() {

        loadInvoces()

        // New objects instead of clear(), so fragments from an earlier load keep their own lists.
        listDataHeader = ArrayList()
        id_array = ArrayList()
        listDataChild = HashMap()

        progress.visibility = View.VISIBLE

        val fragmentManager = supportFragmentManager
        adaptor = ViewPagerAdapter(fragmentManager)

        val stringrequest = object : StringRequest(Request.Method.POST, Wschool.base_URL+"feedetails", Response.Listener { response ->

            try {
                val jobj = JSONObject(response)
                if(jobj.getString("sts")=="1"){

                    val jarray = jobj.getJSONArray("rlt")

                    // These shared currency values default when the response omits them; every
                    // later amount label uses the symbol.
                    Wschool.currencySymbol = jobj.optString("currency_symbol","\u20B9")
                    Wschool.currencyString = jobj.optString("currency","INR")

                    // The total due is shown exactly as the server sends it, not computed from the
                    // rows.
                    amount.text  = Wschool.currencySymbol+ " " +jobj.optString("totaldueamount","0")

                    val count = jarray.length()
                    for(i in 0 until count){
                        try {
                            val category_obj = jarray.getJSONObject(i)
                            listDataHeader.add(category_obj.getString("feessubcategory_name"))
                            id_array.add(category_obj.getString("feessubcategoryid"))

                            val fee_array = category_obj.getJSONArray("table")

                            val fee_list = ArrayList<Fee_pojo>()

                            val fee_count = fee_array.length()
                            for(j in 0 until fee_count){
                                try {
                                    val feeobj = fee_array.getJSONObject(j)

                                    val pojo = Fee_pojo()
                                    pojo.title = feeobj.getString("frequency")
                                    // Displayed amount includes the fine: amount 1000 and fine 50
                                    // give 1050.0, shown with the currency symbol in Float form.
                                    val amt = feeobj.getDouble("amount").toFloat()+feeobj.getDouble("fine").toFloat()
                                    pojo.amount = Wschool.currencySymbol + " " + amt
                                    pojo.date = resources.getString(R.string.due_date)+" "+ feeobj.getString("due_date") + " " + feeobj.getString("due_month")+ " " + feeobj.getString("due_year")
                                    pojo.amt = feeobj.getDouble("amount").toFloat()
                                    pojo.fine = feeobj.getDouble("fine").toFloat()
                                    pojo.paymentmandatory = feeobj.getString("paymentmandatory")
                                    // Mandatory fees start as checked.
                                    pojo.checked = feeobj.getString("paymentmandatory") == "1"
                                    pojo.status = feeobj.getString("status")

                                    // Status "1" means paid. Any other value counts as unpaid and
                                    // adds amt to amountToBe.
                                    if(feeobj.getString("status") == "1"){
                                        pojo.pay = resources.getString(R.string.paid_on)  + " "+ feeobj.getString("paid_date")
                                        pojo.paid = true
                                    } else{
                                        pojo.pay = "Unpaid"
                                        pojo.paid = false
                                        amountToBe += amt
                                    }

                                    // The month must be a full English month name. A parse failure
                                    // throws, and the catch below drops this fee.
                                    val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH)
                                    val strDate = feeobj.getString("due_date") + " " + feeobj.getString("due_month")+ " " + feeobj.getString("due_year")
                                    val expire = sdf.parse(strDate)

                                    val currentDate = Date()

                                    // The due date parses to midnight of that day, so a fee is
                                    // already expired during its own due day.
                                    pojo.expired = expire!!.compareTo(currentDate) < 0

                                    fee_list.add(pojo)

                                } catch (e: Exception) {
                                    // Only this fee is dropped; the category and its other fees
                                    // stay.
                                    print(e)
                                }

                            }

                            Log.d("Size...", fee_count.toString())
                            listDataChild.put(listDataHeader[i], fee_list)

                            // The button appears here only if the payment-settings response
                            // already set payON; otherwise getPayDetails shows it when its
                            // response arrives.
                            if(payON)
                                payNow.visibility = View.VISIBLE

                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    // All three tab fragments share the same three collections, so they see the
                    // same Fee_pojo objects.
                    val all_list = FeesAll()

                    all_list.id_array = id_array
                    all_list.listDataChild = listDataChild
                    all_list.listDataHeader = listDataHeader

                    val unpaid_list = FeesUnpaid()

                    unpaid_list.id_array = id_array
                    unpaid_list.listDataChild = listDataChild
                    unpaid_list.listDataHeader = listDataHeader


                    val paid_list = FeesPaid()

                    paid_list.id_array = id_array
                    paid_list.listDataChild = listDataChild
                    paid_list.listDataHeader = listDataHeader

                    adaptor?.addFragment(all_list,resources.getString(R.string.all))
                    adaptor?.addFragment(unpaid_list,resources.getString(R.string.unpaid))
                    adaptor?.addFragment(paid_list,resources.getString(R.string.paid))
                    // The same invoice fragment goes into every new adapter, so data loadInvoces
                    // already gave it carries over.
                    adaptor?.addFragment(invoice,resources.getString(R.string.invoice))

                    viewPagerS?.adapter = adaptor
                    // A limit of 4 keeps all four pages alive, so their adapters stay around for
                    // the refresh below.
                    viewPagerS?.offscreenPageLimit = 4

                    // Removes page listeners from earlier loads, including the custom one added
                    // below, before the tabs register again.
                    viewPagerS?.clearOnPageChangeListeners()
                    tabs?.setupWithViewPager(viewPagerS)

                    progress.visibility = View.GONE

                    viewPagerS?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            // Runs once a page has settled. It refreshes the All and Unpaid lists
                            // so that changes made through the shared fee objects on one tab show
                            // on the other.
                            if(positionOffset == 0f && positionOffsetPixels == 0){
                                all_list.listAdapter?.notifyDataSetChanged()
                                unpaid_list.listAdapter?.notifyDataSetChanged()
                            }

                        }

                    })

                } else{
                    // The spinner is hidden on this path too. On a network error it stays visible.
                    progress.visibility = View.GONE
                    Toast.makeText(this, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                }

            }catch (t: Exception){
                t.printStackTrace()
            }


        },object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                Toast.makeText(this@FeesActivity,error.toString(),Toast.LENGTH_LONG).show()
            }
        }){
            override fun getParams(): MutableMap<String, String?> {
                val map = HashMap<String, String?>()
                map["username"] = Wschool.sharedPreferences.getString("userid","0")
                if(Wschool.sharedPreferences.getString("login","0") == "guardian"){
                    map["studentid"] = Wschool.sharedPreferences.getString("studentid","0")
                }
                return map
            }
        }

        // 20-second timeout with no retry, because retry rethrows and Volley then hands the error
        // to the error listener.
        stringrequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 20000
            }

            override fun getCurrentRetryCount(): Int {
                return 1
            }

            override fun retry(error: VolleyError) { throw error }
        }

        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringrequest)
    }

    /**
     * Posts to onlinepaymentdetails. An empty api_key turns online payment off; otherwise the
     * gateway settings are stored in the shared Wschool fields for the payment screen.
     */
    private fun getPayDetails(){

        val sr = object : StringRequest(Request.Method.POST, Wschool.base_URL+"onlinepaymentdetails",
            Response.Listener {
                try {
                    val jobj = JSONObject(it)
                    if(jobj.getString("sts")=="1"){
                        val data = jobj.getJSONObject("rlt")
                        if(data.getString("api_key") == ""){
                            payON = false
                        }else{
                            payON = true

                            Wschool.api_link = data.getString("api_key")
                            Wschool.req_link = data.getString("payment_request_link")
                            Wschool.salt = data.getString("salt")
                            // optString gives an empty string when split_info is absent.
                            Wschool.split_info = data.optString("split_info")
                        }
                        // Only shows the button; hiding it is left to onResume.
                        if(payON)
                            payNow.visibility = View.VISIBLE
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
                Toast.makeText(this@FeesActivity,it.toString(),Toast.LENGTH_LONG).show()
            }
        ){
            override fun getParams(): MutableMap<String, String?> {
                val map = HashMap<String,String?>()
                map["username"] = Wschool.sharedPreferences.getString("userid","0")
                if(Wschool.sharedPreferences.getString("login","0") == "guardian"){
                    map["studentid"] = Wschool.sharedPreferences.getString("studentid","0")
                }
                return map
            }
        }

        Volley.newRequestQueue(this).add(sr)

    }

    /**
     * Shows a progress dialog and posts the selected fees under a new order id to
     * saveonlinepaymentdetails. When the server answers sts "1", it opens the payment screen with
     * that id and the formatted amount.
     */
    private fun sendPayData(){

        val dialog  = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)

        if(dialog.window!=null){
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        if(dialog.window!=null){
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }

        dialog.show()

        // The order id is the current time in milliseconds; the same value goes to the server and
        // into the intent.
        val orderId: Long = System.currentTimeMillis()

        val map  = HashMap<String,String?>()
        map["username"] = Wschool.sharedPreferences.getString("userid","0")
        if(Wschool.sharedPreferences.getString("login","0") == "guardian"){
            map["studentid"] = Wschool.sharedPreferences.getString("studentid","0")
        }

        println("orderid__ "+orderId)
        map["order_id"] = ("" + orderId).trim()
        map["sendarray"] = ("" + jsonArray).trim()

        val sr = object : StringRequest(Request.Method.POST, Wschool.base_URL+"saveonlinepaymentdetails",
            Response.Listener {
                // Both listeners dismiss the dialog first, so it closes whether the request
                // succeeds or fails.
                dialog.dismiss()
                try {
                    val jobj = JSONObject(it)
                    println("Volley_Resp__ "+it)

                    if(jobj.getString("sts") == "1"){
                        Toast.makeText(this@FeesActivity,"Transaction data is saved.",Toast.LENGTH_LONG).show()

                        val intent = Intent(this@FeesActivity,TraknpayRequestActivity::class.java)

                        intent.putExtra("order_id",orderId.toString().trim())
                        intent.putExtra("amount",pay_string.trim())
                        // The payment screen is always started in "LIVE" mode.
                        intent.putExtra("mode", "LIVE")

                        startActivity(intent)
                    } else{
                        Toast.makeText(this@FeesActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                    // A response that is not valid JSON shows the same error toast as sts other
                    // than "1".
                    Toast.makeText(this@FeesActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                dialog.dismiss()
                Toast.makeText(this@FeesActivity,it.toString(),Toast.LENGTH_LONG).show()
            }){
            // Returns the map built before the request was created, so order_id and sendarray are
            // fixed at tap time.
            override fun getParams(): MutableMap<String, String?> {
                return map
            }
        }

        Volley.newRequestQueue(this).add(sr)

    }

    /**
     * Records the current selection: an amount of 1050.5 becomes "1050.50" in the label and in
     * pay_string, and json replaces the array that will be posted.
     */
    fun setTotalSelectedAmount(amount: Float, json: JSONArray) {
        pay_string = String.format(Locale.ENGLISH, "%.2f",amount)
        selectedAmount.text = Wschool.currencySymbol+" "+pay_string
        jsonArray = json
    }

    /**
     * Reloads everything on each resume. Pay Now stays hidden until the payment-settings request
     * reports a key.
     */
    override fun onResume() {
        super.onResume()
        adaptor = null
        payNow.visibility = View.GONE
        getPayDetails()
        prepareListData()
    }


    /**
     * The base context goes through LocaleHelper, so resources such as the due-date and paid-on
     * strings follow its locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
