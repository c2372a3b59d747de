/*
 * Builds insertion-ordered maps sized up front for a known entry count.
 */
package app.inject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Creates the maps the builders in this package fill. */
final class MapUtils {

  private MapUtils() {}

  /** An insertion-ordered map that holds {@code expectedSize} entries without growing. */
  static <K, V> Map<K, V> newMap(int expectedSize) {
    // Dividing by the default load factor 0.75 keeps the resize threshold at or above
    // expectedSize; 3 gives capacity 4 with a threshold of 3.
    return new LinkedHashMap<K, V>((int) Math.ceil(expectedSize / 0.75));
  }
}
