package jfr.macos;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;

import jfr.pagesucker.AboutBox;

//
// Handles the about event from the MacOS
//
public class AboutHandler
    implements MRJAboutHandler {

//------------------------------------------------------------------------

  //
  // Constructor
  //
  public AboutHandler() {
    // Register the handler
    MRJApplicationUtils.registerAboutHandler(this);
  }

//------------------------------------------------------------------------

  //
  // Called when the OS asks to show the about box
  //
  public void handleAbout() {
    // Called by the Mac runtime once the constructor has registered this handler.
    AboutBox.show();
  }
    
}
