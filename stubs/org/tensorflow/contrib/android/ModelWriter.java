// Writes the stand-in model src/main/assets/model.pb (the real one can't be had): "ImageTensor"
// uint8 [1,h,w,3] in, "SemanticPredictions" int32 [1,h,w] out: 15 where a pixel's channel mean is
// above 127 (sum above 381), else 0. Run from the project folder, after
// mvn -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt :
// java -cp "$(cat target/cp.txt)" stubs/org/tensorflow/contrib/android/ModelWriter.java [out file]
package org.tensorflow.contrib.android;

import com.google.protobuf.CodedOutputStream;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.tensorflow.Graph;
import org.tensorflow.Operand;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.op.Ops;
import org.tensorflow.op.core.Placeholder;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TInt32;
import org.tensorflow.types.TUint8;

public class ModelWriter {
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "src/main/assets/model.pb";
        try (Graph graph = new Graph()) {
            Ops tf = Ops.create(graph);
            long any = Shape.UNKNOWN_SIZE;
            Operand<TUint8> image = tf.withName("ImageTensor").placeholder(TUint8.class,
                    Placeholder.shape(Shape.of(1, any, any, 3)));
            Operand<TInt32> sum = tf.sum(tf.dtypes.cast(image, TInt32.class), tf.constant(3));
            Operand<TInt32> bright = tf.dtypes.cast(tf.math.greater(sum, tf.constant(381)), TInt32.class);
            tf.withName("SemanticPredictions").math.mul(bright, tf.constant(15));
            // Sorted attributes, so the same graph always gives the same bytes.
            GraphDef def = graph.toGraphDef();
            byte[] bytes = new byte[def.getSerializedSize()];
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            out.useDeterministicSerialization();
            def.writeTo(out);
            Files.write(Paths.get(file), bytes);
        }
    }
}
