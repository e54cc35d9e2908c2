// Small replacement for OpenCV's Android loader: loads the natives of the desktop build served here.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
