// Small replacement for TensorFlow's Android inference helper: the Android build ships only Android
// natives, so this runs the graph from the assets with TensorFlow Java.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TInt32;
import org.tensorflow.types.TUint8;

public class TensorFlowInferenceInterface {
    private final Graph graph = new Graph();
    private final Session session;
    private final Map<String, Tensor> feeds = new HashMap<>();
    private Result outputs;

    public TensorFlowInferenceInterface(AssetManager assets, String modelFile) {
        // The name goes to AssetManager unchanged; the real helper strips an asset URI prefix
        // first and can otherwise read a plain file.
        try (InputStream in = assets.open(modelFile)) {
            graph.importGraphDef(GraphDef.parseFrom(in));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model " + modelFile, e);
        }
        session = new Session(graph);
    }

    /** Keeps a uint8 tensor of shape dims holding src, for the next run. */
    public synchronized void feed(String name, byte[] src, long... dims) {
        Tensor old = feeds.put(name, TUint8.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
        if (old != null) {
            old.close();
        }
    }

    /** Runs the graph on the fed inputs, which are then released, and keeps the named outputs. */
    public synchronized void run(String[] outputNames, boolean enableStats) {
        // enableStats is ignored here; the real helper gathers run statistics when it is true.
        Session.Runner runner = session.runner();
        for (Map.Entry<String, Tensor> e : feeds.entrySet()) {
            runner.feed(e.getKey(), e.getValue());
        }
        for (String name : outputNames) {
            runner.fetch(name);
        }
        try {
            if (outputs != null) {
                outputs.close();
            }
            outputs = runner.run();
        } finally {
            for (Tensor t : feeds.values()) {
                t.close();
            }
            feeds.clear();
        }
    }

    /** Copies the int32 output of the last run into dst. */
    public synchronized void fetch(String name, int[] dst) {
        ((TInt32) outputs.get(name).get()).copyTo(DataBuffers.of(dst, false, false));
    }
}
