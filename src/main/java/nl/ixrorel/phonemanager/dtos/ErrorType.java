/*
 * Names the kinds of failure, each with the lowercase string stored as an error cause.
 */
package nl.ixrorel.phonemanager.dtos;

public enum ErrorType {
	SERVER("server"), 
	AUTH("auth"), 
	DATA("data"), 
	VERSION("version"), 
	CONNECTION("connection");

	private String name;
	
	private ErrorType(String name) {
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
}
