package app.graphics.gl;

import java.nio.FloatBuffer;

/**
 * 出力グラフを構成するデータです。
 */
public class VertexData {

    /** まとめて受け取っているデータの個数です。 */
    public int count;
    /**
     * The float data received for the graph; count, minValue and maxValue describe it.
     */
    public FloatBuffer buffer;
    /** 受け取ったデータにおける最小値です。 */
    public float minValue;
    /** 受け取ったデータにおける最大値です。 */
    public float maxValue;

}
