/*
 * Shows a list of circulars in a RecyclerView, with one card per Circ_pojo showing its title,
 * description, date and a download card. onCreateViewHolder inflates circ_child, and the
 * Viewholder looks up its views once. onBindViewHolder refills those views from the list entry at
 * the given position and attaches a click handler. A tap on the card passes that row's Circ_pojo
 * back through the Onitemclicklistner given to the constructor, so the caller decides what opening
 * a circular does.
 */
package cyvodor.webschool.New.Adaptor;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cyvodor.webschool.Pojo.Circ_pojo;
import cyvodor.webschool.R;

import java.util.ArrayList;

public class CircularAdaptor extends RecyclerView.Adapter<CircularAdaptor.Viewholder> {
    Context context;
    /**
     * The list is kept by reference, so changes the caller makes to it appear only after the
     * adapter is notified.
     */
    ArrayList<Circ_pojo> data;
    Onitemclicklistner onitemclicklistner;

    public CircularAdaptor(Context context, ArrayList<Circ_pojo> data, Onitemclicklistner onitemclicklistner) {
        this.context = context;
        this.data = data;
        this.onitemclicklistner = onitemclicklistner;
    }

    String filename;

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false gives the card its layout params from the
        // RecyclerView while leaving the actual adding of the view to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.circ_child, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        Context context = holder.itemView.getContext();

        holder.title.setText(data.get(position).getTitle());
        holder.descrp.setText(data.get(position).getDescrp());
        holder.date.setText(data.get(position).getDate());

        // Binding runs again each time a holder is reused, so the click handler is replaced and
        // reports the circular now shown in this row.
        holder.bind(data.get(position), onitemclicklistner);

        // The download button is only shown when the circular has an attachment
        if (data.get(position).getCircular_attachment().equals("NIL")) {
            holder.download.setVisibility(View.GONE);
        } else {
            holder.download.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView title, descrp, date;
        CardView download, cardView;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            descrp = itemView.findViewById(R.id.descrp);
            date = itemView.findViewById(R.id.date);
            download = itemView.findViewById(R.id.circularDownload);
            cardView = itemView.findViewById(R.id.cardView);
        }

        /**
         * Only the card itself gets a click handler here; the download card gets none in this
         * class.
         */
        public void bind(final Circ_pojo pojo, final Onitemclicklistner listener) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pojo);
                }
            });
        }
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private Dialog dialog;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    /**
     * Callers implement this to receive the Circ_pojo of the tapped row.
     */
    public interface Onitemclicklistner {
        void onItemClick(Circ_pojo circ);
    }
}
