package resto.utils.exceptions;

/**
 * Thrown where a switch meets an enum constant that it does not handle.
 */
public class EnumNotImplementedException extends RuntimeException {
    public EnumNotImplementedException(Enum<?> value) {
        // For example, DeviceTestKind.CONNECTION gives "DeviceTestKind.CONNECTION is not
        // implemented".
        super(String.format("%s.%s is not implemented", value.getDeclaringClass().getSimpleName(), value.name()));
    }
}
