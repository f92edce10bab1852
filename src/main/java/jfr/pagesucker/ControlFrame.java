/*
 * Builds the main control window: editable base URL and maximum recursion depth, read-only
 * counters, start and stop buttons, a status line, and a scrolling list of per-thread status
 * lines. Edits move into Main.sucker.editing_settings through saveContentsValues and back out
 * through updateFromEditingSettings. Worker code claims a status slot with setThreadStatus, which
 * returns the slot index, updates that slot by index, and frees it with removeThreadStatus. Each
 * slot's text is cached in strings_thread_status behind a status character that picks the label
 * colour. Only THREAD_STATUS_LIST_SIZE labels exist, so the scrollbar value chooses which window
 * of cached strings they show.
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
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.BitSet;

import jfr.awt.AWTUtil;
import jfr.awt.FixedSizePanel;
import jfr.util.StringUtils;

import unnamed.Main;

//----------------------------------------------------------------------------------------------------------------------
public class ControlFrame extends SuckerFrame implements AdjustmentListener {

    //------------------------------------------------------------------------------------------------------------------
    public ControlFrame (Point in_location, Dimension in_size) {
        // The window title is "Page Sucker " followed by PageSucker.version_string; location and
        // size pass straight through to SuckerFrame.
        super(new StringBuffer("Page Sucker ").append(PageSucker.version_string).toString(), in_location, in_size);
    }

    //------------------------------------------------------------------------------------------------------------------
// Components

    public Button    button_start_download,
                     button_stop_download;

    public TextField textfield_base_url,
                     textfield_max_recursion_depth,
                     textfield_active_threads,
                     textfield_remaining_documents,
                     textfield_total_saved_files,
                     textfield_total_errors,
                     textfield_status;

    public Label     label_reg_name;

    //------------------------------------------------------------------------------------------------------------------
// Life Cycle

    protected void setUpFrameContents () {

        // Grid row counter: each addToGridBag call taking row places its component in that row,
        // and row++ moves on to the next row.
        int row = 0;

        Label label = new Label("Base URL:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        // Initial text comes from editing_settings, so the window opens showing the values being
        // edited rather than the values in use.
        textfield_base_url = new TextField(Main.sucker.editing_settings.base_url_string, Constants.BASE_URL_TEXTFIELD_SIZE);
        textfield_base_url.setEditable(true);
        textfield_base_url.setBackground(Color.white);
        addToGridBag(textfield_base_url, row, 0, GridBagConstraints.WEST, 2);
        row++;

        label = new Label("Max. Recursion Depth:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        // A stored depth of -1 means unlimited and is shown as "INF"; any other value is shown in
        // decimal in a field three columns wide.
        textfield_max_recursion_depth = new TextField(Main.sucker.editing_settings.max_recursion_depth == -1 ? "INF" : String.valueOf(Main.sucker.editing_settings.max_recursion_depth), 3);
        textfield_max_recursion_depth.setEditable(true);
        textfield_max_recursion_depth.setBackground(Color.white);
        addToGridBag(textfield_max_recursion_depth, row, 0, GridBagConstraints.WEST);
        row++;

        // addVerticalSpace inserts spacing and returns the row index to continue from.
        row = addVerticalSpace(row);

        label = new Label("Active Threads:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        textfield_active_threads = new TextField("0", 6);
        textfield_active_threads.setEditable(false);
        addToGridBag(textfield_active_threads, row, 1, GridBagConstraints.WEST);
        // An empty label fills a grid cell, separating the two counter columns.
        label = new Label();
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        label = new Label("Total Errors:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        textfield_total_errors = new TextField("0", 6);
        textfield_total_errors.setEditable(false);
        addToGridBag(textfield_total_errors, row, 1, GridBagConstraints.WEST);
        button_start_download = new Button("Start Download");
        button_start_download.setBackground(Color.white);
        button_start_download.addActionListener(this);
        addToGridBag(button_start_download, row, 2, GridBagConstraints.EAST);
        // Both download buttons start disabled, and nothing in this class enables them.
        button_start_download.setEnabled(false);
        row++;

        label = new Label("Remaining Documents:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        textfield_remaining_documents = new TextField("0", 6);
        textfield_remaining_documents.setEditable(false);
        addToGridBag(textfield_remaining_documents, row, 1, GridBagConstraints.WEST);
        label = new Label();
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        label = new Label("Total Saved Files:");
        addToGridBag(label, row, 1, GridBagConstraints.WEST);
        textfield_total_saved_files = new TextField("0", 6);
        textfield_total_saved_files.setEditable(false);
        addToGridBag(textfield_total_saved_files, row, 1, GridBagConstraints.WEST);
        button_stop_download = new Button("Stop Download");
        button_stop_download.setBackground(Color.white);
        button_stop_download.addActionListener(this);
        addToGridBag(button_stop_download, row, 2, GridBagConstraints.EAST);
        button_stop_download.setEnabled(false);
        row++;

        row = addVerticalSpace(row);

        // The status line is drawn white on black and is read-only.
        textfield_status = new TextField("Application Status: Idle", Constants.STATUS_TEXTFIELD_WIDTH);
        textfield_status.setEditable(false);
        textfield_status.setBackground(Color.black);
        textfield_status.setForeground(Color.white);
        addToGridBag(textfield_status, row, 0, GridBagConstraints.WEST, 2);
        row++;

        // Thread Status Pane
        Panel panel2 = new Panel();
        panel2.setLayout(new GridBagLayout());

        // The number of labels is fixed at THREAD_STATUS_LIST_SIZE whatever the thread count, and
        // the scrollbar reaches any thread beyond that.
        labels_thread_status = new Label[Constants.THREAD_STATUS_LIST_SIZE];
        Panel panel = new FixedSizePanel(500, 150, true, 4, 2, 1);
        panel.setLayout(new GridLayout(Constants.THREAD_STATUS_LIST_SIZE, 1));
        // One cached string per thread, sized from working_settings.max_threads rather than
        // editing_settings, so the list matches the configuration in force.
        strings_thread_status = new String[Main.sucker.working_settings.max_threads];
        // The first character of each status string encodes the status ('I' = idle)
        String idle_thread_string = new StringBuffer(String.valueOf('I')).append("Thread ").toString();
        for (int i = 0; i < Main.sucker.working_settings.max_threads; i++) {
            strings_thread_status[i] = new StringBuffer(idle_thread_string).append(String.valueOf(i + 1)).append(": idle").toString();
        }
        // The loop body is empty: the increment expression creates each label, stores it and adds
        // it to the grid panel, so label i sits in grid row i.
        for (int i = 0; i < Constants.THREAD_STATUS_LIST_SIZE; panel.add(labels_thread_status[i++] = new Label())) ;
        // Value is the first visible index, visible amount is the list size, and the range runs
        // from 0 to max_threads. AWT caps the value at maximum minus visible amount: with 20
        // threads and a list size of 8 the top value is 12, so the last window shows threads 13 to
        // 20.
        scrollbar_thread_status = new Scrollbar(Scrollbar.VERTICAL, first_visible_thread_status_index, Constants.THREAD_STATUS_LIST_SIZE, 0, Main.sucker.working_settings.max_threads);
        scrollbar_thread_status.addAdjustmentListener(this);
        // Fills the labels from the cached idle strings so the list is populated before the frame
        // is shown.
        updateThreadStatusList(0);

        // The fixed-size label panel and its scrollbar are placed side by side in panel2, and
        // panel2 then takes one row of the frame grid.
        addToGridBag(panel2, panel, 0, -1, GridBagConstraints.WEST, 1);
        addToGridBag(panel2, scrollbar_thread_status, 0, -1, GridBagConstraints.EAST, 3);
        addToGridBag(panel2, row, 0, GridBagConstraints.WEST, 1);
        row++;

        row = addVerticalSpace(row);

        label = new Label("Copyright \u00a9 1999 Jane Sample");
        addToGridBag(label, row, 0, GridBagConstraints.CENTER);
        row++;

        // With no registration name, the label shows the demo text.
        String reg_name = PageSucker.registration_name != null ? PageSucker.registration_name : "< Unregistered Demo Version >";
        label_reg_name = new Label(new StringBuffer("Registered To: ").append(reg_name).toString());
        addToGridBag(label_reg_name, row, 0, GridBagConstraints.CENTER);
        row++;
    }

    //------------------------------------------------------------------------------------------------------------------
// Misc. Methods

    public boolean saveContentsValues () {
        // The base URL is stored exactly as typed; only the depth field is interpreted.
        Main.sucker.editing_settings.base_url_string = textfield_base_url.getText();
        // Upper-casing makes "inf" and "Inf" match as well. Negative or unparseable text stores -1
        // and rewrites the field to "INF": "-5" and "abc" both become -1, while "4" stores 4.
        String max_recursion_depth_string = textfield_max_recursion_depth.getText().toUpperCase();
        if (max_recursion_depth_string.equals("INF")) {
            Main.sucker.editing_settings.max_recursion_depth = -1;
        } else {
            try {
                int v = Integer.parseInt(max_recursion_depth_string);
                if (v < 0) {
                    Main.sucker.editing_settings.max_recursion_depth = -1;
                    textfield_max_recursion_depth.setText("INF");
                } else {
                    Main.sucker.editing_settings.max_recursion_depth = v;
                }
            } catch (NumberFormatException e) {
                Main.sucker.editing_settings.max_recursion_depth = -1;
                textfield_max_recursion_depth.setText("INF");
            }
        }

        // Always returns true, since every input maps to some stored value.
        return true;
    }

    public void updateFromEditingSettings () {

        textfield_base_url.setText(Main.sucker.editing_settings.base_url_string);
        int v = Main.sucker.editing_settings.max_recursion_depth;
        // Any negative depth is shown as "INF", matching how saveContentsValues reads it back.
        textfield_max_recursion_depth.setText(v < 0 ? "INF" : String.valueOf(v));
    }

    /**
     * Resets the list for a new run: a fresh BitSet with every slot free, every cached string set
     * to idle, the view scrolled to the top, and the scrollbar range resized to the current
     * max_threads. This must run before any setThreadStatus or removeThreadStatus call, because
     * they consult the BitSet created here.
     */
    public synchronized void prepareThreadStatusList () {
        bitset_thread_status_slots = new BitSet(Main.sucker.working_settings.max_threads);
        strings_thread_status = new String[Main.sucker.working_settings.max_threads];
        String idle_thread_string = new StringBuffer(String.valueOf('I')).append("Thread ").toString();
        for (int i = 0; i < Main.sucker.working_settings.max_threads; i++) {
            strings_thread_status[i] = new StringBuffer(idle_thread_string).append(String.valueOf(i + 1)).append(": idle").toString();
        }
        first_visible_thread_status_index = 0;
        scrollbar_thread_status.setValues(0, Constants.THREAD_STATUS_LIST_SIZE, 0, Main.sucker.working_settings.max_threads);
        updateThreadStatusList(0);
    }

    /**
     * Label i shows cached string first_visible_index + i, with its first character removed and
     * used to choose the colour, and labels past the last thread are cleared. Example: first index
     * 12, 15 threads, list size 8 gives labels 0 to 2 showing threads 13 to 15 and labels 3 to 7
     * empty.
     */
    public synchronized void updateThreadStatusList (int first_visible_index) {

        int i, j;

        i = 0;
        j = first_visible_index;
        for (; i < Constants.THREAD_STATUS_LIST_SIZE; i++, j++) {
            if (j < Main.sucker.working_settings.max_threads) {
                String text = strings_thread_status[j];
                Color color = getThreadStatusColor(text.charAt(0));
                labels_thread_status[i].setForeground(color);
                AWTUtil.updateLabelText(labels_thread_status[i], text.substring(1));
            } else {
                AWTUtil.updateLabelText(labels_thread_status[i], "");
            }
        }

        // The stored index lets rememberThreadStatus decide whether a changed slot is on screen.
        first_visible_thread_status_index = first_visible_index;
    }

    /**
     * Formats "Thread n: description", passes it through StringUtils.compressString with the first
     * label, and caches it behind the status character.
     */
    private synchronized void rememberThreadStatus (String description, int index, char status) {

        String text = new StringBuffer("Thread ").append(String.valueOf(index + 1)).append(": ").append(description).toString();
        text = StringUtils.compressString(text, labels_thread_status[0], 0);
        strings_thread_status[index] = new StringBuffer(String.valueOf(status)).append(text).toString();
        // Only a visible slot is repainted; an off-screen slot keeps its cached text for the next
        // scroll. Example: index 14 with first visible index 10 updates label 4.
        if (index >= first_visible_thread_status_index && index < first_visible_thread_status_index + Constants.THREAD_STATUS_LIST_SIZE) {
            int label_index = index - first_visible_thread_status_index;
            labels_thread_status[label_index].setForeground(getThreadStatusColor(status));
            AWTUtil.updateLabelText(labels_thread_status[label_index], text);
        }
    }

    /**
     * Claims the lowest free slot with a linear scan: if slots 0 and 1 are taken, it returns 2.
     * When every slot is taken, it logs a warning, shows nothing and returns -1. Callers keep the
     * returned index for the index-taking overloads.
     */
    synchronized int setThreadStatus (String description, char status) {
        int index = 0;
        while (index < Main.sucker.working_settings.max_threads && bitset_thread_status_slots.get(index)) {
            index++;
        }
        if (index >= Main.sucker.working_settings.max_threads) {
            Main.sucker.logMessage("WARNING - Couldn't update thread status.");
            return -1;
        }
        rememberThreadStatus(description, index, status);
        bitset_thread_status_slots.set(index);
        return index;
    }

    /**
     * Updates only a claimed slot, so an update arriving after removeThreadStatus cannot overwrite
     * the idle text. A -1 from a failed claim must not be passed here, because BitSet.get throws
     * IndexOutOfBoundsException for negative indexes.
     */
    synchronized void setThreadStatus (String description, int index, char status) {
        if (bitset_thread_status_slots.get(index)) {
            rememberThreadStatus(description, index, status);
        }
    }

    synchronized int setThreadStatus (String description) {
        // Claims a slot with the generic status character.
        return setThreadStatus(description, Constants.THREAD_STATUS_GENERIC);
    }

    synchronized void setThreadStatus (String description, int index) {
        // Updates a claimed slot with the generic status character.
        setThreadStatus(description, index, Constants.THREAD_STATUS_GENERIC);
    }

    /**
     * Shows the idle text first, then frees the slot, so the line already reads idle when another
     * thread claims it.
     */
    synchronized void removeThreadStatus (int index) {
        rememberThreadStatus("idle", index, Constants.THREAD_STATUS_IDLE);
        bitset_thread_status_slots.clear(index);
    }

    /**
     * Maps the status character to a label colour: analyzing is blue, downloading is red, and idle
     * or any other character is black.
     */
    private Color getThreadStatusColor (char status) {
        switch (status) {
            case Constants.THREAD_STATUS_ANALYZING:
                return Color.blue;

            case Constants.THREAD_STATUS_DOWNLOADING:
                return Color.red;

            case Constants.THREAD_STATUS_IDLE:
                return Color.black;

            default:
                return Color.black;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
// Event Processing

    public void adjustmentValueChanged (AdjustmentEvent evt) {
        Object source = evt.getAdjustable();

        if (source == scrollbar_thread_status) {
            // The scrollbar value is the index of the first thread to show.
            int value = evt.getValue();
            updateThreadStatusList(value);
        }
    }

    public void actionPerformed (ActionEvent evt) {
        Object source = evt.getSource();

        // Stop only asks the shared aborter to abort; it does not wait for the download to end.
        if (source == button_stop_download) {
            Main.sucker.aborter.requestAbort();
            return;
        }

        if (source == button_start_download) {
            // Each click on start launches a new SuckerThread.
            new SuckerThread().start();
            return;
        }
        // Any other source is handled by SuckerFrame.
        super.actionPerformed(evt);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Private Members

    private Label[]       labels_thread_status;
    private Scrollbar     scrollbar_thread_status;
    /**
     * Each entry is one status character followed by the display text.
     */
    private String[]      strings_thread_status;
    /**
     * The thread index shown in the top label, shared by updateThreadStatusList and
     * rememberThreadStatus.
     */
    private int           first_visible_thread_status_index = 0;
    /**
     * Bit i is set while slot i is claimed; the field is null until prepareThreadStatusList runs.
     */
    private BitSet        bitset_thread_status_slots;

}
//----------------------------------------------------------------------------------------------------------------------
