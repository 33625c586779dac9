/*
 * Binds attendance entries to RecyclerView rows. Each row shows the date or date range, the month
 * or weekday, and the reason in a coloured box. A tap passes the row's Attendance_pojo to the
 * listener given at construction.
 */
package cyvodor.webschool.New.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cyvodor.webschool.Pojo.Attendance_pojo;
import cyvodor.webschool.R;

import java.util.ArrayList;

/**
 * Rows of absences, leave or events: day, month or weekday, and reason; absences and holidays are
 * coloured apart from the rest.
 */
public class Attend_adap extends RecyclerView.Adapter<Attend_adap.Viewholder> {
    Context context;
    ArrayList<Attendance_pojo> data;
    Onitemclicklistner onitemclicklistner;

    public Attend_adap(Context context, ArrayList<Attendance_pojo> data, Onitemclicklistner onitemclicklistner) {
        this.context = context;
        this.data = data;
        this.onitemclicklistner = onitemclicklistner;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attend_adap_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        final Attendance_pojo pojo = data.get(position);
        // An event merged over several days shows its day range, e.g. "07 - 09".
        holder.date.setText(pojo.end_date == null ? pojo.date : pojo.date + " - " + pojo.end_date);
        holder.month.setText(pojo.month);
        holder.reason.setText(pojo.reason);
        // Entries that are not absences use colorPrimary. Absences of type "event" use holiday,
        // and all other absences use absent. "event".equals(...) also handles a null type.
        int color = !pojo.absent ? R.color.colorPrimary : "event".equals(pojo.type) ? R.color.holiday : R.color.absent;
        holder.box.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pojo bound to this row is captured at bind time, so a tap reports that entry
                // rather than looking up a position later.
                onitemclicklistner.onItemClick(pojo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the row's views once, so rebinding a recycled row needs no further lookups.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        TextView date, month, reason;
        View box;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            month = itemView.findViewById(R.id.month);
            reason = itemView.findViewById(R.id.reason);
            box = itemView.findViewById(R.id.date_box);
        }
    }

    public interface Onitemclicklistner {
        void onItemClick(Attendance_pojo pojo);
    }
}
