/*
 * Stand-in for the Luban image compression library, which no registry serves: the result of one
 * compression, called on the main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
