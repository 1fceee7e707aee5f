package org.dalsabex.player.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the host app's package, so the plugin's code does not
 * depend on the app's generated R class.
 */
public class FakeR {

    private final Context context;
    private final String packageName;

    public FakeR(Context context) {
        this.context = context;
        // The package name is read once, so every lookup targets the package of the Context given
        // here.
        this.packageName = context.getPackageName();
    }

    /**
     * Returns 0 when the app has no resource of that type and name.
     */
    public int getId(String type, String name) {
        // getIdentifier takes name before type, the reverse of this method's parameter order.
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
