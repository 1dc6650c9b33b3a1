/*
 * Bundles the inputs for one card transaction: EMV transaction type, card channel, EMV process
 * type, amount and other amount, a forced-PIN flag with its PIN pad settings, and a sequence
 * number. Everything is set through the one constructor and can be changed afterward by setters;
 * no field is validated.
 */
package com.sytadex.sdk.entity;

import com.sytadex.sdk.constant.CardChannelType;
import com.sytadex.sdk.constant.EmvProcessType;
import com.sytadex.sdk.constant.EmvTransactionType;

/**
 * Describe：交易参数封装类
 */

public class TransactionParameter {
    /**
     * 交易类型
     */
    private EmvTransactionType emvTransactionType;
    /**
     * 交易通道
     */
    private CardChannelType cardChannelType;
    /**
     * EMV流程类型
     */
    private EmvProcessType emvProcessType;
    /**
     * 交易金额
     */
    private long amount;
    /**
     * 其它金额
     */
    private long otherAmount;
    /**
     * 是否强制输入密码
     */
    private boolean forceInputPin;
    /**
     * pinPad输入密码参数
     */
    private PinInputParam pinInputParam;
    /**
     * 交易流水号
     */
    private int seq;

    /**
     * Parameter order differs from field order: pinInputParam comes before forceInputPin, and
     * amount and otherAmount are adjacent longs, so swapping them still compiles and silently
     * exchanges the two values.
     */
    public TransactionParameter(EmvTransactionType emvTransactionType,
                                CardChannelType cardChannelType,
                                EmvProcessType emvProcessType,
                                PinInputParam pinInputParam,
                                boolean forceInputPin,
                                long amount,
                                long otherAmount,
                                int seq) {
        this.emvTransactionType = emvTransactionType;
        this.cardChannelType = cardChannelType;
        this.amount = amount;
        this.otherAmount = otherAmount;
        this.emvProcessType = emvProcessType;
        // The PIN pad settings object is kept by reference, so later changes to it show in this
        // parameter set.
        this.pinInputParam = pinInputParam;
        this.forceInputPin = forceInputPin;
        this.seq = seq;
    }

    public long getAmount() {
        return amount;
    }

    public CardChannelType getCardChannelType() {
        return cardChannelType;
    }

    public EmvProcessType getEmvProcessType() {
        return emvProcessType;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public PinInputParam getPinInputParam() {
        return pinInputParam;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Named getTransactionType though it reads emvTransactionType; setTransactionType is its pair.
     */
    public EmvTransactionType getTransactionType() {
        return emvTransactionType;
    }

    public boolean isForceInputPin() {
        return forceInputPin;
    }

    /**
     * Amounts are plain longs with no sign or range check; zero and negative values are kept as
     * given.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCardChannelType(CardChannelType cardChannelType) {
        this.cardChannelType = cardChannelType;
    }

    public void setEmvProcessType(EmvProcessType emvProcessType) {
        this.emvProcessType = emvProcessType;
    }

    public void setForceInputPin(boolean forceInputPin) {
        this.forceInputPin = forceInputPin;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setPinInputParam(PinInputParam pinInputParam) {
        this.pinInputParam = pinInputParam;
    }

    /**
     * seq is an int set by the caller; nothing here increments it between transactions.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setTransactionType(EmvTransactionType transactionType) {
        this.emvTransactionType = transactionType;
    }

    @Override
    public String toString() {
        // Includes pinInputParam through its own toString, and prints the amounts as raw longs.
        return "TransactionParameter{" +
                "transactionType=" + emvTransactionType +
                ", cardChannelType=" + cardChannelType +
                ", emvProcessType=" + emvProcessType +
                ", pinInputParam=" + pinInputParam +
                ", forceInputPin=" + forceInputPin +
                ", amount=" + amount +
                ", otherAmount=" + otherAmount +
                ", seq=" + seq +
                '}';
    }
}
