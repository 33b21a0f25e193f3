package com.misaza.global.marker;

/**
 * 占位类（无实际实现）
 */
public class Placeholder {
}
