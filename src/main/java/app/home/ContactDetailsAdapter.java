/*
 * Shows each phone-number value of a Realm list in its own row and reports taps and long presses,
 * with the row's position, to a listener that can be set or replaced at any time.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.model.realms.TextValue;
import com.my_messenger.R;

import io.realm.RealmList;

public class ContactDetailsAdapter  extends RecyclerView.Adapter {

    private RealmList<TextValue> contacts;
    /**
     * Package-visible and possibly null; each click checks it at the moment of the tap.
     */
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }

    public ContactDetailsAdapter(RealmList<TextValue> contacts) {
        this.contacts = contacts;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates NumberViewHolder.
        NumberViewHolder holder = (NumberViewHolder) viewHolder;
        TextValue numObj = contacts.get(position);
        String number = numObj.getValue();
        holder.numberText.setText(number);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // getAdapterPosition is read at tap time rather than using the bound position,
                    // which can be stale after the list shifts; it is RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    itemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, viewHolder.getAdapterPosition());
                }

                // Returning true consumes the long press so no click follows.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_contact_details, viewGroup, false);
        return new ContactDetailsAdapter.NumberViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the Realm list's size directly, so the count follows the list as it changes.
        return contacts.size();
    }

    class NumberViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public NumberViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_number_details);
        }
    }
}
