package uk.co.calreno.hackmeter.util;

public class DigiUtil {
    public DigiUtil() {}
    
    
    /*
     * the last number passed to the constructor
     */
    private static double number = 0;

    /*
     * integer part and thousandths of the number rounded to two decimals
     */
    public int iPart, dPart;

    /**
     * number is static, so each new instance overwrites the value shared by all instances.
     */
    public DigiUtil(double number) {
        this.number = number;
        double rounded = Math.round(number * 100.0) / 100.0;
        iPart = (int)rounded;
        
        // E.g. 3.456 rounds to 3.46, giving iPart 3 and dPart 460. For -2.5, iPart is -2 and dPart
        // is -500.
        dPart = (int) Math.round((rounded - iPart) * 1000.0);
    }


    
    // returns the rounded number (to two decimals)
    public static String roundDouble(double number) {
        double round = Math.round(number * 100.0) / 100.0;
        return String.valueOf(round);
    }
    
    /**
     * Miles to km, then to metres: 1 mile gives 1609.34.
     */
    public static double converMileToMeter(double number) {
    	return 1.60934 * number * 1000;
    }
    
    public static double convertMileToKM(double number){
    	return 1.60934 * number;
    }
    
    /**
     * Input is rounded to whole km/h first: 10.6 becomes 11, giving about 6.835 mph.
     */
    public static double convertKMphToMph(double number){
    	return 0.621371 * Math.round(number);
    }
    
    public static double convertMeterToMile(double meter){
    	return 0.000621371 * meter;
    }



}
