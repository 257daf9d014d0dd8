/*
 * Pairs a class with a count of its instances, starting at 1; only the package can increment it.
 */
package calvivel.util;

public final class InstanceCount {

  private Class clazz;

  private int count;

  InstanceCount(Class clazz) {
    this.clazz = clazz;
    count = 1;
  }

  void inc() {
    count++;
  }

  public Class getType() {
    return clazz;
  }

  public int getCounter() {
    return count;
  }

}
