package edu.belsavel.apt.hst.hst.rps2.casmdescriptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 *  This class represents a day in a particular year. The chosen representation is a string of two
 *  integers separated by a dot. The first integer is the year. The second integer is the number of
 *  days into that year that the day represents. The {@link String} representation of an instance of
 *  this class can be parsed for its year and day.
 */
public class YearDay implements Comparable<YearDay>
    {
    
    // Date Format
    public static final DateFormat FORMATTER = new SimpleDateFormat("yy.DDD");
    
    
    // Instance variables
    private int fYear = 0;
    private int fDay = 0;
    
    
  /* ------------------------------------------------------     constructors       ------------------------------------------ */
    
    public YearDay(String iYearDayString)
            throws CasmDescriptionException
        {
        try
            {
            // Get the year and day.
            StringTokenizer lTokenedDay = new StringTokenizer(iYearDayString, ".");
            
            // StringTokenizer drops empty tokens, so "2024..45" still yields two parts, while
            // "2024" or "2024.45.1" is rejected.
            if (lTokenedDay.countTokens() != 2)
                {
                throw new Exception("There must a year and a day part: " + iYearDayString);
                }
            
            String lYearString = lTokenedDay.nextToken();
            String lDayString = lTokenedDay.nextToken();
            
            // Neither part is range-checked here: "2024.400" parses, and the year is taken as
            // written, so "24.5" means year 24.
            fYear = Integer.parseInt(lYearString);
            fDay = Integer.parseInt(lDayString);
            }
        catch (Throwable lError)
            {
            // Every failure, including a non-numeric part, becomes a CasmDescriptionException
            // carrying the input string.
            throw new CasmDescriptionException("Could not parse year day!:  " + iYearDayString);
            }
        }
    
    
 /* ------------------------------------------------------     getters and setters       ------------------------------------ */

    public final int getDayOfYear()
        { return fDay; }
    
    public final int getYear()
        { return fYear; }
    
    

    /**
     * Numbers are printed without padding, so "2024.005" prints as "2024.5", which parses back to
     * the same value.
     */
    @Override
    public String toString() {return fYear + "." + fDay;}
    
 /* ------------------------------------------------------     calculations       ------------------------------------------ */
    
    /**
     *  @see    java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(YearDay iThat)
        {
        // Orders by year, then by day within the year.
        if (fYear > iThat.fYear)
            return 1;
        if (fYear < iThat.fYear)
            return -1;
        if (fDay > iThat.fDay)
            return 1;
        if (fDay < iThat.fDay)
            return -1;
        return 0;
        }
    

    
    /** an approximate day count, taking every year as 365 days **/
    public int getTotalDays () {return (365 * fYear) + (fDay);}

    /** return the calendar date for this Year.Day, keeping the current time of day **/
    public Date getDate ()
        {
        // Calendar.getInstance is lenient by default, so an out-of-range day rolls over; day 366
        // of a non-leap year lands on 1 January of the next year.
        Calendar CAL = Calendar.getInstance();
        CAL.set (Calendar.YEAR, getYear());
        CAL.set (Calendar.DAY_OF_YEAR, getDayOfYear());
        return CAL.getTime();
        }

    public LocalDate getLocalDate ()
        {
        // Unlike getDate, this throws DateTimeException when the day is outside the year's length,
        // e.g. 366 in a non-leap year.
        return LocalDate.ofYearDay(fYear, fDay);
        }
    
    }
