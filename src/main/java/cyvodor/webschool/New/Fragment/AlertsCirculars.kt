/*
 * Shows the list of circulars in a vertical RecyclerView and manages the storage-write permission
 * around it. onCreateView binds the views, runs the permission checks, then starts
 * circular_display, which passes the user id (plus the student id for guardians) to Volley_load
 * under "circulardetails". The returndata callback turns each JSON row into a Circ_pojo in the
 * shared data list and rebinds a CircularAdaptor, whose item click opens CircularDetails with the
 * circular id. A stored preference flag keyed by the permission name records that the permission
 * was requested, and later requests without a rationale are then sent to the app settings screen.
 */
package cyvodor.webschool.New.Fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvodor.webschool.New.Activity.CircularDetails
import cyvodor.webschool.New.Adaptor.CircularAdaptor
import cyvodor.webschool.Pojo.Circ_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load
import org.json.JSONArray

class AlertsCirculars : Fragment() {
    private var circularRv: RecyclerView? = null
    var noCircular: ConstraintLayout? = null
    /**
     * Cleared at the start of each load, so a recreated view lists each circular once.
     */
    var data = ArrayList<Circ_pojo>()
    /**
     * Request code passed with every direct WRITE_EXTERNAL_STORAGE request in this class.
     */
    private val EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100
    /**
     * Request code for the app settings screen opened from ask_permissn.
     */
    private val REQUEST_PERMISSION_SETTING = 101


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment


        val view: View =
            inflater.inflate(R.layout.fragment_alerts_circulars, container, false)



        circularRv = view.findViewById(R.id.circularRv)
        noCircular = view.findViewById(R.id.noCircular)


        circularRv?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))

        Environment.getExternalStorageDirectory()

        // ask_permissn still runs after this regardless of the outcome and makes its own check.
        if (!checkPermission()) {
            requestPermission()
        }


        ask_permissn()
        // Must follow the findViewById calls above, because the load callback hides or shows
        // circularRv and noCircular.
        circular_display()

        return view
    }

    private fun circular_display() {

        // Parameters handed to Volley_load; username is always sent and studentid only for
        // guardians.
        val map = java.util.HashMap<String, String>()
        data.clear()



        // Falls back to "0" when no user id is stored.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")


        // Only a stored login value of exactly "guardian" adds studentid; any other value sends
        // the username alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian")
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        Volley_load(
            activity, this,
                "circulardetails", map,
         object : Volley_load.Contents {



                override fun returndata(array: JSONArray?) {

                    if (array!!.length() > 0) {

                        // Each row is parsed in its own try, so a row missing any of the six keys
                        // is skipped and the rest still list. For example, with three rows where
                        // the second lacks filename, rows one and three are shown.
                        for (i in 0 until array.length()) {

                            try {

                                val jsonObject = array.getJSONObject(i)

                                val circ_pojo = Circ_pojo()

                                circ_pojo.title = jsonObject.getString("circular_subject")

                                circ_pojo.id = jsonObject.getString("circularid")

                                circ_pojo.descrp = jsonObject.getString("circular_contents")

                                circ_pojo.date = jsonObject.getString("circular_date")

                                circ_pojo.circular_attachment =
                                    jsonObject.getString("circular_attachment")

                                circ_pojo.filename = jsonObject.getString("filename")

                                data.add(circ_pojo)

                                // A new adapter is built and set after each parsed row; it shares
                                // the same data list, so the last one set holds every parsed row.
                                val adaptor = CircularAdaptor(
                                    activity, data,
                                    object : CircularAdaptor.Onitemclicklistner {
                                        // Only the circular id is passed on; CircularDetails
                                        // receives it under the extra key "id".
                                        override fun onItemClick(circ_pojo: Circ_pojo) {


                                            val intent =
                                                Intent(activity, CircularDetails::class.java)
                                            intent.putExtra("id", circ_pojo.id)

                                            startActivity(intent)
                                        }
                                    })

                                circularRv?.adapter = adaptor


                            } catch (e: Exception) {
                                // For example, with three rows that all fail, data is still empty
                                // at i = 2 and the placeholder is shown. If only row 0 fails, a
                                // later row fills data and the list stays visible.
                                e.printStackTrace()

                                // The list is hidden only when no row at all could be parsed.
                                if (data.isEmpty() && i == array.length() - 1) {
                                    circularRv?.visibility = View.GONE
                                    noCircular?.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {

                        // An empty response hides the list and shows the no-circular placeholder.
                        circularRv?.visibility = View.GONE
                        noCircular?.visibility = View.VISIBLE

                    }
                }
            })
    }

    /**
     * Does nothing once the permission is granted. Otherwise it has three paths: if a rationale is
     * due, it shows a dialog whose Grant button requests again; if the stored flag is set, it
     * shows a dialog leading to app settings; on a first request, it asks directly.
     */
    private fun ask_permissn() {
        if (ActivityCompat.checkSelfPermission(activity!!,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // shouldShowRequestPermissionRationale is true after an earlier denial where the
            // system will still show its own prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {

                val builder = AlertDialog.Builder(activity)
                builder.setTitle(resources.getString(R.string.need_storage_permission))
                builder.setMessage(resources.getString(R.string.app_storage_pemission))

                builder.setPositiveButton(
                    resources.getString(R.string.grant)
                ) { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                    ActivityCompat.requestPermissions(
                            activity!!, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), EXTERNAL_STORAGE_PERMISSION_CONSTANT
                    )
                }
                builder.setNegativeButton(
                    resources.getString(R.string.cancel)
                ) { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                }
                builder.show()
            } else if (Wschool.sharedPreferences.getBoolean(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false
                )
            ) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(resources.getString(R.string.need_storage_permission))
                builder.setMessage(
                        resources.getString(R.string.storage_permission_download_circulars_)
                )
                builder.setPositiveButton(
                    resources.getString(R.string.grant)
                ) { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                    // Builds a package: URI for this app so settings opens its own details page.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity!!.packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                }
                builder.setNegativeButton(
                    resources.getString(R.string.cancel)
                ) { dialog: DialogInterface, which: Int -> dialog.cancel() }
                builder.show()
            } else {
                ActivityCompat.requestPermissions(
                        activity!!, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), EXTERNAL_STORAGE_PERMISSION_CONSTANT
                )
            }

            // Remember that the permission has already been asked for
            Wschool.editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
            // commit writes synchronously, so the flag is stored before any later check; once set
            // it stays true in this code.
            Wschool.editor.commit()
        }
    }


    /**
     * If a rationale is due, this only shows a toast; otherwise it requests the permission
     * directly with code 100.
     */
    private fun requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            Toast.makeText(
                    activity,
                    resources.getString(R.string.storage_permission_circulars), Toast.LENGTH_LONG).show()
        } else {
            ActivityCompat.requestPermissions(
                    activity!!, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), EXTERNAL_STORAGE_PERMISSION_CONSTANT
            )
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; activity!! throws if the fragment is not
     * attached.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return result == PackageManager.PERMISSION_GRANTED
    }



}
