/*
 * Long node; the value is boxed Long and prints without an L suffix.
 */
package node;

public class LongNode extends ScalarNode {

    public LongNode(long value) {
        super(value);
    }
}
