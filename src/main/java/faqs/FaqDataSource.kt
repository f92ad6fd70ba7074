/*
 * Builds the FAQ list from two string-array resources paired by index, and filters it by text.
 * search rereads the resources through getFaqs on every call, and a null or empty query keeps
 * every entry, since every string contains the empty string.
 */
package faqs

import com.info.mymessenger.utils.MyApp
import com.my_messenger.R
import model.FaqItem

/** The FAQ, from the string arrays faq_questions and faq_answers (in the app's language). */
class FaqDataSource {
    fun getFaqs(): ArrayList<FaqItem> {
        val resources = MyApp.getContext().resources
        val answers = resources.getStringArray(R.array.faq_answers)
        // Question i takes answer i, so the answers array must be at least as long as the
        // questions or this throws.
        return resources.getStringArray(R.array.faq_questions).mapIndexedTo(ArrayList()) { i, question -> FaqItem(question, answers[i]) }
    }

    /** The questions whose question or answer contains the query, ignoring case. */
    fun search(query: String?): ArrayList<FaqItem> =
        getFaqs().filterTo(ArrayList()) { it.question.contains(query.orEmpty(), true) || it.answer.contains(query.orEmpty(), true) }
}
