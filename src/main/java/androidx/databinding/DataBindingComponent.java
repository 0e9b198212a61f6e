package androidx.databinding;

/**
 * The app's data-binding component (what a Gradle build would generate): it would list the
 * instance binding adapters, and the layouts here use none.
 */
public interface DataBindingComponent {
}
