package calvivel.util;

/**
 * MapList implements this, so callers can empty it and keep using it.
 */
public interface Clearable {

  // this method removes all the elements from the object, without closing it
  public void clear();

}
