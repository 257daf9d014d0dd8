/*
 * Extends Random with normally distributed draws around a mean and a biased coin; the int and
 * float variants widen to the double versions and narrow the result.
 */
package calvivel.util;

import java.util.Random;

public class ExtendedRandom extends Random {

  public ExtendedRandom() {
    super();
  }

  public ExtendedRandom(long seed) {
    super(seed);
  }

  public int nextNormal(int mean, double deviation) {
    // Rounding goes through float: mean 10, deviation 2 and a Gaussian of 0.3 give 10.6, returned
    // as 11.
    return Math.round((float)nextNormal((double)mean, deviation));
  }

  public int nextAbsoluteNormal(int mean, double deviation) {
    return Math.round((float)nextAbsoluteNormal((double)mean, deviation));
  }

  public float nextNormal(float mean, double deviation) {
    return (float)nextNormal((double)mean, deviation);
  }

  public float nextAbsoluteNormal(float mean, double deviation) {
    return (float)nextAbsoluteNormal((double)mean, deviation);
  }

  public double nextNormal(double mean, double deviation) {
    return mean + (nextGaussian() * deviation);
  }

  public double nextAbsoluteNormal(double mean, double deviation) {
    // The absolute value keeps results at or above mean for finite deviation.
    return mean + Math.abs(nextGaussian() * deviation);
  }

  // tosses a coin with unbalanced probabilities: returns true with probability
  // prob, and false with probability (1 - prob)
  public boolean tossCoin(float prob) {
    // nextFloat lies in [0, 1), so prob 0 never succeeds and prob 1 always does.
    float coin = this.nextFloat();
    return coin < prob;
  }

}
