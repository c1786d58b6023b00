package node;

/**
 * 객체 값. 자식 항목은 bind 로 묶인 ApiData(owner)가 가지며, getValue 는 그 ApiData 를 준다.
 */
public class ObjectNode extends ValueNode {
    @Override
    public Object getValue() {
        // Null until bind has run, in which case asText gives the text null.
        return owner;
    }

    @Override
    public String asText() {
        return String.valueOf(owner);
    }
}
