/*
 * Wraps a list of TriviaData and serializes the whole object, including each item's public fields,
 * to XML with XStream using the DOM driver. toXML builds a new XStream on each call.
 */
package com.dalsavia.games.singisking.twogeecache;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.List;

public class TriviaSet {
	
	private List<TriviaData> triviaSet;

	public List<TriviaData> getTriviaSet() {
		return triviaSet;
	}

	public void setTriviaSet(List<TriviaData> triviaSet) {
		this.triviaSet = triviaSet;
	}
	
	public String toXML()
	{
		XStream xstream = new XStream(new DomDriver());
		return xstream.toXML(this);
	}

}
