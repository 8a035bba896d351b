/*
 * Stand-in for the map SDK's circle overlay (the SDK needs native code and the vendor's servers).
 * The project only declares and removes circles and never makes one, so nothing creates it here.
 */
package com.baidu.mapapi.map;

public final class Circle extends Overlay {

    Circle() {
    }
}
