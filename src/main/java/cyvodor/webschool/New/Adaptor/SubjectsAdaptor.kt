/*
 * Lists subjects, one row per SubjectsModel, showing the subject code, subject name, teacher name
 * and a round teacher photo. Rows with a non-blank teacher mobile number get a call button. It
 * dials directly when CALL_PHONE is granted and otherwise asks the hosting Activity for it.
 * Picasso fetches the photo after the text is bound.
 */
package cyvodor.webschool.New.Adaptor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvodor.webschool.New.SubjectsModel
import cyvodor.webschool.R
import cyvodor.webschool.utils.CircleTransform

import java.util.ArrayList

class SubjectsAdaptor(private val items: ArrayList<SubjectsModel>,
                      val context: Context?)

    :RecyclerView.Adapter<ViewHolderSubjects>() {

    override fun getItemCount() = items.size
    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolderSubjects =
            ViewHolderSubjects(LayoutInflater.from(context)
                    .inflate(R.layout.adaptor_subject, parent, false))

    override fun onBindViewHolder(holder: ViewHolderSubjects, position: Int) {

        val model = items[position]

        holder.eName.text = model.employeeName
        holder.subject.text = model.sub_code
        holder.subjectName.text = model.subject
        val mobile = model.employeeMobile
        // Visibility is set in both branches because holders are reused. A blank or
        // whitespace-only number hides the button.
        if (!mobile.isBlank()) {

            holder.callButton.visibility = View.VISIBLE
            holder.callButton.setOnClickListener {

                val phoneCall = Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobile"))
                if (ContextCompat.checkSelfPermission(context!!,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context?.startActivity(phoneCall)
                } else {
                    // This tap ends without a call. The permission answer goes to the Activity
                    // under request code 101, and the user must tap again once it is granted.
                    ActivityCompat.requestPermissions(context as Activity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            101)
                }
            }
        } else {
            holder.callButton.visibility = View.GONE
        }

        // Picasso loads the photo in the background and crops it to a circle through
        // CircleTransform. If loading fails, it shows the dummy drawable instead.
        Picasso.with(context)
                .load(model.employeePhoto)
                .transform(CircleTransform())
                .error(R.drawable.dummy)
                .into(holder.pic)
    }

}
