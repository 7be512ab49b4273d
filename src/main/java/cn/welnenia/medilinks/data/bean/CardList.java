/*
 * Wraps a list of Card objects; it has a getter but no setter.
 */
package cn.welnenia.medilinks.data.bean;

import java.util.List;

public class CardList {
    private List<Card> cardList;

    public List<Card> getCardList() {
        return cardList;
    }
}
