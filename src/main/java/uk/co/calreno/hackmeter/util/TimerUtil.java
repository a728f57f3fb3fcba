/*
 * Splits a millisecond duration into hour, minute and second fields and gives the current epoch
 * time in whole seconds.
 */
package uk.co.calreno.hackmeter.util;

public class TimerUtil {
	
	
	/**
	 * Hours are not wrapped, so 90,061,000 ms gives 25, 1 and 1.
	 */
	public static int getHour(long mMilliseconds) {

		return (int) ((mMilliseconds / 1000) / 3600);
	}
	
	public static int getMin(long mMilliseconds) {
		return (int)  ((mMilliseconds / 1000) / 60 % 60);
	}

	public static int getSecond(long mMilliseconds) {
		
		return (int)  (mMilliseconds / 1000 %60);
	}
	
	public static long timeStamp(){
		return System.currentTimeMillis() / 1000;
	}
	

}
