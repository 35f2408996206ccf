// Replacement for the ML SDK's text result: blocks of lines, each with its text, its four corners
// (clockwise from top left) and its bounding box.
package com.huawei.hms.mlsdk.text

import android.graphics.Point
import android.graphics.Rect

class MLText(val blocks: List<Block>) {

    class Block(val contents: List<TextLine>, val border: Rect) {
        val stringValue: String = contents.joinToString("\n") { it.stringValue }
        val vertexes: Array<Point> = corners(border)
    }

    /** Tesseract's tsv gives no writing direction: its lines are read horizontally. */
    class TextLine(val stringValue: String, val border: Rect) {
        val vertexes: Array<Point> = corners(border)
        val isVertical = false
    }

    private companion object {
        fun corners(r: Rect) = arrayOf(Point(r.left, r.top), Point(r.right, r.top), Point(r.right, r.bottom), Point(r.left, r.bottom))
    }
}
