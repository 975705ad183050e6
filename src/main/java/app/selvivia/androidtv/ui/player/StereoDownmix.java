package app.selvivia.androidtv.ui.player;

import androidx.media3.common.audio.ChannelMixingMatrix;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Builds stereo downmix matrices. Each Pair holds one input channel's gain into the left and right
 * outputs, and rows() flattens the pairs row by row into a ChannelMixingMatrix with one row per
 * input channel and two output columns.
 */
public abstract class StereoDownmix {

    /**
     * Inclusive range of input channel counts, 1 to 8.
     */
    public static final IntRange INPUT_COUNTS = new IntRange(1, 8);
    public static final Pair LEFT  = new Pair(Float.valueOf(1f),     Float.valueOf(0f));
    public static final Pair RIGHT = new Pair(Float.valueOf(0f),     Float.valueOf(1f));
    /**
     * 0.7071 is about 1/√2, so a centre channel goes to both sides at roughly -3 dB each.
     */
    public static final Pair CENTRE = new Pair(Float.valueOf(0.7071f), Float.valueOf(0.7071f));
    public static final Pair LOW = new Pair(Float.valueOf(0.5f),     Float.valueOf(0.5f));
    public static final Pair LEFT_REAR = new Pair(Float.valueOf(0.7071f), Float.valueOf(0f));
    public static final Pair RIGHT_REAR = new Pair(Float.valueOf(0f),     Float.valueOf(0.7071f));

    public static ChannelMixingMatrix rows(Pair... pairs) {
        int rows = pairs.length;
        int cols = 2;
        int size = rows * cols;
        float[] array = new float[size];
        for (int i = 0; i < size; i++) {
            // Even indices take the first (left) gain and odd indices the second (right). For
            // example, rows(LEFT, RIGHT, CENTRE) gives [1,0, 0,1, 0.7071,0.7071].
            array[i] = ((Number) (i % cols == 0 ? pairs[i / cols].getFirst() : pairs[i / cols].getSecond())).floatValue();
        }
        return new ChannelMixingMatrix(rows, cols, array);
    }
}
