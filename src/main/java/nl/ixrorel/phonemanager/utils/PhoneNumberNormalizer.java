package nl.ixrorel.phonemanager.utils;

import android.util.Pair;

public class PhoneNumberNormalizer {

	
	/**
	 * Pattern used to check if a given phone number is a Dutch phone number.
	 */
	private static String dutchNumberPattern = "^(?:31|\\+31|0031|0)([1-8][0-9]{8})$";
	
	
	/**
	 * Optional "+" or "00", then "777" and exactly 8 digits, giving 11 digits in the result.
	 */
	private static String specialNumberPattern = "^(?:\\+|00)?777([0-9]{8})$";
	


	/**
	 * Normalizes a given phone number to an international format.
	 * <br>
	 * Also returns a boolean flag to indicate if the given phone number was recognized as a Dutch or special phone number.
	 * <br><br>
	 * 
	 * Recognizes the following formats:<br>
	 * <ul>
	 * 	<li>
	 * 		Phone numbers already normalized ("31XXXXXXXXX").
	 * 	</li><li>
	 * 		Dutch phone numbers in the format "0XXXXXXXXX", "0031XXXXXXXXX" or "+31XXXXXXXXX".
	 * 	</li><li>
	 * 		Special numbers in the format "777XXXXXXXX", "00777XXXXXXXX" or "+777XXXXXXXX".
	 * 	</li>
	 * </ul>
	 * All other numbers are returned as-is.
	 * <br><br>
	 *		
	 * Examples:
	 * <ul>
	 * 	<li>
	 * 		"0031612345678" -> ("31612345678", true)
	 * 	</li><li>
	 * 		"0612345678" -> ("31612345678", true)
	 * 	</li><li>
	 * 		"+31612345678" -> ("31612345678", true)
	 * 	</li><li>
	 * 		"0041234567" -> ("0041234567", false)
	 * 	</li><li>
	 * 		"+77712345678" -> ("77712345678", true)
	 * 	</li>
	 * </ul>
	 * 
	 * @param	phoneNumber		The phone number to normalize.
	 * 
	 * @return 	A tuple containing both the normalized phone number and a boolean indicating if the
	 * 			number is a Dutch or special phone number. Returns an empty string when a null phone number is given.
	 */
			
	
	public static Pair<String, Boolean> normalizePhoneNumber( String phoneNumber ) {
		
		if (phoneNumber == null) {
			
			return Pair.create("", false);
			
		} else {
			
			// Strip dashes, whitespace and brackets from phoneNumber
			phoneNumber = phoneNumber.replace( "-", "" )
									 .replace( " ", "" )
									 .replace( "\t", "" )
									 .replace( "\n", "" )
									 .replace( "[", "" )
									 .replace( "]", "" )
									 .replace( "(", "" )
									 .replace( ")", "" );
			
			// Only the listed separators are stripped; dots, slashes or letters stay, so such
			// numbers fail both patterns and come back with false. That as-is result is the
			// stripped string, not the input. A Dutch match always captures 9 digits starting 1-8:
			// "0612345678" captures "612345678".
			if (phoneNumber.matches( dutchNumberPattern )) {
				
				// Return Dutch numbers in the format 31612345678 (yes, without plus)
				return Pair.create( phoneNumber.replaceAll( dutchNumberPattern, "31$1" ), true );
				
			} else if (phoneNumber.matches( specialNumberPattern )) {
				
				// Return special numbers in the format 777XXXXXXXX (again, without plus)
				return Pair.create( phoneNumber.replaceAll( specialNumberPattern, "777$1" ), true );
				
			} else {
				
				// Return all other numbers as-is
				return Pair.create( phoneNumber, false );
				
			}
			
		}
		
	}
	
}
