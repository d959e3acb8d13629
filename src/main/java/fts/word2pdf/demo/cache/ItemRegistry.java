/*
 * Holds two in-memory lookup tables: CacheItem objects keyed by their getKey() value and
 * CacheEntry objects keyed by getName(). The package-private add methods fill them, and adding a
 * second object with the same key replaces the first.
 */
package fts.word2pdf.demo.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {

    Map<String, CacheItem> items = new HashMap<>();
    Map<String, CacheEntry> entries = new HashMap<>();

    ItemRegistry() {
    }

    public CacheItem getItem(String key) {
        return items.get(key);
    }

    void addEntry(CacheEntry e) {
        entries.put(e.getName(), e);
    }

    void addItem(CacheItem i) {
        items.put(i.getKey(), i);
    }

    public CacheEntry getEntry(String name) {
        return entries.get(name);
    }

    public boolean hasEntry(String name) {
        return entries.containsKey(name);
    }

    /**
     * Scans every entry and keeps the names whose group equals the argument, so the result is
     * empty when no entry matches.
     */
    List<String> listEntryNames(String group) {
        List<String> list = new ArrayList<String>();
        for (CacheEntry e : entries.values()) {
            if (e.getGroup().equals(group)) {
                list.add(e.getName());
            }
        }
        return list;
    }
}
