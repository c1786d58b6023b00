/*
 * Double node; the value is boxed, so 1 prints as 1.0.
 */
package node;

public class DoubleNode extends ScalarNode {

    public DoubleNode(double value) {
        super(value);
    }
}
