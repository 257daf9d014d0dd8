package calvivel;

import java.io.Serializable;

/**
 * Identifies a nest; it travels between nests.
 */
public interface NestId extends Serializable {
}
