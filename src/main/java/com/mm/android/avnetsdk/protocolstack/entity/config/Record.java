/*
 * Empty config class for recording; it has no fields.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class Record {
}
