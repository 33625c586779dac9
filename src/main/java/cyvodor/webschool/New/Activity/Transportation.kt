/*
 * Shows a transport screen with a horizontal, snapping list of route details loaded once at
 * creation, and a map holding a school marker and a vehicle marker that is refreshed by polling.
 * When the map is ready, onMapReady checks location permission and then calls setLocation.
 * setLocation requests tracking details, which place the school marker through setSchool, and
 * starts polling the vehicle position every five seconds through getLocation and setData_map.
 * Every request posts the user id from shared preferences, plus the student id for guardian
 * logins. The timer and request queue are shared by these methods and released in onDestroy.
 */
package cyvodor.webschool.New.Activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import cyvodor.webschool.New.Adaptor.RouteDetailsAdaptor
import cyvodor.webschool.Pojo.Route_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

class Transportation : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady, so every map call before then is skipped through the null
     * checks.
     */
    var map: GoogleMap? = null
    /**
     * The vehicle marker is created on the first position received and only moved afterwards, so
     * its title keeps the first geocoded address.
     */
    private var mMarcadorActual: Marker? = null
    var mapFragment: SupportMapFragment? = null

    var stringRequest: StringRequest? = null
    var requestQueue: RequestQueue? = null
    /**
     * Set in setLocation. It is cancelled in onDestroy, or when a poll returns a non-success
     * status, and then nothing else restarts polling.
     */
    var timer: Timer? = null
    /**
     * Request code checked in onRequestPermissionsResult to tell call-permission results apart
     * from location-permission results.
     */
    private val PHONE_CONSTANT = 100
    private val REQUEST_CONSTANT = 101
    var schoolpoint = LatLng(11.853859, 76.125546)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transportation)

        // A horizontal layout manager plus the LinearSnapHelper below make the route cards scroll
        // sideways and settle one card at a time.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        val linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(findViewById(R.id.recyclerView));

        // The route list loads independently of the map, so it can fill in before or after
        // onMapReady runs.
        display_details()

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        mapFragment =
            supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment?
        if (mapFragment != null) {
            // onMapReady is delivered later through this callback, after onCreate has finished.
            mapFragment!!.getMapAsync(this)
        }

        // The queue is created after getMapAsync, but because the map callback comes later,
        // getLocation normally finds it set; getInfo still creates its own queue if it is missing.
        requestQueue = Volley.newRequestQueue(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer first stops new polls from being queued, and stopping the queue
        // halts requests that are still pending.
        timer?.cancel()
        timer = null
        requestQueue?.stop()
    }

    /**
     * Called once from onMapReady, after the map is set, because the responses to these requests
     * draw markers on it.
     */
    fun setLocation() {


        getInfo()

        map?.uiSettings?.isRotateGesturesEnabled = true

        // This direct call plus the timer's zero delay sends two position requests at once at
        // start; after that the timer fires at 5000 ms, 10000 ms, and so on.
        getLocation()

        timer = Timer()
        // TimerTask.run executes on the timer's background thread. It only queues a Volley
        // request, and the response is handled by the listener in getLocation.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                getLocation()
            }
        }, 0, 5000)
    }

    private fun requestPermissionLocation() {
        // The permission is requested only when no rationale is due. When the system says a
        // rationale should be shown, this method does nothing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CONSTANT
            )
        }
    }

    private fun display_details() {

        val params = HashMap<String, String>()
        // userid falls back to "0" when it is not stored. studentid is added only when the stored
        // login value is exactly "guardian".
        params["username"] = Wschool.sharedPreferences.getString("userid", "0");
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0");
        }

        Volley_load(
            this@Transportation, "transportdetails", params,
            object : Volley_load.Contents {
                override fun returndata(TypeArray: JSONArray) {

                    // Each element must carry route_code, vehicle_no, time, driver_phone and
                    // destination. A row missing any of them throws inside the try and is skipped,
                    // while the other rows are still shown.
                    val length = TypeArray.length()
                    val trans_pojo = ArrayList<Route_pojo>()
                    if (length > 0) {

                        for (l in 0 until length) {
                            try {
                                val trans = Route_pojo()

                                trans.route_code =
                                    TypeArray.getJSONObject(l).getString("route_code")
                                trans.veh_number =
                                    TypeArray.getJSONObject(l).getString("vehicle_no")
                                trans.pick_tym = TypeArray.getJSONObject(l).getString("time")
                                trans.contact =
                                    TypeArray.getJSONObject(l).getString("driver_phone")
                                trans.destination =
                                    TypeArray.getJSONObject(l).getString("destination")
                                trans_pojo.add(trans)


                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The adapter is set whenever the array is non-empty, even if every row
                        // failed to parse and the list is empty. Only an empty array shows the
                        // no-data toast.
                        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = RouteDetailsAdaptor(trans_pojo, this@Transportation)
                    } else {
                        Toast.makeText(
                            this@Transportation,
                            this@Transportation.resources.getString(R.string.no_data_found),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            })


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PHONE_CONSTANT) {

            // An empty grantResults array is treated the same as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(
                    this,
                    resources.getString(R.string.call_permission_granted),
                    Toast.LENGTH_SHORT
                ).show()

            } else {

                Toast.makeText(
                    this,
                    resources.getString(R.string.call_permission_denied),
                    Toast.LENGTH_SHORT
                ).show()
            }


        } else if (requestCode == REQUEST_CONSTANT) {

            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(
                    this,
                    resources.getString(R.string.location_permission_granted),
                    Toast.LENGTH_SHORT
                ).show()

                // Enables the my-location layer only after a grant. On denial the map keeps
                // working without it.
                setMyLocationButton()
            } else {

                Toast.makeText(
                    this,
                    resources.getString(R.string.location_permission_denied),
                    Toast.LENGTH_SHORT
                ).show()

            }


        }
    }

    private fun checkLocationPermission(): Boolean {
        // Checks fine location only, whereas setMyLocationButton also accepts coarse location.
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        return result == PackageManager.PERMISSION_GRANTED

    }

    private fun getInfo() {

        val params = HashMap<String, String>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0");
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0");
        }


        val url = (Wschool.base_URL + "trackingdetails")

        // The progress dialog covers only this tracking request. Both the success listener and the
        // error listener dismiss it before doing anything else.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        val window = dialog.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val trackingRequest = object : StringRequest(Request.Method.POST, url, Response.Listener { result: String ->
            dialog.dismiss()
            try {
                val res_json = JSONObject(result)
                println("Volley_Resp__ $result")
                // getString throws when sts is absent or the body is not JSON. The catch below
                // then swallows the error and no school marker is placed.
                val sts = res_json.getString("sts")

                // Both branches place the school marker from the same literal coordinates, so the
                // status value does not change the outcome.
                if (sts != "1" && !sts.isEmpty()) {
                    setSchool("11.2123", "76.1188", "School name")
                } else {
                    setSchool("11.2123", "76.1188", "School name")

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        },
            Response.ErrorListener { error: VolleyError ->
                dialog.dismiss()

                // Timeouts and no-connection errors get the network message. Every other Volley
                // error gets the generic error text.
                if (error is TimeoutError || error is NoConnectionError) {
                    Toast.makeText(
                        this@Transportation,
                        this@Transportation.resources.getString(R.string.network_not_connected),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(this@Transportation, this@Transportation.resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                }})
        {
            override fun getParams(): Map<String, String> {

                return params
            }
        }
        // Caching is disabled so that each POST reaches the server.
        trackingRequest.setShouldCache(false)

        // Reuses the activity's queue when it exists, so onDestroy's stop also covers this
        // request.
        val queue = requestQueue ?: Volley.newRequestQueue(this)
        queue.add<String>(trackingRequest)

    }

    private fun getLocation() {

        val url = Wschool.base_URL + "vehicletracking"

        val params = HashMap<String, String>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0");
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0");
        }

        // The request is stored in a field and rebuilt on every poll, so the field always holds
        // the latest poll request.
        stringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener { result: String ->

            try {
                val res_json = JSONObject(result)
                println("Volley_Resp__ $result")
                val sts = res_json.getString("sts")
                val rlt = res_json.optJSONObject("rlt")

                // Only status "1" with a non-empty rlt moves the marker. Any other status cancels
                // the timer and shows the error toast, ending polling for this activity.
                if (sts == "1" && rlt.length() > 0) {

                    val lato = rlt.getString("latitude")
                    val lono = rlt.getString("longitude")

                    // setData_map runs on the response thread. A non-numeric latitude or longitude
                    // throws there and is caught just below, leaving the marker where it was.
                    setData_map(lato, lono)


                } else {
                    timer?.cancel()
                    Toast.makeText(this@Transportation, this@Transportation.resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        },
            Response.ErrorListener { error: VolleyError ->

                if (error is TimeoutError || error is NoConnectionError) {
                    Toast.makeText(
                        this@Transportation,
                        this@Transportation.resources.getString(R.string.network_not_connected),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(this@Transportation, this@Transportation.resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                }
            })
        {
            override fun getParams(): Map<String, String> {

                return params
            }
        }

        // Without a queue the request is built but never sent, so that poll is silently dropped.
        if (requestQueue != null) {
            if (stringRequest != null) {
                stringRequest!!.setShouldCache(false)
            }
            if (requestQueue != null) {
                requestQueue!!.add<String>(stringRequest)
            }
        }


    }

    @Throws(IOException::class)
    fun setData_map(lato: String, lono: String) {

        val latitude = lato.toDouble()
        val longitude = lono.toDouble()

        val latLng = LatLng(latitude, longitude)
        var titleStr = ""
        val location = Location("")//provider name is unnecessary
        location.latitude = latitude
        location.longitude = longitude

        // The address lookup is attempted only when fine location is granted. Otherwise titleStr
        // stays "" and only the position is used.
        if (ContextCompat.checkSelfPermission(
                this@Transportation,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val gCoder = Geocoder(this@Transportation, Locale.getDefault())
            // No address, or no network for the lookup, leaves the title empty; the marker still moves.
            val direcciones = try { gCoder.getFromLocation(latitude, longitude, 1) } catch (e: IOException) { null }
            // Takes the first address line of the single result requested. The locality and admin
            // area values below are read but not used.
            titleStr = direcciones?.getOrNull(0)?.getAddressLine(0) ?: "" // Dirección completa
            val DirCalle = direcciones?.getOrNull(0)?.locality  // Ciudad
            val DirPais = direcciones?.getOrNull(0)?.adminArea // Estado/Provincia
        }

        if (mMarcadorActual != null) {
            // Later polls only move the marker, leaving the camera where the user left it.
            mMarcadorActual?.position = latLng
        } else {
            //Adding the vehicle marker
            mMarcadorActual = map?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(titleStr)
            )

            // The van icon is set once, when the marker is created.
            mMarcadorActual?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.van))

            //Moving the camera
            map?.moveCamera(
                CameraUpdateFactory.newLatLng(latLng)
            )
            //Moving the camera
            map?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    14f
                )
            )
        }


    }


    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap

        // Polling starts in both branches, so the vehicle is tracked even while the permission
        // request is pending.
        if (!checkLocationPermission()) {
            requestPermissionLocation()
        } else {
            setMyLocationButton()

        }

        setLocation()
    }

    private fun setMyLocationButton() {
        // Either fine or coarse location is enough. With neither, permission is requested again
        // and the button stays unchanged.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            requestPermissionLocation()
            return
        }

        if (map != null) {
            map!!.isMyLocationEnabled = true

        }

        if (map != null) {
            map!!.uiSettings.isMyLocationButtonEnabled = true

        }

        val locationButton =
            mapFragment?.view?.findViewWithTag<View>("GoogleMapMyLocationButton")
        // Looks up the map's own my-location button by its view tag so its layout rules can be
        // changed.
        val rlp = locationButton?.layoutParams as RelativeLayout.LayoutParams

        // Clearing the top rule before adding the bottom rule moves the button from the top to the
        // bottom of the map.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)


        // Sets 30 px margins on the right and bottom, leaving left and top at zero.
        rlp.setMargins(0, 0, 30, 30)
    }

    /**
     * Every call adds a new school marker. In this activity it is reached only from the tracking
     * response, once per setLocation call.
     */
    fun setSchool(lato: String, lono: String, titleS: String) {

        val latitude = lato.toDouble()
        val longitude = lono.toDouble()

        val latLng = LatLng(latitude, longitude)

        val location = Location("")//provider name is unnecessary
        location.latitude = latitude
        location.longitude = longitude

        val markerOptions = MarkerOptions()
            .position(latLng)
            .title(titleS)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_pin)

            )


        if (map != null) {
            //Moving the camera

            map!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            // The zoom-12 move replaces the plain move just before it, so the view ends centred on
            // the school at that zoom.
            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));
        }

        if (map != null) {
            //Adding the school marker
            map!!.addMarker(markerOptions)
        }




    }


    /**
     * Hands the result of LocaleHelper.onAttach to the superclass, so resources, including the
     * toast strings, are resolved through that context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase
            )
        )

    }


}
