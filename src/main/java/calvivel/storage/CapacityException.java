package calvivel.storage;

/**
 * Raised when a storage has not enough room left for a resource.
 */
public class CapacityException extends Exception {
}
