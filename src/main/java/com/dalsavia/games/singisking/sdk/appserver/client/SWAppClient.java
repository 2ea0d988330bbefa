/*
 * Sends GET or POST requests to one base URL and keeps the reply body as a single string, which
 * can then be mapped from JSON into any given type. A caller adds query or form parameters, calls
 * get or post, then reads the result with getResponseBody or getResponse. The base URL and user
 * location are static and so are shared by every instance. The parameters, path and body belong to
 * one instance and last until clear is called.
 */
package com.dalsavia.games.singisking.sdk.appserver.client;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SWAppClient {
  /**
   * The path passed to get or post is appended to this with no separator, so paths such as
   * "/stats/log" carry their own leading slash.
   */
  private static String API_URL = "http://dev-web-001.example/games-sik/app" ;
  /**
   * Sent on every request as the X-SWApp-API-UserLocation header. It starts empty until
   * setCurrentLocation is called.
   */
  private static String USR_LOC = "";
  private static final Logger LOGGER = Logger.getLogger(SWAppClient.class.getName());
  
  /**
   * Keys and values are stored already URL-encoded. A repeated key replaces the earlier value, and
   * HashMap gives no fixed parameter order in the URL.
   */
  private HashMap<String,String> queryParams;
  /**
   * Stored unencoded; PostMethod encodes them as form fields.
   */
  private HashMap<String,String> postParams;
  private String urlPath;
  /**
   * The body of the last executed request, with its lines joined and their line breaks dropped.
   */
  private String responseBody;
  
  public static void setCurrentLocation(String loc)
  {
	  USR_LOC = loc;
  }
  public static void setAPIUrl(String url)
  {
	  API_URL = url;
  }
  
  /**
   * clear creates the two maps; without it addQueryParam and addPostParam would hit null maps.
   */
  public SWAppClient() {
    clear(); 
  }
  
  /**
   * The reply is not returned; it is stored in responseBody for getResponseBody or getResponse.
   */
  public void get( String path ) throws SWAppException {
    urlPath = path ;
    GetMethod get = new GetMethod(buildUrl()) ;
    execute( get );
  }
  
  /**
   * Query parameters still go into the URL through buildUrl, while postParams become form fields
   * of the body.
   */
  public void post( String path ) throws SWAppException {
    urlPath = path ;
    PostMethod post = new PostMethod(buildUrl()) ;
    if ( postParams.size() > 0 ) {
      for (String key : postParams.keySet()) {
        post.addParameter(key, postParams.get(key));
      }
    }

    execute( post );
  }
  
  public String getResponseBody() {
    return responseBody;
  }
  
  /**
   * Maps the stored body with a fresh Jackson ObjectMapper. Parse and mapping errors become
   * INVALID_RESPONSE_XML, and any other IOException becomes FATAL_INTERNAL_ERROR.
   */
  public <T> T getResponse( Class<T> type ) throws SWAppException {
    ObjectMapper om = new ObjectMapper();
    try {
      return om.readValue(responseBody, type);
    }
    catch (JsonParseException e) {
        throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, e.getMessage() );
    }
    catch (JsonMappingException e) {
        throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, e.getMessage() );
    }
    catch (IOException e) {
        throw new SWAppException( SWAppStatusCode.FATAL_INTERNAL_ERROR, e.getMessage() );
    }
  }
  
  /**
   * Uses the same error mapping as the one-argument form, but parses the given text instead of the
   * stored body and logs it at INFO first.
   */
  public <T> T getResponse( String responseText, Class<T> type ) throws SWAppException {
	    ObjectMapper om = new ObjectMapper();
	    LOGGER.log(Level.INFO, responseText);
	    try {
	      return om.readValue(responseText, type);
	    }
	    catch (JsonParseException e) {
	        throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, e.getMessage() );
	    }
	    catch (JsonMappingException e) {
	        throw new SWAppException( SWAppStatusCode.INVALID_RESPONSE_XML, e.getMessage() );
	    }
	    catch (IOException e) {
	        throw new SWAppException( SWAppStatusCode.FATAL_INTERNAL_ERROR, e.getMessage() );
	    }
	  }
  
  
  /**
   * Key and value are both form-encoded as UTF-8, so "a b" is stored as "a+b". URLEncoder rejects
   * a null value, so callers must pass non-null strings.
   */
  public void addQueryParam ( String key, String value )  throws SWAppException {
    try {
      queryParams.put( urlEncode(key), urlEncode(value) );
    }
    catch (UnsupportedEncodingException e) {
      throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "Invalid Encoding");
    }
  }
  
  /**
   * The same key replaces any earlier value.
   */
  public void addPostParam ( String key, String value ) {
    postParams.put(key, value);
  }
  
  /**
   * Resets only this instance's request state so it can be reused. The static base URL and
   * location are left alone.
   */
  public void clear() {
    urlPath = "";
    responseBody = "";
    queryParams = new HashMap<String,String>() ;
    postParams = new HashMap<String,String>();
  }
  
  /**
   * Runs the prepared method with a new HttpClient, reads the body as UTF-8 into responseBody, and
   * always releases the connection. HttpException maps to HTTP_CLIENT_ERROR and any other
   * IOException, including read failures, to CLIENT_READ_ERROR.
   */
  private void execute( HttpMethod method ) throws SWAppException {
    try {
    	if(false) throw new URIException();
		LOGGER.warning("SWAPPCLIENT API CALL# " + method.getName() + " " + method.getURI());
	} catch (URIException e1) {
		e1.printStackTrace();
	}
    HttpClient hc = new HttpClient();
    try {
    	// setRequestHeader replaces any earlier header of the same name. The location and user id
    	// are read at call time, so later changes apply to the next request.
    	Header header = new Header("X-SWApp-API-Key", "YOUR_API_KEY");
    	method.setRequestHeader(header);
    	Header locHeader = new Header("X-SWApp-API-UserLocation", USR_LOC);
    	method.setRequestHeader(locHeader);
    	Header userHeader = new Header("X-SWApp-API-BSBUser", SWApp.getCurrentUserId());
    	method.setRequestHeader(userHeader);
    	Header acceptHeader = new Header("Accept", "application/json");
    	method.setRequestHeader(acceptHeader);
      hc.executeMethod(method);
      BufferedReader br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
      String readLine;
      // Reset before reading so an earlier body is not prefixed. Lines "{" and "}" become "{}".
      responseBody = "";
      while (((readLine = br.readLine()) != null)) {
          responseBody += readLine;
      }
      

	      LOGGER.warning("API RESPONSE is: " + responseBody);

        
	    } catch (HttpException e) {
      throw new SWAppException( SWAppStatusCode.HTTP_CLIENT_ERROR, e.getMessage() );
    } catch (IOException e) {
      throw new SWAppException( SWAppStatusCode.CLIENT_READ_ERROR, e.getMessage() );
    } finally {
      // Runs on success and on every exception path, so no pooled connection is left open.
      method.releaseConnection();
    }
  }
  
  /**
   * Gives base + path + "?k1=v1&k2=v2", where n makes only the first pair skip the "&". With
   * params kingdom=a and phylum=b it yields ".../stats/log?kingdom=a&phylum=b", in HashMap order.
   */
  private String buildUrl() {
    String url = API_URL + urlPath ;
    if ( queryParams.size() > 0 ) {
      url += "?" ;
      int n = 0 ;
      for (String key : queryParams.keySet()) {
        if ( n > 0 ) {
          url += "&";
        }
        url += key+"="+queryParams.get(key);
        n++;
      }
    }
    return url ;
  }
  
  private String urlEncode( String key ) throws UnsupportedEncodingException {
    return URLEncoder.encode(key, "UTF-8");
  }
  
}
