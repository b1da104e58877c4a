/*
 * Plain data holder pairing a receiver and a sender with an int display mode, through simple
 * getters and setters.
 */
package com.dranovan.zhxydywx.domain;

/**
 * How one conversation (receiver, sender) is shown, kept in ZHXY_MESSAGE_READ.
 */
public class Message_ReadDomain {
	//接收人
	private int receiver;
	//发送人
	private int sender;
	//显示方式
	private int read;

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	/**
	 * No range check; an object never set reads 0.
	 */
	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
