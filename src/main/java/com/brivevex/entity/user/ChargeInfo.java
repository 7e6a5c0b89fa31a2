/*
 * Holds one charge order: its id, status, amount and creation time, all kept as strings exactly as
 * set. No field is parsed or checked, so comparing amounts or sorting by time needs conversion by
 * the caller. Every field is null until set.
 */
package com.brivevex.entity.user;

public class ChargeInfo {

	private String orderId;
	private String orderStatus;
	private String orderMoney;
	private String orderCreateTime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	@Override
	public String toString() {
		return "ChargeInfo [orderId=" + orderId
				+ ", orderStatus=" + orderStatus
				+ ", orderMoney=" + orderMoney
				+ ", orderCreateTime=" + orderCreateTime + "]";
	}
}
