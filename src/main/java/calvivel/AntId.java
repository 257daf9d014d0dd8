package calvivel;

import java.io.Serializable;

/**
 * Identifies a ant; it travels between nests.
 */
public interface AntId extends Serializable {
}
