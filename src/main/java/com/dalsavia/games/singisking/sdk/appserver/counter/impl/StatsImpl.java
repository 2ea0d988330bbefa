/*
 * Reports one usage record made of ten classification values by sending them as query parameters
 * of a GET to "/stats/log". The JSON reply is mapped to StatsLogResponse and its status code is
 * checked against OK. The values are fixed when the object is built.
 */
package com.dalsavia.games.singisking.sdk.appserver.counter.impl;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.counter.Stats;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.response.StatsLogResponse;

public class StatsImpl implements Stats {

	
	/**
	 * Set only by the constructor and never changed, so a different record needs a new instance.
	 */
	private String kingdom;
	private String phylum;
	private String clazz;
	private String order;
	private String family;
	private String tribe;
	private String genus;
	private String species;
	private String variety;
	private String form;
	
	public StatsImpl(String kingdom, String phylum, String clazz, String order,String familiy,String tribe,String genus,String species,String variety,String form)
	{
		this.kingdom = kingdom;
		this.phylum = phylum;
		this.clazz = clazz;
		this.order = order;
		this.family = familiy;
		this.tribe = tribe;
		this.genus = genus;
		this.species = species;
		this.variety = variety;
		this.form = form;
	}
	
	/**
	 * Logs the current player stats that was already set
	 * 
	 * @return true if the server accepted the stats
	 * @throws SWAppException
	 */
	@Override
	public boolean LogStats() throws SWAppException {
		// A fresh client is used for each call, so no parameters leak from an earlier request.
		// Each value is URL-encoded and must not be null.
		SWAppClient client = new SWAppClient();
		client.addQueryParam("kingdom", kingdom );
		client.addQueryParam("phylum", phylum);
		client.addQueryParam("class",clazz);
		client.addQueryParam("order",order);
		client.addQueryParam("family",family);
		client.addQueryParam("tribe", tribe);
		client.addQueryParam("species", species);
		client.addQueryParam("genus", genus);
		client.addQueryParam("variety", variety);
		client.addQueryParam("form", form);
		// Network and read failures surface here as SWAppException from SWAppClient.execute.
		client.get("/stats/log");
		StatsLogResponse  response = client.getResponse( StatsLogResponse.class );
		// A code other than OK's number raises API_CALL_ERROR carrying the server's message and
		// description, so the method never returns false.
		if ( response.status.code != SWAppStatusCode.OK.getErrorNo() ) {
		      throw new SWAppException( SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message + ":" + response.status.description  );
		    }
		return true;
		 
	}

}
