/*
 * Binds news items to cards in a RecyclerView. Each card shows the title, the date, the
 * description with its HTML markup removed, and an image loaded by Picasso that falls back to a
 * bundled placeholder. In horizontal mode every card created is fixed at 260 dp wide. A tap on a
 * card hands its item to the Onitemclicklistner given at construction.
 */
package cyvodor.webschool.New.Adaptor;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import cyvodor.webschool.Pojo.Newsfd_POJO;
import cyvodor.webschool.R;

import java.util.ArrayList;

/**
 * News cards; the home screens pass horizontal = true for their sideways strip of narrower cards.
 */
public class Newsfeed_Adp extends RecyclerView.Adapter<Newsfeed_Adp.Viewholder> {
    ArrayList<Newsfd_POJO> data;
    Onitemclicklistner onitemclicklistner;
    boolean horizontal;

    public Newsfeed_Adp(ArrayList<Newsfd_POJO> data, Onitemclicklistner onitemclicklistner, boolean horizontal) {
        this.data = data;
        this.onitemclicklistner = onitemclicklistner;
        this.horizontal = horizontal;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsfeed_item, parent, false);
        // Converts 260 dp to pixels; on a screen with density 2.0 the card is 520 px wide.
        if (horizontal)
            view.getLayoutParams().width = (int) (260 * parent.getResources().getDisplayMetrics().density);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        final Newsfd_POJO pojo = data.get(position);
        holder.title.setText(pojo.title);
        holder.date.setText(pojo.date);
        // The description is HTML; the card shows its plain text.
        holder.descrp.setText(Html.fromHtml(pojo.descrp).toString().trim());
        // A null or empty URL gets the placeholder directly. Otherwise Picasso loads the URL and
        // shows the placeholder if the load fails.
        if (pojo.img_url == null || pojo.img_url.isEmpty())
            holder.img.setImageResource(R.drawable.dummy);
        else
            Picasso.with(holder.itemView.getContext()).load(pojo.img_url).error(R.drawable.dummy).into(holder.img);
        // pojo is captured on each bind, so a recycled holder reports the item it was last bound
        // to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onitemclicklistner.onItemClick(pojo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the card's views once, so binding does not repeat findViewById.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        TextView title, date, descrp;
        ImageView img;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            descrp = itemView.findViewById(R.id.descrp);
            img = itemView.findViewById(R.id.news_img);
        }
    }

    public interface Onitemclicklistner {
        void onItemClick(Newsfd_POJO pojo);
    }
}
