package com.garrirel.model;

/**
 * An id with its label, the item of every spinner and auto-complete list. The list shows the
 * label, as toString gives it.
 */
public class MapModel {
	private long id;
	private String msg;
	/**
	 * The family member's discount, for the members list.
	 */
	private int discount;
	/**
	 * The family member's relation id, for the members list.
	 */
	private long relationId;

	public MapModel() {
	}

	public MapModel(long id, String msg, int discount) {
		this.id = id;
		this.msg = msg;
		this.discount = discount;
	}

	public MapModel(long id, String msg, int discount, long relationId) {
		this(id, msg, discount);
		this.relationId = relationId;
	}

	public MapModel(long id, String msg, int discount, String text) {
		this(id, msg, discount);
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getDiscount() {
		return discount;
	}
	public long getRelationId() {
		return relationId;
	}

	@Override
	public String toString() {
		return msg;
	}
}
