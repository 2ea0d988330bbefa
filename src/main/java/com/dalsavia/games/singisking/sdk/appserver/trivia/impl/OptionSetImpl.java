/*
 * Keeps an array of options, the id of the correct one and the set's kind, and answers checks by
 * comparing ids. The array is held and returned by reference, and iteration walks that same array
 * in index order.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia.impl;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Option;
import com.dalsavia.games.singisking.sdk.appserver.trivia.OptionSet;

import java.util.Iterator;

public class OptionSetImpl implements OptionSet {
	private OptionImpl[] options;
	private int correctOptionId;
	private OptionSetType type;

	public OptionSetImpl(OptionImpl[] opts, int correctOpt, OptionSetType optType) {
		options = opts;
		correctOptionId = correctOpt;
		type = optType;
	}

	public OptionSetImpl() {
	}

	@Override
	public Option[] getOptions() {
		return options;
	}

	@Override
	public boolean isCorrectOption(int optionId) {
		// Matches by id, not by text; in sets built by TriviaImpl the id is also the array index.
		return correctOptionId == optionId;
	}

	@Override
	public int getCorrectOption() {
		return correctOptionId;
	}

	@Override
	public OptionSetType getType() {
		return type;
	}

	@Override
	public Iterator<Option> iterator() {
		return new OptionSetIterator(options);
	}

	private class OptionSetIterator implements Iterator<Option> {
		private Option[] opts;
		private int current;

		public OptionSetIterator(Option[] options) {
			// A set made with the no-argument constructor has null options, and treating that as
			// an empty array lets iteration yield nothing instead of failing.
			if (options == null) {
				opts = new OptionImpl[0];
			} else {
				opts = options;
			}
			current = 0;
		}

		@Override
		public boolean hasNext() {
			return current < opts.length;
		}

		@Override
		public Option next() {
			int cur = current;
			current++;
			return opts[cur];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove is not supported by OptionSet Iterator!");
		}
	}
}
