/*
 * Lets the user view, add, edit and remove per-domain login entries kept in the editing settings'
 * authentications array, where each entry starts with the domain followed by '#'. The list box is
 * filled one item per array element in array order, so list position i stands for
 * authentications[i]. Every add, edit or remove is written into the settings at once and then
 * mirrored in the list. Add and Edit build a fresh input panel whose text fields are kept in
 * instance fields, then show it in an OK/Cancel dialog that repeats until the domain is accepted
 * or the user cancels. Selection and action events keep the Edit and Remove buttons in step with
 * the selection.
 */
package jfr.pagesucker;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jfr.awt.FixedSizeList;
import jfr.awt.FixedSizePanel;
import jfr.awt.MessageDialog;
import jfr.util.StringUtils;

import unnamed.Main;

/**
 * Contains the GUI components used for the editing of authentication
 * settings.
 */
public class AuthenticationFrame
  extends SuckerFrame
  implements ActionListener, ItemListener {
  /**
   * Number of visible rows in the domain list box.
   */
  private final int LIST_ROW_COUNT = 10;
  /**
   * Column widths, in characters, of the three text fields in the add/edit dialog.
   */
  private final int DOMAIN_TEXTFIELD_SIZE = 20;
  private final int USERNAME_TEXTFIELD_SIZE = 20;
  private final int PASSWORD_TEXTFIELD_SIZE = 20;

  /**
   * Selected indexes from this list are used directly as indexes into
   * editing_settings.authentications by the edit and remove actions.
   */
  FixedSizeList list_domains;
  Button button_add_domain;
  Button button_remove_domain;
  Button button_edit_domain;

  /**
   * These fields are being used only inside of the dialogs called by the
   * addDomain() and editSelectedDomain() methods.
   */
  TextField textfield_dialog_domain;
  TextField textfield_dialog_username;
  TextField textfield_dialog_password;

  public AuthenticationFrame(SuckerFrameOwner in_owner) {
    super(in_owner, "Settings: Authentication");
  }

  /**
   * Fills the domain list from the current editing settings once the base frame setup has run.
   */
  protected void setup(Point in_frame_location, Dimension in_frame_size) {
    super.setup(in_frame_location, in_frame_size);

    fillDomainList();
  }

  protected void setUpFrameContents() {
    int row = 0;

    Label label = new Label("Domains Requiring a Login:");
    addToGridBag(label, row, 1, GridBagConstraints.WEST);
    row++;

    /*
     * The list box for domain names requiring authentication.
     */
    list_domains = new FixedSizeList(LIST_ROW_COUNT, true, 300, -1);
    list_domains.addItemListener(this);
    list_domains.addActionListener(this);
    addToGridBag(list_domains, row, 1, GridBagConstraints.WEST);

    /*
     * Create the buttons for adding and removing domains.
     */
    button_add_domain = new Button("Add");
    button_add_domain.setBackground(Color.white);
    button_add_domain.addActionListener(this);

    button_edit_domain = new Button("Edit");
    button_edit_domain.setBackground(Color.white);
    // Edit and Remove start disabled because nothing is selected yet; updateDomainListButtonState
    // enables them later.
    button_edit_domain.setEnabled(false);
    button_edit_domain.addActionListener(this);

    button_remove_domain = new Button("Remove");
    button_remove_domain.setBackground(Color.white);
    button_remove_domain.setEnabled(false);
    button_remove_domain.addActionListener(this);

    /*
     * Put the buttons in a panel and add it to the palette.
     */
    FixedSizePanel panel = new FixedSizePanel(-1, -1, false, 5, 0, 0);
    // Three rows in one column, with a 2-pixel vertical gap, stack the Add, Edit and Remove
    // buttons.
    panel.setLayout(new GridLayout(3, 1, 0, 2));
    panel.add(button_add_domain);
    panel.add(button_edit_domain);
    panel.add(button_remove_domain);
    addToGridBag(panel, row, 0, GridBagConstraints.CENTER);
    row++;
  }

  /**
   * Reports success unconditionally, because add, edit and remove already write straight into the
   * editing settings and nothing is left in the frame to copy out.
   */
  public boolean saveContentsValues() {
    return true;
  }

  /**
   * Updates only the list box of authentication domains. Called
   * when the user switches the editing settings.
   */
  public void updateFromEditingSettings() {
    fillDomainList();
  }

  /**
   * Rebuilds the list from scratch so that its positions match the authentications array one to
   * one.
   */
  public void fillDomainList() {
    String[] authentications = Main.sucker.editing_settings.authentications;
    list_domains.getSize();

    // The list is cleared before the null/empty check, so switching to settings with no
    // authentications leaves an empty list.
    list_domains.removeAll();

    /*
     * Fill the list box with domain names.
     */
    if (authentications == null || authentications.length == 0) { return; }
    for (int i = 0; i < authentications.length; i++) {
      String authentication_string = authentications[i];
      int sharp_index = authentication_string.indexOf('#');

      // The domain is the text before the first '#', e.g. "a.example#rest" gives "a.example". With
      // no '#' (index -1) or a leading '#' (index 0), an empty item is still added, which keeps
      // the positions paired.
      String domain = (
        sharp_index <= 0
        ? ""
        : authentication_string.substring(0, sharp_index)
      );
      list_domains.addItem(
        StringUtils.compressString(domain, list_domains, 15)
      );
    }

    updateDomainListButtonState();
  }

  // Adds a new domain to the existing authenticated domain list.
  public void addDomain() {
    MessageDialog dialog;
    String button_pressed;

    String domain;
    String username;
    String password;

    // The panel is built once, outside the loop, so after an invalid domain the dialog reopens
    // with the user's text still in the fields.
    Panel panel_domain_items = assembleDomainPanel(null, null, null);

    for (;;) {
      dialog = new MessageDialog(
        this,
        MessageDialog.GENERIC,
        MessageDialog.array_ok_cancel_buttons,
        panel_domain_items
      );
      button_pressed = dialog.handle();
      // A null result or Cancel returns with the settings and the list untouched.
      if (button_pressed == null || button_pressed.equals("Cancel")) {
        return;
      }

      domain = textfield_dialog_domain.getText();
      username = textfield_dialog_username.getText();
      password = textfield_dialog_password.getText();
      // A domain is accepted only if it is non-empty and the whitespace alphabet's contains check
      // does not match it; otherwise an error is shown and the dialog repeats.
      if (
        domain.length() != 0 &&
        !Constants.alphabet_whitespace.contains(domain)
      ) {
        break;
      }
      new MessageDialog(
        this,
        "Invalid domain name.",
        MessageDialog.GENERIC
      ).handle();
    }

    Main.sucker.editing_settings.addAuthentication(
      domain, username, password
    );
    // Appending keeps list position i paired with authentications[i] only if addAuthentication
    // puts the new entry at the end of the array.
    list_domains.addItem(
      StringUtils.compressString(domain, list_domains, 15)
    );
  }

  // Removes the selected domains from the existing authenticated domain list.
  public void removeSelectedDomains() {
    int[] indexes = list_domains.getSelectedIndexes();

    if (indexes.length == 0) { return; }

    // The settings drop entries at the same indexes first, so the array and the list lose the same
    // items.
    Main.sucker.editing_settings.removeAuthentications(indexes);

    /*
     * Update the list box of domains requiring authentication.
     */
    for (int i = (indexes.length - 1); i >= 0; i--) {
      list_domains.remove(indexes[i]);
    }
  }

  public void editSelectedDomain() {
    // Which authentication string is to be edited?
    int[] indexes = list_domains.getSelectedIndexes();
    // Runs only when exactly one item is selected; with none or several it does nothing.
    if (indexes.length != 1) { return; }

    String auth = Main.sucker.editing_settings.authentications[indexes[0]];

    int sharp_index = auth.indexOf('#');
    String domain = (
      sharp_index <= 0
      ? ""
      : auth.substring(0, sharp_index)
    );
    // The login is split at its first ':'. E.g. "user:pw" gives username "user", and a login with
    // no ':' is taken whole as the username.
    String login = Settings.getAuthenticationLogin(auth);
    int colon_index = login.indexOf(':');
    String username = (colon_index < 0 ? login : login.substring(0, colon_index));
    String password = Settings.getAuthenticationPassword(auth);

    // The panel is pre-filled with the parsed values and reused on every retry of the loop below.
    Panel panel_domain_items = assembleDomainPanel(domain, username, password);

    MessageDialog dialog;
    String[] button_labels = MessageDialog.array_ok_cancel_buttons;
    String button_pressed;

    for (;;) {
      dialog = new MessageDialog(
        this,
        MessageDialog.GENERIC,
        button_labels, panel_domain_items
      );
      button_pressed = dialog.handle();
      if (button_pressed == null || button_pressed.equals("Cancel")) {
        return;
      }

      domain = textfield_dialog_domain.getText();
      username = textfield_dialog_username.getText();
      password = textfield_dialog_password.getText();
      if (
        domain.length() != 0 &&
        !Constants.alphabet_whitespace.contains(domain)
      ) {
        break;
      }
      new MessageDialog(
        this,
        "Invalid domain name.",
        MessageDialog.GENERIC
      ).handle();
    }

    // Replace the old authentication string with this one.
    auth = Settings.buildAuthenticationString(
      domain,
      new StringBuffer(username)
        .append(':')
        .append(password)
        .toString()
    );
    // The new string goes into the same array slot, so the entry keeps its position and the list
    // item is replaced in place.
    Main.sucker.editing_settings.authentications[indexes[0]] = auth;

    // Display the new domain in the list.
    list_domains.replaceItem(
      StringUtils.compressString(domain, list_domains, 15),
      indexes[0]
    );
  }

  /**
   * Builds a fresh form and reassigns the three textfield_dialog_* fields to its new text fields,
   * which addDomain and editSelectedDomain read after the dialog closes. Null arguments become
   * empty fields.
   */
  public Panel assembleDomainPanel(
    String domain, String username, String password
  ) {
    int row = 0;

    Panel panel = new Panel();
    panel.setLayout(new GridBagLayout());

    Label label = new Label("Domain:");
    addToGridBag(panel, label, row, 1, GridBagConstraints.WEST);
    textfield_dialog_domain = new TextField(
      (domain == null ? "" : domain),
      DOMAIN_TEXTFIELD_SIZE
    );
    textfield_dialog_domain.setEditable(true);
    textfield_dialog_domain.setBackground(Color.white);
    addToGridBag(
      panel, textfield_dialog_domain, row, 0, GridBagConstraints.WEST
    );
    row++;

    // Empty labels here and at the end of the form act as spacers.
    addToGridBag(panel, new Label(), row, 1, GridBagConstraints.WEST);
    label = new Label("(e.g. \"www.example.com:80\")");
    addToGridBag(panel, label, row, 0, GridBagConstraints.WEST);
    row++;

    label = new Label("Username:");
    addToGridBag(panel, label, row, 1, GridBagConstraints.WEST);
    textfield_dialog_username = new TextField(
      (username == null ? "" : username),
      USERNAME_TEXTFIELD_SIZE
    );
    textfield_dialog_username.setEditable(true);
    textfield_dialog_username.setBackground(Color.white);
    addToGridBag(
      panel, textfield_dialog_username, row, 0, GridBagConstraints.WEST
    );
    row++;

    label = new Label("Password:");
    addToGridBag(panel, label, row, 1, GridBagConstraints.WEST);
    textfield_dialog_password = new TextField(
      (password == null ? "" : password),
      PASSWORD_TEXTFIELD_SIZE
    );
    textfield_dialog_password.setEditable(true);
    // Masks the typed password with '*'.
    textfield_dialog_password.setEchoChar('*');
    textfield_dialog_password.setBackground(Color.white);
    addToGridBag(
      panel, textfield_dialog_password, row, 0, GridBagConstraints.WEST
    );
    row++;

    addToGridBag(panel, new Label(), row, 0, GridBagConstraints.WEST);
    row++;

    return panel;
  }

  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();

    // A list action edits only when exactly one item is selected; with any other count the event
    // is dropped and does not reach the superclass.
    if (source == list_domains) {
      // Only acted upon when a single item is selected (double-click).
      int[] selected_indexes = list_domains.getSelectedIndexes();
      if (selected_indexes.length == 1) {
        editSelectedDomain();
        updateDomainListButtonState();
        return;
      }
    }
    else if (source == button_add_domain) {
      // Each button action refreshes the button state afterwards, because it can change the list's
      // items and selection.
      addDomain();
      updateDomainListButtonState();
      return;
    }
    else if (source == button_remove_domain) {
      removeSelectedDomains();
      updateDomainListButtonState();
      return;
    }
    else if (source == button_edit_domain) {
      editSelectedDomain();
      updateDomainListButtonState();
      return;
    }
    else {
      // Events from other components go to the SuckerFrame handler.
      super.actionPerformed(evt);
    }
  }

  public void itemStateChanged(ItemEvent evt) {
    Object source = evt.getSource();

    // A selection change in the list only needs the buttons re-evaluated.
    if (source == list_domains) {
      updateDomainListButtonState();
      return;
    }

    super.itemStateChanged(evt);
  }

  /**
   * Edit is enabled only for a single selection and Remove for one or more. E.g. two selected
   * items turn Remove on and Edit off.
   */
  protected void updateDomainListButtonState() {
    int[] selected_indexes = list_domains.getSelectedIndexes();

    if (selected_indexes.length == 0) {
      button_remove_domain.setEnabled(false);
      button_edit_domain.setEnabled(false);
      return;
    }

    if (selected_indexes.length == 1) {
      button_remove_domain.setEnabled(true);
      button_edit_domain.setEnabled(true);
      return;
    }

    button_remove_domain.setEnabled(true);
    button_edit_domain.setEnabled(false);
  }
}
