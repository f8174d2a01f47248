package resto.config;

/**
 * A part of the server that the start initializes once the services are registered.
 */
public interface ServerComponent {
    /**
     * Services can be looked up here, since their registration comes before this call.
     */
    void initialize();
}
