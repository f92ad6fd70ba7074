/*
 * One callback per kind of tap on a chat row, so the implementer decides what each tap does; every
 * call carries the same three arguments, read from the row that was touched.
 */
package app.chat.listener;

import android.view.View;

import com.info.mymessenger.model.realms.Message;

/** Taps on a chat row, each with the row's adapter position, its item view and its message. */
public interface ItemClickListener {
    void onItemClick(int position, View view, Message message);

    void onItemLongClick(int position, View view, Message message);

    void onContainerClick(int position, View view, Message message);

    void onQuotedMessageClick(int position, View view, Message message);

    void onProgressButtonClick(int position, View view, Message message);
}
