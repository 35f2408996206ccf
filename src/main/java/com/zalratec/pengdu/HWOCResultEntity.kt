/*
 * One recognised block or line: text, joined vertex coordinates, vertical flag and bounding box.
 */
package com.zalratec.pengdu

data class HWOCResultEntity(
   val points : String,
   val text: String,
   val isVertical: Boolean,
   val width: Int,
   val height: Int,
   val left: Int,
   val top: Int,
   val right: Int,
   val bottom: Int
)
