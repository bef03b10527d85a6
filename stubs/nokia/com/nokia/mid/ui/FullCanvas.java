/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: it is not Nokia's
 * class. It is an abstract Canvas that is full-screen from its constructor, which is all that the
 * game's canvases take from it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
