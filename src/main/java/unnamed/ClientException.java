package unnamed;

/**
 * This class represents client exceptions.
 */
public class ClientException extends Exception {
    /**
     * The no-argument form leaves getMessage() returning null.
     */
    public ClientException() {
    }

    public ClientException(String errorMessage) {
        super(errorMessage);
    }
}
