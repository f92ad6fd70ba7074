package androidx.databinding;

/**
 * What the data-binding compiler would generate for the app: the binding adapters' holder. The app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
