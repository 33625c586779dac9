/*
 * Lists inbox messages in a RecyclerView, showing each Inbox_pojo's subject, content, time and
 * sender in an inbox_child card. Views are looked up once per Viewholder and refilled on every
 * bind from the list entry at that position. The message body is converted from HTML to plain text
 * before display. A tap on the card hands the row's Inbox_pojo to the Onitemclicklistner passed in
 * at construction.
 */
package cyvodor.webschool.New.Adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cyvodor.webschool.Pojo.Inbox_pojo;
import cyvodor.webschool.R;

import java.util.ArrayList;

public class EmailAdaptor extends RecyclerView.Adapter<EmailAdaptor.Viewholder> {
    ArrayList<Inbox_pojo> data;
    Onitemclicklistner onitemclicklistner;

    public EmailAdaptor(ArrayList<Inbox_pojo> data, Onitemclicklistner onitemclicklistner) {
        this.data = data;
        this.onitemclicklistner = onitemclicklistner;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.inbox_child, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        holder.title.setText(data.get(position).getEmail_subject());
        // fromHtml turns the stored HTML body into styled text. toString drops the styling, and
        // trim removes the leading and trailing whitespace and line breaks the conversion can
        // leave, so the preview starts with real text. For example, a body of <p>Hello</p> shows
        // as Hello.
        holder.descrp.setText(android.text.Html.fromHtml(data.get(position).getEmail_content()).toString().trim());
        holder.date.setText(data.get(position).getEmail_time());
        holder.from.setText(data.get(position).getFrom_userid());

        // This is called on every bind, so a recycled card reports the message it now shows rather
        // than the earlier one.
        holder.bind(data.get(position),onitemclicklistner);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, so the list passed to the constructor must not
        // be null.
        return data.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView title, descrp, date, from;
        CardView cardView;
        public Viewholder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subject);
            descrp = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            from = itemView.findViewById(R.id.from);
            cardView = itemView.findViewById(R.id.cardView);
        }

        public void bind(final Inbox_pojo pojo, final Onitemclicklistner listener) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pojo);
                }
            });
        }
    }

    public interface Onitemclicklistner {
        void onItemClick(Inbox_pojo inbox_pojo);
    }
}
