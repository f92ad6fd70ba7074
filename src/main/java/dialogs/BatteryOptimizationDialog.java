/*
 * Builds a new alert on each show: a checkbox preloaded from AppPrefs for the do-not-remind
 * choice, and an open-settings button. Both only report to the listener, which has to store the
 * choice and open the settings itself.
 */
package dialogs;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.my_messenger.R;

import app.chat.AppPrefs;

/**
 * Explains that battery optimisation can delay messages and calls; it opens the system setting, or
 * the user asks not to be reminded again.
 */
public class BatteryOptimizationDialog {
    public interface Listener {
        void onOpenSettings();

        void onIgnoreChanged(boolean isIgnored);
    }

    private final Activity activity;
    private Listener listener;

    public BatteryOptimizationDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both callbacks call the listener directly, so it has to be set before the dialog is shown.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        CheckBox ignore = new CheckBox(activity);
        ignore.setText(R.string.do_not_remind_me);
        // The saved value is applied before the change listener is attached, so loading it is not
        // reported as a change.
        ignore.setChecked(AppPrefs.isIgnoreBatteryOptimization());
        ignore.setOnCheckedChangeListener((view, checked) -> listener.onIgnoreChanged(checked));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.battery_optimization)
                .setMessage(R.string.battery_optimization_message)
                .setView(ignore)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> listener.onOpenSettings())
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
