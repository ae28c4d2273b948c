package com.mivorio.dev821064.app1036245.ads;

/**
 * The ad placements of the screens.
 */
public enum AdConfig {
    DEFAULT,
    CONTENT
}
