package com.evnevo.plugin.ezviz;

import android.content.Context;

/**
 * Finds resources by name in the running app's package: Cordova copies the plug-in's res files
 * into the app, so no R of this package exists there.
 */
public class FakeR {
    private final Context context;

    public FakeR(Context context) {
        this.context = context;
    }

    public int getId(String name) {
        return getResID(context, "id", name);
    }

    public int getLayout(String name) {
        return getResID(context, "layout", name);
    }

    public int getDrawable(String name) {
        return getResID(context, "drawable", name);
    }

    public int getString(String name) {
        return getResID(context, "string", name);
    }

    public static int getResID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
