/*
 * Supplies the integer under which a settings store keeps a key's value.
 */
package core;

/**
 * A settings key; stores keep each value under getValue().
 */
public interface ValuedKey {
    int getValue();
}
