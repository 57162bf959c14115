/*
 * Turns resource names into ids at runtime with Resources.getIdentifier, looking in
 * OSApplication.sContext's package. There is one helper per resource type, and a missing name logs
 * and returns 0. Styleable lookups instead reflect over the nested classes of the package's R
 * class and read the matching static field.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.lang.reflect.Field;

public class ResourceLib {

    /**
     * 资源名字
     */
    private static final String DRAWABLE = "drawable";
    private static final String LAYOUT = "layout";
    private static final String ID = "id";
    private static final String ANIM = "anim";
    private static final String COLOR = "color";
    private static final String DIMEN = "dimen";
    private static final String STRING = "string";
    private static final String STYLE = "style";

    // 把资源名字转换成资源id
    private static int getResourcesIdByName(String type, String name) {
        // 获取资源id
        int id = OSApplication.sContext.getResources().getIdentifier(name, type, OSApplication.sContext.getPackageName());

        // Resource id 0 is never valid, so it marks a miss, and callers receive the 0 unchanged.
        if (id == 0) {
            Logger.logDebug("fail to load resource:" + name);
        }

        return id;
    }

    public static int getAnimId(String s) {
        return getResourcesIdByName(ANIM, s);
    }

    public static int getDrawableId(String s) {
        return getResourcesIdByName(DRAWABLE, s);
    }

    public static int getLayoutId(String s) {
        return getResourcesIdByName(LAYOUT, s);
    }

    public static int getViewID(String s) {
        return getResourcesIdByName(ID, s);
    }

    public static int getColorId(String s) {
        return getResourcesIdByName(COLOR, s);
    }

    public static int getDimenId(String s) {
        return getResourcesIdByName(DIMEN, s);
    }

    public static int getStringId(String s) {
        return getResourcesIdByName(STRING, s);
    }

    public static String getStringFormResouse(String s) {
        // A missing name passes id 0 to getString, which throws Resources.NotFoundException.
        return OSApplication.sContext.getResources().getString(getResourcesIdByName(STRING, s));
    }

    public static int getStyleId(String s) {
        return getResourcesIdByName(STYLE, s);
    }


    private static Object getResourceId(Context context, String name, String type) {
        Object id = null;
        String cls = context.getPackageName() + ".R";
        try {
            // Finds the public nested R class named after the type, then the public field named
            // after the resource, and reads it statically.
            for (Class<?> innerClass : Class.forName(cls).getClasses()) {
                if (innerClass.getSimpleName().equals(type)) {
                    for (Field f : innerClass.getFields()) {
                        String fieldName = f.getName();
                        if (fieldName.equals(name)) {
                            System.out.println(fieldName);
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("getResourceId fail");
        }

        // Stays null when the class, nested type or field is not found, or when reflection throws.
        return id;
    }

    public static int getStyleable(Context context, String name) {
        // Unboxing a null result into an int throws NullPointerException, whereas
        // getStyleableArray simply returns null.
        return (int) getResourceId(context, name, "styleable");
    }


    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getResourceId(context, name, "styleable");
    }



}
