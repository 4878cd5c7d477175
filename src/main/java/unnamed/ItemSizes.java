/*
 * Declares a shared three-element integer array that implementing classes inherit as SIZES.
 */
package unnamed;

public interface ItemSizes {
    static final int[] SIZES = {1, 8, 18};
}
