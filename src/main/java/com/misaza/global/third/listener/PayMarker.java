/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.misaza.global.third.listener;

public interface PayMarker {

}
