/*
 * Lists course names as rows, each with a join button whose label is the same buttonName for every
 * row. onBindViewHolder sets the course text and wires the button to report the row's index
 * through onitemclicklistner, and the caller looks the course up by that index. notifychange swaps
 * in a new list and redraws every row, which rebinds the buttons with their new positions.
 */
package cyvodor.webschool.New.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cyvodor.webschool.R;

import java.util.ArrayList;

public class MeetingRoomAdap extends RecyclerView.Adapter<MeetingRoomAdap.viewholder> {
    Context context;
    ArrayList<String> data;
    /**
     * One label is shared by all rows and is fixed at construction.
     */
    String buttonName;
    onitemclicklistner onitemclicklistner;

    public MeetingRoomAdap(Context context, ArrayList<String> data, String buttonName, onitemclicklistner onitemclicklistner) {
        this.context = context;
        this.onitemclicklistner = onitemclicklistner;
        this.data = data;
        this.buttonName = buttonName;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.meeting_room_adap, parent, false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        String item = data.get(position);
        // The position is captured at bind time, so the index the listener receives is right only
        // while the list stays as bound. notifychange keeps it right by rebinding all rows.
        holder.bind(position, onitemclicklistner);
        holder.course.setText(item);
        holder.join.setText(buttonName);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifychange(ArrayList<String> data) {
        // The new list replaces the old reference before notifyDataSetChanged, so getItemCount and
        // each rebind read the new data. For example, swapping a three-item list for a five-item
        // one gives five rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView course;
        Button join;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            course = itemView.findViewById(R.id.tv_course);
            join = itemView.findViewById(R.id.join);
        }

        public void bind(final int position, final onitemclicklistner listener) {
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    /**
     * Callers receive an index into the adapter's current list, not the course string itself.
     */
    public interface onitemclicklistner {
        void onItemClick(int position);
    }
}
