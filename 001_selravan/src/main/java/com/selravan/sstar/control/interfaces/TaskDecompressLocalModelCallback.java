/*
 * Declares a single completion callback that carries no result data.
 */
package com.selravan.sstar.control.interfaces;

/**
 * 描述：解压本地模型回调
 */

public interface TaskDecompressLocalModelCallback {
    void TaskDecompressLocalMode_Finish();
}
