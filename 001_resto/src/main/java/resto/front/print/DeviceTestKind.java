package resto.front.print;

/**
 * What a device test checks.
 */
public enum DeviceTestKind {
    /**
     * That the device answers through its agent.
     */
    CONNECTION
}
