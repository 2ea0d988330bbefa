/*
 * Plain holder of an option's id and text; the no-argument constructor leaves the id at 0 and the
 * text null.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia.impl;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Option;

public class OptionImpl implements Option {

	private int id;
	private String value;

	public OptionImpl(int i, String s) {
		id = i;
		value = s;
	}

	public OptionImpl() {
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}

}
