package ru.garvera.hc;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen's parts, computed from the display: the whole screen for the background,
 * the width of a tile and how many tiles a row holds, the room picture on the room screen.
 */
public class ScreenSize {
    // Ширина плитки не меньше 120dp
    static final int TILE_MIN_DP = 120;

    private int mWidth;
    private int mHeight;
    private int mButtonsNum;

    public ScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        // Width in dp divided by 120, but never less than 1. For example, 1080 px at density 3 is
        // 360dp, giving 3 tiles; 300 px at density 3 is 100dp, still 1. Because of that minimum,
        // getDevicesWidth never divides by zero.
        mButtonsNum = Math.max(1, (int) (mWidth / metrics.density) / TILE_MIN_DP);
    }

    public int getBackGroundWidth() { return mWidth; }

    public int getBackGroundHeight() { return mHeight; }

    public int getButtonsNum() { return mButtonsNum; }

    public int getDevicesWidth() { return mWidth / mButtonsNum; }

    public int getRoomWidth() { return mWidth; }

    /**
     * The room picture is half as high as it is wide.
     */
    public int getRoomHeight() { return mWidth / 2; }
}
