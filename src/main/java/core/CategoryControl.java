/*
 * Contract for reading and setting per-category allow or block decisions and applying a whole
 * category map.
 */
package core;

import java.util.Map;

/**
 * Per-category allow/block control.
 */
public interface CategoryControl {
    int getCategoryStatus(String category);

    void setCategoryStatus(String category, boolean allowed);

    boolean applyCategorySettings(boolean categoryControlEnabled, Map<String, Boolean> map);
}
