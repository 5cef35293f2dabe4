/*
 * Stand-in for the Alcatel phones' vendor class com.alcatelonetouchx.CanvasPlus, which no
 * registry serves. GameCanvas extends it and calls none of its own members, so it is a plain
 * MIDP Canvas here.
 */
package com.alcatelonetouchx;

public abstract class CanvasPlus extends javax.microedition.lcdui.Canvas {
}
