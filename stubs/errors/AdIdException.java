// STAND-IN for the advertising-id service's "not available" error (the service is not served here).
package errors;

public final class AdIdException extends Exception {
    public AdIdException(String message) {
        super(message);
    }
}
