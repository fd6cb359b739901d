package com.alvozo.conference;

public interface ChatListener {
    
  /**
   * Updates the GUI in response to the ConferenceEvent.  
   * 
   * @param conferenceEvent The ConferenceEvent.
   */
  public void handleEvent(ConferenceEvent conferenceEvent);
  
}
