/*
 * Static helpers that turn string resource ids into text through WordManager's context, so they
 * depend on WordManager already having a context. The array form keeps the input order.
 */
package com.belvatix.unidict;

/**
 * Reads string resources through the loaded WordManager's context.
 */
public class ResTool {
    public static String convert(int resId) {
        return WordManager.instance().getContext().getString(resId);
    }

    public static String[] convert(int[] resIds) {
        String[] strings = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++)
            strings[i] = convert(resIds[i]);
        return strings;
    }

    public static String okString() {
        return convert(R.string.ok);
    }

    public static String cancelString() {
        return convert(R.string.cancel);
    }
}
