/*
 * Holds a card's number, money amount and status, all as strings set from outside. Nothing parses
 * the amount or checks the status, and toString prints all three.
 */
package com.brivevex.entity.user;

public class CardInfo {

	private String cardNo;
	private String cardMoney;
	private String cardStatus;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardMoney() {
		return cardMoney;
	}

	public void setCardMoney(String cardMoney) {
		this.cardMoney = cardMoney;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	@Override
	public String toString() {
		return "CardInfo [cardNo=" + cardNo
				+ ", cardMoney=" + cardMoney
				+ ", cardStatus=" + cardStatus + "]";
	}
}
