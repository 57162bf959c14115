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
    private static int getResourcesIdByName(String s, String s1) {
        // 获取资源id
        int i = OSApplication.sContext.getResources().getIdentifier(s1, s, OSApplication.sContext.getPackageName());

        if (i == 0) {
            Logger.logDebug("fail to load resource:" + s1);
        }

        return i;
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
        return OSApplication.sContext.getResources().getString(getResourcesIdByName(STRING, s));
    }

    public static int getStyleId(String s) {
        return getResourcesIdByName(STYLE, s);
    }


    private static Object getResourceId(Context context, String name, String type) {
        Object id = null;
        String cls = context.getPackageName() + ".R";
        try {
            Class[] c = Class.forName(cls).getClasses();
            for (Class class1 : c) {
                if (class1.getSimpleName().equals(type)) {
                    for (Field f : class1.getFields()) {
                        String sfield = f.getName();
                        if (sfield.equals(name)) {
                            System.out.println(sfield);
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("getResourceId fail");
        }

        return id;
    }

    public static int getStyleable(Context context, String name) {
        return (int) getResourceId(context, name, "styleable");
    }


    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getResourceId(context, name, "styleable");
    }



}
