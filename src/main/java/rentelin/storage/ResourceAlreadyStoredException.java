package rentelin.storage;

/**
 * Exception raised when a resource is to be shared to JXTA
 * which has been put into the resource repository, yet.
 */
public class ResourceAlreadyStoredException extends java.lang.Exception{        
}
