package androidx.databinding;

/**
 * What the data-binding compiler writes for the app. It is empty, because the app declares no
 * binding adapters that need an instance.
 */
public interface DataBindingComponent {
}
