package com.dalsavia.games.singisking.sdk.appserver.counter;

import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;

/**
 * <b>class Stats</b>
 * <p>
 * Functionality that allows a developer to log the usage of their game
 * using the classification Kingdom, Phylum, Class, Order, Family, Tribe,
 * Genus, Species, Variety and Form.
 */
public interface Stats {

	 /**
	 * Logs the stats that were set on this object.
	 * @return true if successfully logged
	 * @throws SWAppException Any error that occurred while accessing the api
	 */
	public boolean LogStats() throws SWAppException;
	

}
