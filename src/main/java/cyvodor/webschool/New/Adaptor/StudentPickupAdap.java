/*
 * Shows a list of students in a RecyclerView, each row with a course-batch line, a name, a photo
 * and a colored status card. onBindViewHolder reads the Std_selpojo at a position, fills the row,
 * clears any loading look, then picks the card color and label from the status string. Tapping the
 * status card shows a spinner, dims the label and passes the row position to the supplied
 * listener. notifychange swaps the backing list and redraws every row.
 */
package cyvodor.webschool.New.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import cyvodor.webschool.Pojo.Std_selpojo;
import cyvodor.webschool.R;
import cyvodor.webschool.utils.RoundedImageView;

import java.util.ArrayList;

public class StudentPickupAdap extends RecyclerView.Adapter<StudentPickupAdap.viewholder> {

    ArrayList<Std_selpojo> data;
    onitemclicklistner onitemclicklistner;
    Context context;

    public StudentPickupAdap(Context context,ArrayList<Std_selpojo> data,onitemclicklistner onitemclicklistner){
        this.context=context;
        this.onitemclicklistner=onitemclicklistner;
        this.data=data;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view=LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.student_pickup_item,viewGroup,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        Std_selpojo pojo=data.get(position);
        // The click handler keeps the position given at this bind, so the listener receives the
        // index the row had when it was last bound.
        holder.bind(position,onitemclicklistner);
        holder.course.setText(pojo.getCourse()+"-"+pojo.getBatch());
        holder.name.setText(pojo.getName());
        holder.statusText.setText(pojo.getStatus());
        Picasso.with(context).load(pojo.getImg_url()).error(R.drawable.dummy).into(holder.pic);
        // Holders are recycled, so the spinner and the dimmed label left by an earlier click are
        // reset here; otherwise a new row could show that loading state.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.statusText.setAlpha((float) 1);
        // "No Request" is shown as "Send Now" rather than as the status text. Any status other
        // than the three matched here gets the last color.
        if (pojo.getStatus().equals("No Request")){
            holder.statusText.setText("Send Now");
            holder.statusColor.setCardBackgroundColor(Color.parseColor("#3498db"));
        }else if (pojo.getStatus().equals("Pending")){
            holder.statusColor.setCardBackgroundColor(Color.parseColor("#8562F5"));
        }
        else if (pojo.getStatus().equals("Dismissed")){
            holder.statusColor.setCardBackgroundColor(Color.parseColor("#7BD295"));
        }else {
            holder.statusColor.setCardBackgroundColor(Color.parseColor("#FF1875B3"));
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class viewholder extends RecyclerView.ViewHolder {
        TextView course,name,statusText;
        RoundedImageView pic;
        CardView statusColor;
        ProgressBar progressBar;


        public viewholder(@NonNull View itemView) {
            super(itemView);
            course=itemView.findViewById(R.id.courseBatch);
            name=itemView.findViewById(R.id.singfcrudtext);
            statusText=itemView.findViewById(R.id.statusText);
            statusColor=itemView.findViewById(R.id.status);
            pic=itemView.findViewById(R.id.pic_single_crud);
            progressBar=itemView.findViewById(R.id.progressBar);
            // The spinner starts hidden and is shown only when the status card is clicked.
            progressBar.setVisibility(View.INVISIBLE);
        }

        public void bind(final int pos, final onitemclicklistner listner){
            statusColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner and the half-opaque label stay until the row is bound again, for
                    // example after notifychange.
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setAlpha((float) 0.5);
                    listner.onItemClick(pos);
                }
            });
        }
    }
    /**
     * The given list replaces the held reference, and every row is rebound, which also clears any
     * loading state.
     */
    public void notifychange(ArrayList<Std_selpojo> data){

        this.data=data;
        notifyDataSetChanged();

    }
    public void notifyLoading(int postion){

    }

    /**
     * Callback that receives the bound position of the row whose status card was tapped.
     */
    public interface onitemclicklistner{

        void onItemClick(int position);
    }
}
