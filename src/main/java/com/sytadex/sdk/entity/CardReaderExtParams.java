/*
 * Carries the key index, key type and cipher algorithm for a card reader operation; values are
 * fixed at construction because no setters exist, and the no-argument form fills in index 0,
 * MK_TDK and DES.
 */
package com.sytadex.sdk.entity;

import com.sytadex.sdk.constant.ArithmeticType;
import com.sytadex.sdk.constant.KeyType;

public class CardReaderExtParams {

   private byte keyIndex ;
   private KeyType keyType;
   private ArithmeticType arithType ;

    /**
     * 读卡器扩展参数构造方法
     */
   public CardReaderExtParams() {
        this.keyIndex = 0;
        this.keyType = KeyType.MK_TDK;
        this.arithType = ArithmeticType.DES;
    }

    public ArithmeticType getArithType() {
        return arithType;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    @Override
    public String toString() {
        return "CardReaderExtParams{" +
                "keyIndex=" + keyIndex +
                ", keyType=" + keyType +
                ", arithType=" + arithType +
                '}';
    }

    /**
     * 读卡器扩展参数构造方法
     * @param keyIndex 主密钥索引
     * @param keyType 密钥类型
     * @param arithType 加解密算法
     */
    public CardReaderExtParams(byte keyIndex, KeyType keyType, ArithmeticType arithType) {
        // Stores the arguments as given with no null checks, so a null type or algorithm passes
        // straight through to whatever reads the getters.
        this.keyIndex = keyIndex;
        this.keyType = keyType;
        this.arithType = arithType;
    }
}
