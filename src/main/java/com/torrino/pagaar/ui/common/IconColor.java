package com.torrino.pagaar.ui.common;

import com.torrino.pagaar.R;

/**
 * Chooses the background of the initial-letter tile shown when an employee has no photo.
 */
public class IconColor {
    private final int[] tiles = {
            R.drawable.icon_tile_1, R.drawable.icon_tile_2, R.drawable.icon_tile_3,
            R.drawable.icon_tile_4, R.drawable.icon_tile_5, R.drawable.icon_tile_6
    };

    /**
     * Returns a drawable resource id. The choice depends only on the name, so the same name always
     * gets the same tile.
     */
    public int getColor(String fullName) {
        return tiles[Math.floorMod(fullName.hashCode(), tiles.length)];
    }
}
