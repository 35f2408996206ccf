// Replacement for the ML SDK's failure listener.
package com.huawei.hmf.tasks

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
