/*
 * Binds FAQ entries into rows whose layout and expand behaviour come from BaseExpandableAdapter,
 * and fills each row's question and answer views.
 */
package faqs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.my_messenger.R
import model.FaqItem

/** FAQ rows: the question, and below it the answer, shown when the row is expanded. */
class FaqAdapter(layoutRes: Int, layoutManager: LinearLayoutManager) : BaseExpandableAdapter<FaqItem>(layoutRes, layoutManager) {
    /**
     * Both views are looked up again on every bind, and a bind with payloads rewrites both texts
     * as well.
     */
    override fun bindItemView(view: View, position: Int, item: FaqItem, vararg payloads: List<Any>) {
        view.findViewById<TextView>(R.id.faqQuestion).text = item.question
        view.findViewById<TextView>(R.id.faqAnswer).text = item.answer
    }
}
