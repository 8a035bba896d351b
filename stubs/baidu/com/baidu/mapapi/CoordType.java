/*
 * Stand-in for the map SDK's coordinate-type constant (the SDK needs native code and the vendor's
 * servers and is not used here). Only the constant the project names. The stand-in converts no
 * coordinates: Android's own (WGS84) positions are passed through unchanged, whatever type is set.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
