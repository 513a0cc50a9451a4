package com.misarel.happyfish.utils;

/**
 * Arguments the game sets before it calls a Java entry point, read back by position.
 */
public class JniUtils {
    private static String[] args = new String[0];

    public static void setArgs(String[] values) {
        args = values;
    }

    public static String getString(int index) {
        return args[index];
    }

    public static int getInt(int index) {
        return Integer.parseInt(args[index]);
    }

    public static double getDouble(int index) {
        return Double.parseDouble(args[index]);
    }
}
