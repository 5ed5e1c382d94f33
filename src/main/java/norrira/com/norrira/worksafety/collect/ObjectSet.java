/*
 * Marker interface extending ObjectCollection; it adds no members, set-like or otherwise.
 */
package norrira.com.norrira.worksafety.collect;

public interface ObjectSet extends ObjectCollection {
}
