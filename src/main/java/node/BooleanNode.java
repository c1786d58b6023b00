/*
 * Boolean node; asText prints true or false through String.valueOf.
 */
package node;

public class BooleanNode extends ScalarNode {

    public BooleanNode(boolean value) {
        super(value);
    }
}
