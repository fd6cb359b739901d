package com.alvozo.util;

/**
 * A utility class to help accumulate total, count and average times for an action. 
 */
public class AccumulateTimer {
    String label;
    String description;
    long   totalTime;
    long	startTime;
    int    count;
	  
    /**
     *  Construct an AccumulateTimer with a label and description
     *  @param label  The label for this timer 
     *  @param description   The description for this timer 
     */
    public AccumulateTimer(String label, String description)
    {
        this.label = label;
        this.description = description;
        resetTimer();
    }

    /**
     * Reset the timer
     *  
     */
    public void resetTimer()
    {
        totalTime = 0;
        startTime = 0;
        count = 0;
    }

    /**
     * Start the timer 
     */
    public void startTimer()
    {
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Stop the timer and increase count and totalTime
     */
    public void stopTimer()
    {
    	if(startTime == 0)
    		return;
        long currentTime = System.currentTimeMillis();
        totalTime += (currentTime - startTime);
        count++;
        startTime = 0;
    }

    /**
     * Print the label, description, total time and count of the timer,
     *  plus the average time if count is not zero
     */
    public void printResult()
    {
        if(count == 0)
            Status.log(3, "AccumulateTimer - " + label + ": " + description +
                       " - time=" + totalTime + " - count=" + count);
        else
            Status.log(3, "AccumulateTimer - " + label + ": " + description +
                       " - time=" + totalTime + " - count=" + count + " - average=" + 
                       (totalTime / count));
    }
}
