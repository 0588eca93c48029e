package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler would generate. The only binding
 * adapter (com.jalviza.util.ImageBindings) is static, so it has no getters.
 */
public interface DataBindingComponent {
}
