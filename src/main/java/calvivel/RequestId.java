package calvivel;

import java.io.Serializable;

/**
 * Identifies a request; it travels between nests.
 */
public interface RequestId extends Serializable {
}
