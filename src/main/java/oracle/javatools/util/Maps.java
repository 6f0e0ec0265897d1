package oracle.javatools.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map implementations that are not in java.util.
 */
public final class Maps
{
    private Maps()
    {
    }

    /**
     * An ordered map, like LinkedHashMap, that keeps its values through soft references, so the
     * VM may drop a value when memory runs short. A dropped value reads as absent.
     */
    public static class SoftLinkedHashMap<K, V> extends AbstractMap<K, V>
    {
        /**
         * Keys are held strongly and values softly, because each entry is itself the soft
         * reference to its value.
         */
        private final LinkedHashMap<K, SoftLinkedEntry<K, V>> _map;
        /**
         * The VM enqueues an entry here once its value is cleared, and expunge then drops that
         * entry.
         */
        private final ReferenceQueue<V> _queue = new ReferenceQueue<V>();

        /**
         * @param accessOrder true for access order, false for insertion order
         */
        public SoftLinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder)
        {
            _map = new LinkedHashMap<K, SoftLinkedEntry<K, V>>(initialCapacity, loadFactor, accessOrder);
        }

        /**
         * Called after each put; the eldest entry is dropped when this answers true.
         * @param eldest the least recently inserted, or accessed, entry
         * @return false unless overridden
         */
        protected boolean removeEldestEntry(SoftLinkedEntry<K, V> eldest)
        {
            return false;
        }

        @Override
        public V get(Object key)
        {
            expunge();
            SoftLinkedEntry<K, V> entry = _map.get(key);
            // An entry whose value was cleared after the last expunge still reads as null.
            return (entry == null) ? null : entry.getValue();
        }

        @Override
        public boolean containsKey(Object key)
        {
            // A key whose value was cleared reads as absent here, and so does a key stored with a
            // null value.
            return get(key) != null;
        }

        @Override
        public V put(K key, V value)
        {
            expunge();
            SoftLinkedEntry<K, V> old = _map.put(key, new SoftLinkedEntry<K, V>(key, value, _queue));
            // After a put the map is never empty, so next() cannot fail. The first entry is the
            // least recently inserted, or in access order the least recently accessed.
            SoftLinkedEntry<K, V> eldest = _map.values().iterator().next();
            if (removeEldestEntry(eldest))
            {
                _map.remove(eldest.getKey());
            }
            // The old value may already have been cleared, in which case this returns null.
            return (old == null) ? null : old.getValue();
        }

        @Override
        public V remove(Object key)
        {
            expunge();
            SoftLinkedEntry<K, V> old = _map.remove(key);
            return (old == null) ? null : old.getValue();
        }

        @Override
        public int size()
        {
            expunge();
            return _map.size();
        }

        @Override
        public void clear()
        {
            // The queue is not drained here; cleared entries that are polled later are no longer
            // mapped, and removing them changes nothing.
            _map.clear();
        }

        @Override
        public Set<Map.Entry<K, V>> entrySet()
        {
            expunge();
            return new AbstractSet<Map.Entry<K, V>>()
            {
                @Override
                public Iterator<Map.Entry<K, V>> iterator()
                {
                    // Each entry is a Map.Entry itself, so the values' iterator serves.
                    return (Iterator<Map.Entry<K, V>>)(Iterator<?>)_map.values().iterator();
                }

                @Override
                public int size()
                {
                    // Values can clear after the expunge above, so the iteration may yield entries
                    // whose getValue is null.
                    return _map.size();
                }
            };
        }

        /**
         * Drops the entries whose values the VM has cleared.
         */
        private void expunge()
        {
            Reference<? extends V> reference;
            while ((reference = _queue.poll()) != null)
            {
                // Only SoftLinkedEntry objects are registered with this queue, so the cast always
                // holds.
                SoftLinkedEntry<K, V> entry = (SoftLinkedEntry<K, V>)reference;
                // The removal happens only while the key still maps to this exact entry, so a
                // replaced entry cleared later never drops its successor.
                _map.remove(entry.getKey(), entry);
            }
        }
    }

    /**
     * An entry of a SoftLinkedHashMap; its value is softly referenced.
     */
    public static class SoftLinkedEntry<K, V> extends SoftReference<V> implements Map.Entry<K, V>
    {
        private final K _key;

        SoftLinkedEntry(K key, V value, ReferenceQueue<V> queue)
        {
            // Registering with the queue is what lets the map learn that this value was cleared.
            super(value, queue);
            _key = key;
        }

        public K getKey()
        {
            return _key;
        }

        /**
         * @return the value, or null when the VM has dropped it
         */
        public V getValue()
        {
            return get();
        }

        public V setValue(V value)
        {
            // Values change only through put, which creates a new soft reference for the new
            // value.
            throw new UnsupportedOperationException();
        }
    }
}
