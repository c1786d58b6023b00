/*
 * Float node; the value is boxed Float, so 0.1f prints as 0.1.
 */
package node;

public class FloatNode extends ScalarNode {

    public FloatNode(float value) {
        super(value);
    }
}
