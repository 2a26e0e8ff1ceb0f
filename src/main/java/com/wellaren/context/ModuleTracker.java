package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts each opening of a module, by its guid, in the "module_tracker" preferences.
 */
public final class ModuleTracker {

    private final SharedPreferences openings;

    ModuleTracker(Context context) {
        openings = context.getSharedPreferences("module_tracker", Context.MODE_PRIVATE);
    }

    public void trackModule(String guid) {
        openings.edit().putInt(guid, openings.getInt(guid, 0) + 1).apply();
    }
}
