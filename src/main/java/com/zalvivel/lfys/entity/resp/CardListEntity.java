/*
 * Public-field pair of card id and card name, the same two values CardEntity also holds.
 */
package com.zalvivel.lfys.entity.resp;

public class CardListEntity {

    public String cardid;
    public String cardname;
}
