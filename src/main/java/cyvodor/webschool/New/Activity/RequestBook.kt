/*
 * Lets the user pick a book category and then a book from two linked spinners, shows the chosen
 * book's details, and sends a request for that book. onCreate gives the book spinner a
 * placeholder-only adapter and starts category_Listing, whose answer fills the category lists and
 * passes them to setCat. Choosing a category stores its id in cat_id and calls booklisting, which
 * rebuilds book_data and the book spinner. Choosing a book stores its id in lib_id and fills four
 * detail views. The request button calls request_book only when both ids are non-empty, and each
 * server call sends the stored userid plus, for guardian logins, the stored studentid.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.Pojo.Book_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Volley_load
import cyvodor.webschool.utils.Volley_simpleapi

import org.json.JSONArray

class RequestBook : AppCompatActivity() {

    /**
     * Category names shown in the spinner, with the placeholder at index 0, so the list is always
     * one longer than catid_Array.
     */
    var cat_array= ArrayList<String> ()
    var book_array= ArrayList<String>()
     /**
      * Category ids in server order, so spinner position p belongs to catid_Array[p-1].
      */
     var catid_Array= ArrayList<String>()
    var book_adap:ArrayAdapter<String>?=null
    var cat_adap:ArrayAdapter<String>?=null
    /**
     * Empty string means no category is chosen; the request button checks for this.
     */
    var cat_id:String?=null
    var lib_id:String?=null
    /**
     * Parsed books for the current category, in the same order as book_array after its
     * placeholder, so position p maps to book_data[p-1].
     */
    var book_data= ArrayList<Book_pojo> ()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_book)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Until a category is chosen, the book spinner holds only this placeholder.
        book_array.add(resources.getString(R.string.select_book))
        book_adap= ArrayAdapter(this,R.layout.spinner_item_lightblack,book_array)
        book_adap?.setDropDownViewResource(R.layout.spinner_drop_item)
        val book_spinner = findViewById<Spinner>(R.id.book_list)
        book_spinner.adapter=book_adap
        // The placeholder is added and the request is started here, but the category spinner gets
        // its adapter only later, in setCat.
        category_Listing()

        val category_list = findViewById<Spinner>(R.id.category_list)

        category_list.onItemSelectedListener=object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Cleared first, so picking the placeholder leaves no old id and the request
                // button is blocked.
                cat_id=""
                if (position!=0)
                {
                    // position 0 is the "select category" placeholder
                    cat_id=catid_Array[position-1]
                    booklisting()
                }


            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val book_list = findViewById<Spinner>(R.id.book_list)

        book_list.onItemSelectedListener=object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Reset on each selection, so returning to the placeholder blocks the request
                // again.
                lib_id=""

                if (position!=0)
                {
                    // For example, position 2 reads book_data[1], the second book parsed from the
                    // last booklisting answer.
                    lib_id=book_data.get(position-1).id
                    findViewById<Montserrat_Regular>(R.id.isbn).setText(resources.getString(R.string.isbn_no)+" "+book_data.get(position-1).isbn)

                    findViewById<Montserrat_Regular>(R.id.author).setText(resources.getString(R.string.auth_name)+" "+book_data.get(position-1).author)

                    findViewById<Montserrat_Regular>(R.id.duedate).setText(resources.getString(R.string.due_date)+" "+book_data.get(position-1).duedate)
                    findViewById<Montserrat_Regular>(R.id.numbr).setText(resources.getString(R.string.book_no)+" "+book_data.get(position-1).booknmb)

                }

                else
                {
                    // On the placeholder, the labels are kept but their values are cleared.
                    findViewById<Montserrat_Regular>(R.id.isbn).setText(resources.getString(R.string.isbn_no)+" ")
                    findViewById<Montserrat_Regular>(R.id.author).setText(resources.getString(R.string.auth_name)+" ")
                    findViewById<Montserrat_Regular>(R.id.duedate).setText(resources.getString(R.string.due_date)+" ")
                    findViewById<Montserrat_Regular>(R.id.numbr).setText(resources.getString(R.string.book_no)+" ")
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        findViewById<Button>(R.id.request).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Both ids must be non-empty; otherwise a toast is shown and no request is sent.
                if (cat_id!="" && lib_id!="")
                {
                    request_book()
                }
                else
                {
                    Toast.makeText(this@RequestBook,resources.getString(R.string.choose_book_details),Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    private fun request_book() {

        val params: MutableMap<String, String> = HashMap()
        // A missing userid is sent as "0", which is the default passed to getString.
        params["username"] = Wschool.sharedPreferences.getString("userid","0")
        // lib_id has passed the non-empty check in the button listener before this runs.
        params["libraryid"]= lib_id!!
        // Only guardian logins add the student id; booklisting and category_Listing follow the
        // same rule.
        if (Wschool.sharedPreferences.getString("login", "0").equals("guardian")) {
            params["studentid"]=Wschool.sharedPreferences.getString("studentid","0")
        }
        Volley_simpleapi(this@RequestBook, "bookrequest", params, object : Volley_simpleapi.Contents {
            override fun returndata(success: Boolean) {
                if (success)
                {
                    Toast.makeText(this@RequestBook,resources.getString(R.string.book_request_sent),Toast.LENGTH_SHORT).show()
                    // The activity closes only after a successful request; on failure the user
                    // stays and can try again.
                    finish()
                }
                else
                {
                    Toast.makeText(this@RequestBook,resources.getString(R.string.requesst_failed),Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    private fun booklisting() {

        val params: MutableMap<String, String> = HashMap()
        params["username"] = Wschool.sharedPreferences.getString("userid","0")
        // cat_id was set from catid_Array just before this call, so it holds the chosen category's
        // id.
        params["bookcategoryid"] = cat_id.toString()
        if (Wschool.sharedPreferences.getString("login", "0").equals("guardian")) {
            params["studentid"]=Wschool.sharedPreferences.getString("studentid","0")
        }

        Volley_load(this@RequestBook, "booklistcategorywise", params, object : Volley_load.Contents {
            override fun returndata(response: JSONArray?) {
                // Both lists are replaced with new objects rather than cleared. The adapter built
                // earlier still points at the old book_array, so a new adapter has to be built
                // below.
                book_data= ArrayList()
                book_array= ArrayList()
                book_array.add(resources.getString(R.string.select_book))
                // The response is assumed to be non-null here.
                val bookCount = response!!.length()

                if (bookCount>0)
                {
                    // A row missing any field throws before either list grows, so it is skipped
                    // and book_array and book_data stay aligned.
                    for (i in 0..bookCount - 1) {
                        try {

                            val jsonObject = response.getJSONObject(i)
                            val bookPojo = Book_pojo()
                            bookPojo.id=jsonObject.getString("libraryid")
                            bookPojo.isbn=jsonObject.getString("librarybooks_isbn")
                            bookPojo.author=jsonObject.getString("librarybooks_author")
                            bookPojo.duedate=jsonObject.getString("due_date")
                            bookPojo.bookname=jsonObject.getString("librarybooks_title")
                            bookPojo.booknmb=jsonObject.getString("librarybooks_lbookno")

                            book_array.add(jsonObject.getString("librarybooks_title"))
                            book_data.add(bookPojo)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                else
                {
                    // This runs only when the answer has no rows; the empty spinner is still
                    // installed below.
                    Toast.makeText(this@RequestBook,resources.getString(R.string.no_book_found),Toast.LENGTH_SHORT).show()
                }

                // The spinner gets a new adapter on every answer; when no book came back it holds
                // only the placeholder, so no book of the previously chosen category stays.
                book_adap= ArrayAdapter(this@RequestBook,R.layout.spinner_item_lightblack,book_array)
                book_adap?.setDropDownViewResource(R.layout.spinner_drop_item)
                val book_list = findViewById<Spinner>(R.id.book_list)
                book_list.adapter=book_adap



            }
        })
    }


    fun setCat() {

        // toList() gives the adapter a snapshot copy, so later changes to cat_array do not reach
        // the spinner unless setCat runs again.
        cat_adap= ArrayAdapter(this,R.layout.spinner_item_lightblack,cat_array.toList())
        cat_adap?.setDropDownViewResource(R.layout.spinner_drop_item)
        val category_list = findViewById<Spinner>(R.id.category_list)
        category_list.adapter=cat_adap
    }

    private fun category_Listing() {
        val params: MutableMap<String, String> = HashMap()
        params["username"] = Wschool.sharedPreferences.getString("userid","0")
        if (Wschool.sharedPreferences.getString("login", "0").equals("guardian")) {
            params["studentid"]=Wschool.sharedPreferences.getString("studentid","0")
        }


        // The placeholder goes in before the request, so server names start at index 1. For
        // example, an answer with two categories gives cat_array [placeholder, A, B] and
        // catid_Array [idA, idB], and position 2 selects idB.
        cat_array.add(resources.getString(R.string.select_category))
        Volley_load(this@RequestBook, "bookcategorylist", params, object : Volley_load.Contents {
            override fun returndata(response: JSONArray?) {


                val categoryCount = response!!.length()

                if (categoryCount>0)
                {
                    for (i in 0..response.length() - 1) {
                        try {

                            val jsonObject = response.getJSONObject(i)
                            // The id is read before either list grows, so a row lacking one adds
                            // neither and position p still maps to catid_Array[p-1].
                            val catid = jsonObject.getString("bookcategoryid")
                            cat_array.add(jsonObject.getString("bookcategory_name"))
                            catid_Array.add(catid)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    // Runs once after every row is read, so the spinner shows the full list.
                    setCat()
                }

                else
                {
                    // When no categories come back, setCat is not called, so this code never gives
                    // the category spinner an adapter.
                    Toast.makeText(this@RequestBook,resources.getString(R.string.categories_unavailable_),Toast.LENGTH_SHORT).show()
                }


            }
        })
    }

    /**
     * The base context comes from LocaleHelper.onAttach, so every resources.getString call in this
     * activity resolves through that context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
