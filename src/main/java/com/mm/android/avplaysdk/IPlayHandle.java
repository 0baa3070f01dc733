package com.mm.android.avplaysdk;

/**
 * Handle of an opened stream or file; AVPlaySDK hands out AVPlayer objects under this type and
 * casts them back on every call.
 */
public interface IPlayHandle {
}
