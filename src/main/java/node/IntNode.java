/*
 * Int node; the value is boxed Integer, so 42 prints as 42.
 */
package node;

public class IntNode extends ScalarNode {

    public IntNode(int value) {
        super(value);
    }
}
