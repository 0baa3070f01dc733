/*
 * Holds one cloud storage package as plain fields behind getters and setters. Nothing here checks
 * or converts a value, so a getter returns whatever was last set.
 */
package com.mm.android.hsy.webservice.entity;

/**
 * A cloud storage package (getAllStrategy, getStrategy). The id stays -1 while none is chosen.
 */
public class CameraOrder {
	private int id = -1;
	private String name;
	private String content;
	private double price;
	/**
	 * isValid starts at 1, not 0, and keeps that value until setIsValid changes it.
	 */
	private int isValid = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}
}
