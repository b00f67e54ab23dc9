/*
 * Kinds of message; MessageBO shows an icon for every kind except NONE.
 */
package nl.ixrorel.phonemanager.dtos;

public enum MessageType {
	NONE, WARNING, ERROR, INFO
}
