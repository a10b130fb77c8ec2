package com.mivorio.dev451694.app910472.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
	CONTENT
}
