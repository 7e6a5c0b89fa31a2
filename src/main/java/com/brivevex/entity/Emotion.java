/*
 * Pairs an emoticon's id with its character text, with a toString for logging.
 */
package com.brivevex.entity;

public class Emotion {

	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	@Override
	public String toString() {
		return "Emotion [id=" + id
				+ ", character=" + character + "]";
	}
}
