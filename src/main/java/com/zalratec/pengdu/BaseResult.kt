/*
 * Defines the JSON reply envelope: a success flag, a message and optional recognised records.
 */
package com.zalratec.pengdu

data class BaseResult (
    val success: Int,
    val message: String,
    var lines: List<HWOCResultEntity>?
)
