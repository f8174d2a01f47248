/*
 * Maps each class key to one instance built at registration; get returns it cast, or null if
 * unregistered.
 */
package resto;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class RSL {

    private static final RSL instance = new RSL();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static <T> T get(Class<T> serviceClass) {
        return (T) instance.services.get(serviceClass);
    }

    static <T> void register(Class<T> serviceClass, Supplier<T> serviceSupplier) {
        // Supplier runs now, so its lookups need earlier registrations.
        instance.services.put(serviceClass, serviceSupplier.get());
    }
}
