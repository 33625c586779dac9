package cyvodor.webschool

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Typeface
import java.text.DateFormatSymbols

class Wschool : Application() {
    override fun onCreate() {
        super.onCreate()
        // Opened before any activity starts, so the lateinit fields are set before activities read
        // them.
        sharedPreferences = getSharedPreferences("wschool", MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // The login answer's base_URL is kept; until then the school server of the setting is used.
        base_URL = sharedPreferences.getString("base_URL", null) ?: getString(R.string.base_url)
        // Read here once from the stored login.
        employee_log = sharedPreferences.getString("login", "") == "employee"
        regularTypeface = Typeface.createFromAsset(assets, "fonts/Montserrat-Regular.ttf")
        semiBoldTypeface = Typeface.createFromAsset(assets, "fonts/Montserrat-SemiBold.ttf")
    }

    companion object {
        lateinit var sharedPreferences: SharedPreferences
        lateinit var editor: SharedPreferences.Editor
        @JvmField var base_URL = ""
        @JvmField var employee_log = false
        var from_main = false
        /**
         * Starts empty.
         */
        val year = ArrayList<String>()
        // Month names of the current locale, index 0 = January.
        val month: Array<String> get() = DateFormatSymbols().months
        lateinit var regularTypeface: Typeface
        lateinit var semiBoldTypeface: Typeface
        /**
         * The default symbol is paired with the INR code below.
         */
        var currencySymbol = "\u20B9"
        var currencyString = "INR"
        var api_link = ""
        var req_link = ""
        var salt = ""
        var split_info = ""

        // Wipes the stored session; the caller's own writes on editor come after the wipe.
        fun clearAll() = editor.clear().apply()
    }
}
