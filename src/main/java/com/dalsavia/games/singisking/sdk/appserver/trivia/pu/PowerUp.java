/*
 * Describes one trivia power-up of a given type, either as a use event with a time and extra data
 * or as a stock with a quantity; each constructor leaves the other form's fields at their
 * defaults.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia.pu;

public class PowerUp {

	public enum PowerupType{
		NONE,
		FIFTY_FIFTY,
		DOUBLE_DIP,
		FREEZE,
	}
	
	private PowerupType type;
	private double timeUsed;
	private String data;
	private int quantity;
	
	public PowerUp(PowerupType type, double time, String data){
		this.type = type;
		this.timeUsed = time;
		this.data = data;
	}
	
	public PowerUp(PowerupType put, int quantity) {
		this.type = put;
		this.quantity = quantity;
	}

	public PowerupType getType(){
		return type;
	}
	
	public double getTime(){
		return timeUsed;
	}
	
	public int getQuantity() {
		return this.quantity;
	}
	public String getData(){
		return data;
	}
}
