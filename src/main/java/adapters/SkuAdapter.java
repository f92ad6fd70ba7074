/*
 * Lists billing SkuDetails as rows bound through the generated PaymentPriceItemBinding and hands
 * the tapped SkuDetails to the listener passed in. The list is kept by reference and not copied,
 * so a caller that changes it must notify the adapter itself.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import databinding.PaymentPriceItemBinding;

/** The donation products, each with its title and price; a tap picks one. */
public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuHolder> {
    public interface OnSkuClickListener {
        void onSkuSelected(SkuDetails sku);
    }

    private final Context context;
    private final List<SkuDetails> skus;
    private final OnSkuClickListener listener;

    public SkuAdapter(Context context, List<SkuDetails> skus, OnSkuClickListener listener) {
        this.context = context;
        this.skus = skus;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SkuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's; parent is passed only for
        // layout params and is not attached to.
        return new SkuHolder(PaymentPriceItemBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SkuHolder holder, int position) {
        SkuDetails sku = skus.get(position);
        holder.binding.title.setText(sku.getTitle());
        holder.binding.price.setText(sku.getPrice());
        // The listener is called without a null check, so the constructor needs a non-null one.
        holder.itemView.setOnClickListener(v -> listener.onSkuSelected(sku));
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    static class SkuHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the binding so each bind reaches title and price without findViewById.
         */
        final PaymentPriceItemBinding binding;

        SkuHolder(PaymentPriceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
