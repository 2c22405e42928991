/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no package registry serves.
 * The game only holds a DirectGraphics; it calls none of its members.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
