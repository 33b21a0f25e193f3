package com.misaza.global.marker;

/**
 * Marker 标记接口
 */
public interface Marker {

}
