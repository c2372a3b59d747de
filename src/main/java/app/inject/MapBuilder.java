package app.inject;

import java.util.Collections;
import java.util.Map;

/** Builds a {@link Map} from the entries added to it. */
public final class MapBuilder<K, V> {

  private final Map<K, V> map;

  private MapBuilder(int size) {
    this.map = MapUtils.newMap(size);
  }

  /** Creates a new builder. */
  public static <K, V> MapBuilder<K, V> newBuilder(int size) {
    return new MapBuilder<K, V>(size);
  }

  /** Returns an unmodifiable map instance containing the entries provided to this builder. */
  public Map<K, V> build() {
    switch (map.size()) {
      case 0:
        // No entries gives the shared empty map; otherwise a read-only view, so later puts still
        // show through.
        return Collections.emptyMap();
      default:
        return Collections.unmodifiableMap(map);
    }
  }

  /** Associates {@code key} with {@code value} in the built map. */
  public MapBuilder<K, V> put(K key, V value) {
    // A repeated key replaces the earlier value.
    map.put(key, value);
    return this;
  }

}
