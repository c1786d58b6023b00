package node;

import model.ApiData;

/**
 * ApiData 가 담는 값. getValue 는 값 그대로(객체는 ApiData, 배열은 List), asText 는 Json 리터럴(문자열은 따옴표 포함)이다.
 */
public abstract class ValueNode {
    // 이 값을 담고 있는 ApiData. 객체 노드는 자식 항목을 여기서 찾는다.
    protected ApiData owner = null;

    public abstract Object getValue();

    public abstract String asText();

    /**
     * Until this runs owner stays null, so an ObjectNode has nothing to return or print.
     */
    public void bind(ApiData owner) {
        this.owner = owner;
    }
}
