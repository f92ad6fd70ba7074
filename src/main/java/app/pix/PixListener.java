/*
 * Callbacks for a Pix picker result being selected or cancelled.
 */
package app.pix;

import com.fxn.pix.Pix;

public interface PixListener {
    public void onPixSelected(Pix pix);
    public void onPixCancelled(Pix pix);
}
