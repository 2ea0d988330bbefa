/*
 * Builds a trivia round in get: it fetches a playlist XML document through SWAppClient and turns
 * each question element into an option set, a song and a playlist, all wrapped in a QuestionImpl.
 * The resulting array is shared unchanged by getQuestions, the iterator and the XStream XML
 * output.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia.impl;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.SongImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.trivia.OptionSet;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TriviaImpl implements Trivia {
	private QuestionImpl[] questions;

	public TriviaImpl(QuestionImpl[] questions) {
		this.questions = questions;
	}

	public TriviaImpl() {
	}

	@Override
	public Question[] getQuestions() {
		return questions;
	}

	/**
	 * Parser configuration and SAX errors become an SWAppException with INVALID_RESPONSE_XML, and
	 * I/O errors become FATAL_INTERNAL_ERROR. A missing child tag or a non-numeric id or bitrate
	 * raises an unchecked exception that is not caught here.
	 */
	public static Trivia get(String sessionId) throws SWAppException {
		// when responses are fed from server, this will be a placeholder
		// for response object fed
		QuestionImpl[] questions = new QuestionImpl[5];
		// get playlist XML dump. Use a REST client
		SWAppClient client = new SWAppClient();
		try {
			client.addQueryParam("pid", "1");
			client.get("/playlist");
			String xmlString = client.getResponseBody();
			// use XML parser to fill the Questions array
			InputSource is = new InputSource(new StringReader(xmlString));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Turns off loading of external general and parameter entities. A parser that rejects
			// these feature names throws ParserConfigurationException, which is swallowed so that
			// parsing still goes ahead.
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.parse(is);
			// Merges adjacent text nodes and drops empty ones, so each element's text lies in one
			// node.
			doc.getDocumentElement().normalize();
			// Finds question elements at any depth, in document order; the position i becomes both
			// the array slot and the question id.
			NodeList nl = doc.getElementsByTagName("question");
			for (int i = 0; i < nl.getLength(); i++) {
				Element n = (Element) nl.item(i);
				// Each question needs correctoption, optionsettype, options and song children;
				// item(0) takes the first match and returns null if the tag is absent.
				String correctOption = n.getElementsByTagName("correctoption").item(0).getTextContent();
				// The text must equal a constant name such as MUSIC_DIRECTOR exactly, or valueOf
				// throws IllegalArgumentException.
				OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(n.getElementsByTagName("optionsettype").item(0)
						.getTextContent());
				Element optionEle = (Element) n.getElementsByTagName("options").item(0);
				NodeList optionList = optionEle.getElementsByTagName("option");
				// Create options array
				OptionImpl[] options = new OptionImpl[optionList.getLength()];
				// Defaults to 0, so if no option text equals correctoption, the first option
				// counts as correct.
				int correctOptId = 0;
				for (int j = 0; j < optionList.getLength(); j++) {
					String optVal = optionList.item(j).getTextContent();
					options[j] = new OptionImpl(j, optVal);
					// Compares the text exactly, case and spaces included, and with duplicates the
					// last match wins. For example, options A, B, C with correctoption B get ids
					// 0, 1, 2 and correctOptId 1.
					if (correctOption.equals(optVal)) {
						correctOptId = j;
					}
				}
				// Create optionSet
				OptionSetImpl optionSet = new OptionSetImpl(options, correctOptId, optionType);
				// Create Song
				Element songE = (Element) n.getElementsByTagName("song").item(0);
				// The id and bitrate must be decimal integers; a malformed value throws
				// NumberFormatException.
				int songId = Integer.valueOf(songE.getElementsByTagName("id").item(0).getTextContent());
				String songTitle = songE.getElementsByTagName("title").item(0).getTextContent();
				String songAlbum = songE.getElementsByTagName("album").item(0).getTextContent();
				String songUrl = songE.getElementsByTagName("url").item(0).getTextContent();
				int bitRate = Integer.parseInt(songE.getElementsByTagName("bitrate").item(0).getTextContent());

				SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
				// create dummy playlist
				PlaylistImpl p = new PlaylistImpl(1, "Bollywood");
				// Create the question using all its parts
				questions[i] = new QuestionImpl(i, p, song, optionSet);
			}
		} catch (ParserConfigurationException e) {
			throw new SWAppException(SWAppStatusCode.INVALID_RESPONSE_XML, "Invalid XML");
		} catch (IOException e) {
			throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR,
					"This is not my fault. some big shit has hit the fan. RUN!!");
		} catch (SAXException e) {
			throw new SWAppException(SWAppStatusCode.INVALID_RESPONSE_XML, "Invalid XML");
		}

		return new TriviaImpl(questions);
	}

	@Override
	public Iterator<Question> iterator() {
		// The iterator walks the same questions array, not a copy.
		return new TriviaIterator(questions);
	}

	@Override
	public String toXML() {
		// Serializes this object, with the questions array and everything reachable from it, using
		// the DOM driver; each call builds a new XStream.
		XStream x = new XStream(new DomDriver());
		return x.toXML(this);
	}

	private class TriviaIterator implements Iterator<Question> {
		private Question[] q;
		private int current;

		public TriviaIterator(Question[] questions) {
			// Unlike OptionSetIterator, this makes no null check, so the array must be set before
			// hasNext is called.
			q = questions;
			current = 0;
		}

		@Override
		public boolean hasNext() {
			return current < q.length;
		}

		@Override
		public Question next() {
			int cur = current;
			current++;
			return q[cur];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove is not supported");
		}
	}
}
