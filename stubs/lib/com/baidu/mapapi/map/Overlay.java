package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay (not served by any registry): a layer of a MapView. */
public class Overlay {
}
