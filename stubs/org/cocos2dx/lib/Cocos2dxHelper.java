/*
 * Stand-in for the cocos2d-x engine's Java helper (the engine is not part of this project): just
 * the field FileUtils uses, the open OBB expansion file.
 */
package org.cocos2dx.lib;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class Cocos2dxHelper {
    public static ZipResourceFile obbAssetManager = null;
}
