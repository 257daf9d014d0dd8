package calvivel.nest;

/**
 * A nest: the place where the ants of a peer start and arrive.
 */
public interface Nest {
}
