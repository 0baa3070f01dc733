package com.mm.android.avplaysdk.indexer;

/**
 * Callback type an index builder takes in DHPlayer.setIndexListener; the players here poll the
 * index through the engine instead, so nothing is called on it.
 */
public interface IIndexListener {
}
