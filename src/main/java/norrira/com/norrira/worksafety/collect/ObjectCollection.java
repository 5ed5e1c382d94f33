/*
 * Marker interface over the raw Collection type; it declares no members.
 */
package norrira.com.norrira.worksafety.collect;

import java.util.Collection;

public interface ObjectCollection extends Collection {
}
