package jfr.pagesucker;

import jfr.awt.MessageDialog;

/**
 * Owner of the frame used for editing the authentication settings.
 */
public class AuthenticationSettings
  extends SuckerFrameOwner {
  protected void createFrame() {
    frame = new AuthenticationFrame(this);

    /*
     * Demo users may modify the authentication settings, so warn them
     * that changes will not be effective until registration.
     */
    if (PageSucker.registration_checksum1 + Constants.REG_MODIFIER !=
        PageSucker.registration_checksum2) {
      new MessageDialog(
        frame,
        "This is a demo version of PageSucker. You may edit your " +
          "authentication settings, but they will not be applied during " +
          "downloads until this copy of PageSucker is registered. Select "+
          "\"Register...\" from the \"File\" menu to enter your " +
          "registration information.",
        MessageDialog.STOP
      ).handle();
    }
  }
}
