/*
 * Base RecyclerView adapter for an ExpandableRecyclerView list that holds its items in one
 * internal list and leaves binding to subclasses through bindItemView, followed by the onItemBound
 * hook. Every view type is inflated from layoutRes unless a layout resolver supplies another
 * layout. Filtering asks the searcher for results and then swaps the items for them in place.
 */
package faqs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hendraanggrian.recyclerview.widget.ExpandableRecyclerView

abstract class BaseExpandableAdapter<T : Any> (
    private var layoutRes : Int ,
    layoutManager : LinearLayoutManager ) :
        ExpandableRecyclerView.Adapter<BaseExpandableAdapter.ItemViewHolder>(layoutManager), Filterable {

    /**
     * Returns the matching items for a query; performFiltering casts the result to ArrayList<T>.
     */
    fun interface ItemFilter<T> {
        fun filter(query: String?): ArrayList<in T>
    }

    /** Gives the filter's results for a query; the filter replaces the items with them. */
    var searcher: ItemFilter<in T>? = null

    /**
     * Full binds pass no payloads; partial binds pass the whole payload list as one vararg
     * element.
     */
    abstract fun bindItemView(view: View, position: Int, item: T, vararg payloads: List<Any>)

    fun interface LayoutResolver {
        fun resolve(content: Int): Int?
    }

    private var layoutResolver: LayoutResolver? = null

    private val items = ArrayList<T>()

    /**
     * Copies the given elements into the internal list, so later changes to dataList do not alter
     * the adapter.
     */
    fun replaceItems(dataList: ArrayList<T>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Returns the live internal list, not a copy; publishResults clears and refills it through
     * this method.
     */
    fun getItems(): ArrayList<T> {
        return items
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindItemView(holder.view, position, items[position])
        onItemBound(holder)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: List<Any>) {
        // With no payloads, binding is left to the superclass; otherwise bindItemView gets the
        // payloads and the superclass is skipped.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            bindItemView(holder.view, position, items[position], payloads)
            onItemBound(holder)
        }
    }

    open fun onItemBound(viewHolder: ItemViewHolder) {
        // Hook invoked after an item view has been bound.
    }

    override fun getItemCount( ) = items.size

    /**
     * The ID is the position, so it follows position rather than item identity after filtering.
     */
    override fun getItemId( position: Int): Long {
        return position.toLong()
    }

    class ItemViewHolder(val view: View, context: Context) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ItemViewHolder {
        /**
         * A resolved layout overwrites layoutRes, so it stays in use for later view types the
         * resolver returns null for.
         */
        if (layoutResolver?.resolve(type) != null) {
            layoutRes = layoutResolver?.resolve(type) !!
        }
        val view = LayoutInflater.from(parent.context).inflate( layoutRes, parent, false)
        return ItemViewHolder(view, parent.context)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            @Suppress("UNCHECKED_CAST")
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val searchResults = searcher?.filter(constraint.toString()) as ArrayList<T>
                val filterResults = FilterResults()
                filterResults.values = searchResults
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the UI thread, so the list is replaced just before notifyDataSetChanged
                // redraws it.
                getItems().clear()
                getItems().addAll(results?.values as ArrayList<T>)
                notifyDataSetChanged()
            }
        }
    }
}
