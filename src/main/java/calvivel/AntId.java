package calvivel;

import java.io.Serializable;

/**
 * Identifies an ant; it travels between nests.
 */
public interface AntId extends Serializable {
}
