/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.widget;

/**
 * A region of the picture, handed to CustomTouchListener.onZoomChange.
 */
public class CustomRect {
}
