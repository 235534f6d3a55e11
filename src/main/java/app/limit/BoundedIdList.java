package app.limit;

import java.util.ArrayList;

/**
 * A bounded list of integers.
 *
 */
public final class BoundedIdList {

  /**
   * The maximum size of the list.
   *
   */
  public static final int MAX_SIZE = 256;

  public final ArrayList values = new ArrayList<>(1);

  /**
   * Adds {@code value} to the list if the limit has not been reached. Returns {@code true} if {@code value} was
   * added, {@code false} if the list is at its limit.
   */
  public final synchronized boolean tryAdd(int value) {
    if (values.size() >= MAX_SIZE) {
      return false;
    }
    values.add(value);
    return true;
  }
}
