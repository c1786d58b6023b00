/*
 * Array value node that keeps its elements in order; getValue hands out the backing list itself.
 */
package node;

import java.util.ArrayList;
import java.util.List;

/**
 * 배열 값. 요소는 key 없는 ValueNode 로 담는다.
 */
public class ArrayNode extends ValueNode {
    private final List<ValueNode> items = new ArrayList<ValueNode>();

    public void add(ValueNode node) {
        items.add(node);
    }

    public int size() {
        return items.size();
    }

    public ValueNode get(int index) {
        return items.get(index);
    }

    @Override
    public Object getValue() {
        return items;
    }

    @Override
    public String asText() {
        // Elements are joined with a comma and a space, and a null element prints as null: IntNode
        // 1, null, StringNode a gives [1, null, "a"].
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                text.append(", ");
            }
            ValueNode item = items.get(i);
            text.append(item == null ? "null" : item.asText());
        }
        return text.append(']').toString();
    }
}
