/*
 * Returns true only when the current time falls strictly between two fixed calendar days parsed
 * with an Italian-locale date format. The result drives the seasonal styling elsewhere. A parse
 * failure is printed and yields false.
 */
package it.x5g.app.faistore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Data {
	
	public static Boolean isNatale(){
		boolean result=false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
		Date now = new Date();
		try {
			Date parseInizio = dateFormat.parse("2015-11-20");
			Date parseFine = dateFormat.parse("2016-01-07");
			if(now.after(parseInizio) && now.before(parseFine))
				result= true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
