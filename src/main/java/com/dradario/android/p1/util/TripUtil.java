package com.dradario.android.p1.util;

import com.dradario.android.p1.model.Trip;

public class TripUtil
{
    /**
     * Cuts the source and destination at the first "," and then at the first "*", and joins them
     * with " to ". For example, "Pune, MH" and "Goa*x" give "Pune to Goa". Returns null for a null
     * trip.
     */
    public static String getDisplayabledTripSourceDestination(Trip objTrip)
    {
        String strSource="";
        String strDestination="";
        String strSourceDestination=null;
        if(objTrip!=null)
        {
            strSource=objTrip.getTripSource();
            if(strSource.indexOf(",")!=-1)
            {
                strSource=strSource.substring(0, strSource.indexOf(","));
            }
            if(strSource.indexOf("*")!=-1)
            {
                strSource=strSource.substring(0, strSource.indexOf("*"));
            }
            strSourceDestination=strSource;
            strDestination=objTrip.getTripDestination();
            if(strDestination.indexOf(",")!=-1)
            {
                strDestination=strDestination.substring(0, strDestination.indexOf(","));
            }
            if(strDestination.indexOf("*")!=-1)
            {
                strDestination=strDestination.substring(0, strDestination.indexOf("*"));
            }
            strSourceDestination=strSourceDestination.concat(" to "+strDestination);
        }
        return strSourceDestination;
    }//end of getDisplayabledTripSourceDestination

/**
 * getNewsFeedDisplayabledTripSourceDestination method cuts trip source
 * and destination at the first "," or "*" and joins them with " - "
 * @param Source trip source
 * @param Destination trip destination
 * @return SourceDestination, or null if either is null
 */
public static String getNewsFeedDisplayabledTripSourceDestination(String Source , String Destination)
{
    
    String strSource = "";
    String strDestination = "";
    String strSourceDestination = null;
    if (Source != null && Destination != null)
    {
        strSource = Source;
        if (strSource.indexOf(",") != -1)
        {
            strSource = strSource.substring(0, strSource.indexOf(","));
        }
        if (strSource.indexOf("*") != -1)
        {
            strSource = strSource.substring(0, strSource.indexOf("*"));
        }

        strSourceDestination = strSource;
        strDestination = Destination;

        if (strDestination.indexOf(",") != -1) 
        {
            strDestination = strDestination.substring(0, strDestination.indexOf(","));
        }
        if (strDestination.indexOf("*") != -1) 
        {
            strDestination = strDestination.substring(0, strDestination.indexOf("*"));
        }
        strSourceDestination = strSourceDestination.concat(" - "+strDestination);
    }
    return strSourceDestination;
}

/**
 * Returns kilometres as a whole-number string. formattedDistance is used when it is non-empty,
 * with the unit letters stripped and, unless it is given in "km" or "Km", divided by 1000,
 * truncating; "2500 m" gives "2".
 * Otherwise distanceInMeter is used, and 1999 gives "1".
 */
public static String getDistanceInKM(String formattedDistance,int distanceInMeter)
{
    String strKiloMeter=null;
    int kiloMetter=0;
    try{
        if(formattedDistance!=null && !formattedDistance.isEmpty())
        {
            // Removing every "m" and "M" also removes them from "Km" and "km". A leftover "K" or
            // any other non-digit makes the parse fail.
            boolean isKiloMeter=formattedDistance.contains("Km") || formattedDistance.contains("km");
            formattedDistance=formattedDistance.replaceAll("Km","").replaceAll("km","").replaceAll("m","").replaceAll("M","");
            formattedDistance=formattedDistance.trim();
            kiloMetter=Integer.valueOf(formattedDistance);
            if(!isKiloMeter)
            {
                kiloMetter=kiloMetter/1000;
            }
        }
        else
        {
            kiloMetter=(distanceInMeter/1000);
        }
        strKiloMeter= String.valueOf(kiloMetter);
    }
    catch(NumberFormatException nfe)
    {
        // A value that does not parse, such as "2.5", ends here and the method returns null.
        nfe.printStackTrace();
    }
    return strKiloMeter;
}

}
