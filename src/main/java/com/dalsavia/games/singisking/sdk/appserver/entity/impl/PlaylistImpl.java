/*
 * A playlist value built from constructor arguments, with type and state parsed from enum names.
 * UnlockPlaylist posts a pid to "/playlist/unlock" and parses the reply as XML. It reports success
 * when every status element carries the expected code. Equality and hashing use only the id.
 */
package com.dalsavia.games.singisking.sdk.appserver.entity.impl;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PlaylistImpl implements Playlist {

	private static final Logger LOGGER = Logger.getLogger(Playlist.class.getName());
	private String description;
	/**
	 * The defaults 1 and 120 remain for the no-argument constructor, and a price of 120 remains
	 * for the two-argument one, unless setPrice is called.
	 */
	private int id = 1;
	private int price = 120;
	private int points = 0;
	private int mastery = 0;
	private String name ;
	private URL thumbnailURL ;
	/**
	 * Stored as a PlaylistType constant parsed from a string; getState returns that constant's
	 * name.
	 */
	private PlaylistType state  ;

	private PlaylistType type ;
	
	/**
	 * Leaves name, thumbnail, type and state null, so getState must not be called before setState.
	 */
	public PlaylistImpl()
	{
		
	}
	
	/**
	 * Uses a fixed default thumbnail. Type and state stay null and the price stays 120.
	 */
	public PlaylistImpl( int id, String name) throws MalformedURLException {
		this.id = id ;
		this.name = name ;
		thumbnailURL = new URL("http://upload.wikimedia.org/wikipedia/en/d/d0/Clear.gif");
	}
	
	/**
	 * type and state must be exact PlaylistType names such as "LOCKED"; any other string makes
	 * valueOf throw IllegalArgumentException. An unparsable thumbnail throws
	 * MalformedURLException. Points and mastery stay 0.
	 */
	public PlaylistImpl( int id, String name, String thumbnail, String type, int price, String state) throws MalformedURLException{
		LOGGER.log(Level.INFO, "Constructor called");
		
		this.id = id;
		this.name = name;
		this.thumbnailURL = new URL(thumbnail);
		this.price = price;
		// State is parsed before type, so a bad state fails first.
		this.state = PlaylistType.valueOf(state);
		LOGGER.log(Level.INFO, "State is "+ state);
		this.type = PlaylistType.valueOf(type);
		LOGGER.log(Level.INFO, "Constructor ended and the type :" + this.type);
		
	}
	/**
	 * Same checks as the six-argument constructor, and it also sets points and mastery.
	 */
	public PlaylistImpl( int id, String name, String thumbnail, String type, int price, String state, int points, int mastery)  throws MalformedURLException{
		LOGGER.log(Level.INFO, "Constructor called");
		
		this.id = id;
		this.name = name;
		this.thumbnailURL = new URL(thumbnail);
		this.price = price;
		this.state = PlaylistType.valueOf(state);
		LOGGER.log(Level.INFO, "State is "+ state);
		this.type = PlaylistType.valueOf(type);
		LOGGER.log(Level.INFO, "Constructor ended and the type :" + this.type);
		this.points = points;
		this.mastery = mastery;
		
	}
	
	/**
	 * Sends pid as a form field and reads the whole reply from the client before parsing it.
	 */
	public boolean UnlockPlaylist(int pid) throws SWAppException {
		
		 SWAppClient client = new SWAppClient() ;
		try {
			// Converts the int to its decimal text, so 42 is sent as "42".
			client.addPostParam("pid", ""+pid);
			client.post("/playlist/unlock");
		    String response = client.getResponseBody();
		    
		    LOGGER.log(Level.INFO, response);
		    
		    InputSource inputStream = new InputSource(new StringReader(response));

			//Build up our document; DOCTYPE declarations are refused so no external entities are resolved
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// setFeature throws ParserConfigurationException if the parser does not support this
			// feature; that exception is reported as INVALID_RESPONSE_XML below.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder db = dbFactory.newDocumentBuilder();
	        Document doc = db.parse(inputStream);

			// Merges adjacent text nodes so getTextContent compares the whole code value.
			doc.getDocumentElement().normalize();
			
			
			//Every status tag must carry the success code 1000
			NodeList nlist = doc.getElementsByTagName("status");
			
			// If the reply has no status element the loop does not run and the method returns
			// true.
			for(int z=0; z<nlist.getLength(); ++z)
			{
				Element element = (Element) nlist.item(z);
				if(!element.getElementsByTagName("code").item(0).getTextContent().equals("1000"))
				{
					throw new SWAppException(SWAppStatusCode.FAILED, "Could not load playlist");
				}
			}
			
			return true;
			
			
			
			
		} catch(ParserConfigurationException e ){
			// Parser setup and SAX parse errors both map to INVALID_RESPONSE_XML, and I/O errors
			// map to FATAL_INTERNAL_ERROR.
			throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, "Invalid XML" );
		} catch (IOException e) {
			throw new SWAppException( SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!" );
		} catch (SAXException e) {
			throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, "Invalid XML" );
		}
		
		
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public PlaylistType getType() {
		return this.type;
	}
	/**
	 * Uses the id alone, which matches equals, so equal playlists always share a hash.
	 */
	@Override
	public int hashCode() {
	    return this.id ;
	  }

	  @Override
	  public boolean equals(Object obj) {
	    if ( obj == null ) return false ;
	    if ( !(obj instanceof Playlist) ) return false ;
	    Playlist p = (Playlist)obj ;
	    return ( p.getId() == this.id );
	  }

	@Override
	public String getThumbnail() {
		
		// Returns null when the no-argument constructor was used.
		return this.thumbnailURL == null ? null : this.thumbnailURL.toString();
	}

	@Override
	public int getPrice() {
		return price;
	}
	
	public void setPrice(int price)
	{
		this.price = price;
	}
	
	/**
	 * Follows the same valueOf rules as the constructors; an unknown name throws
	 * IllegalArgumentException.
	 */
	public void setState(String state)
	{
		this.state = PlaylistType.valueOf(state);
	}
	
	/**
	 * Requires state to be set, either by a parsing constructor or by setState.
	 */
	public String getState()
	{
		return state.toString();
	}

	@Override
	public int getPoints() {
		return points;
	}

	@Override
	public int getMastery() {
		return mastery;
	}
	
	@Override
	public String getDesc(){
		return this.description;
	}
	
	public void setDesc(String desc) {
		this.description = desc;
	}
}
