/*
 * Holds the download options as public fields, fills them with defaults, copies them, logs a
 * summary of them, and reads and writes them as a text file. The file starts with a version header
 * line followed by name=value lines. The saveValue overloads write those lines and the load*Value
 * helpers parse them, with %null standing for a null string, array, point or dimension. Two
 * derived fields are not stored directly: save_types is rebuilt from save_types_string, and
 * pattern_regexp_filter is compiled from string_regexp_filter, each only when a stored enabled
 * flag says so. A check of two checksums in PageSucker forces options off in setDefaultValues,
 * makeClone and loadFromFile, and authentication entries are kept as host#hex strings.
 */
package jfr.pagesucker;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Pattern;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import jfr.awt.MessageDialog;
import jfr.util.FileAccessor;
import jfr.util.StringUtils;

import unnamed.Main;

/**
 * The Settings object holds the settings for PageSucker. It can load/save them
 * from/to disk. The object contains default values.
 */

public class Settings
{
    /**
     * The settings file version written by this class.
     */
    private static final int SETTINGS_FILE_VERSION = 1;

    /**
     * The preferences file version this version of PageSucker recognizes.
     * Preference files with higher version numbers will be rejected.
     */
    private static final int RECOGNIZED_SETTINGS_FILE_VERSION = 1;

    /**
     * The settings.
     */
    public String base_url_string;
    public String logfilespec;
    public boolean log_history;
    public boolean beep_when_finished;
    public boolean remember_window_positions;
    public String http_proxy_host;
    public int http_proxy_port;
    public String ftp_proxy_host;
    public int ftp_proxy_port;
    public boolean treat_urls_case_insensitive;
    public String[] default_page_names;
    /**
     * Comma-separated extension list as the user typed it; save_types is derived from it, and only
     * this string is written to the settings file.
     */
    public String save_types_string;
    /**
     * Normalized extensions built by buildSaveTypesArrayFromSaveTypesString, each lower case with
     * a leading dot; either null or holding at least one entry when built there, which writeLog
     * relies on when it reads element 0.
     */
    public String[] save_types;
    /**
     * Normalized HTML extensions in the same form as save_types, produced by
     * getHTMLTypesArrayFromString; null when the source string yields no non-empty token.
     */
    public String[] html_types;
    /**
     * Entries in the form host#hex built by buildAuthenticationString; the array is replaced
     * rather than edited by addAuthentication and removeAuthentications, because makeClone shares
     * it by reference.
     */
    public String[] authentications;
    public boolean save_untyped_non_html;
    public boolean save_html_pages;
    public boolean parse_html_pages_not_in_hierarchy;
    public boolean parse_remote_html_pages;
    public boolean consider_frames_on_same_level_as_page;
    public boolean save_embedded_images;
    public boolean save_images_not_in_hierarchy;
    public boolean save_remote_images;
    public boolean consider_images_on_same_level_as_page;
    public boolean save_non_html_objects;
    public boolean save_non_html_objects_not_in_hierarchy;
    public boolean save_remote_non_html_objects;
    public boolean dont_allow_gt_in_strings;
    public boolean accept_single_line_comments;
    public boolean guess_urls_in_javascript;
    public boolean guess_urls_in_select;
    public boolean recognize_javascript_in_tags;
    public boolean parse_ram_files;
    public boolean accept_ram_files_not_in_hierarchy;
    public boolean accept_remote_ram_files;
    public boolean consider_ram_files_on_same_level_as_page;
    public boolean use_absolute_paths_in_ram_files;
    /**
     * Compared in writeLog against the numbers in its switch; a value loaded from the file is
     * narrowed to a byte by loadByteValue.
     */
    public byte ram_file_action;
    public boolean parse_m3u_files;
    public boolean accept_m3u_files_not_in_hierarchy;
    public boolean accept_remote_m3u_files;
    public boolean consider_m3u_files_on_same_level_as_page;
    public boolean use_absolute_paths_in_m3u_files;
    public byte m3u_file_action;
    /**
     * A value of -1 means no limit: writeLog prints it as INF, and an unparseable number in the
     * settings file also loads as -1.
     */
    public int max_recursion_depth;
    public int max_remote_recursion_depth;
    /**
     * loadFromFile lowers max_parsing_threads to this value when it is larger, so the parsing
     * count never exceeds the total after a load.
     */
    public int max_threads;
    public int max_parsing_threads;
    /**
     * Holds one of the Constants.EXISTING_FILE_* values; writeLog prints ??? for any other number.
     */
    public int existing_file_strategy;
    public boolean alphanumeric_filenames;
    /**
     * Holds one of the Constants.UNTYPED_OBJECT_* values; writeLog prints ??? for any other
     * number.
     */
    public int untyped_object_mode;
    /**
     * Compiled form of string_regexp_filter; null means the filter is off, and that nullness is
     * what gets saved as RegexpFilterEnabled.
     */
    public Perl5Pattern pattern_regexp_filter;
    /**
     * Source text of the filter; it is kept and saved even while pattern_regexp_filter is null, so
     * turning the filter back on reuses it.
     */
    public String string_regexp_filter;

    /**
     * The key to encrypting/decrypting authentication information.
     */
    private static final int LOGIN_CRYPT_KEY = 0x95;


    /**
     * Package-private default constructor; every field gets its default value, including the
     * derived save_types and html_types arrays.
     */
    Settings()
    {
        setDefaultValues();
    }


    /**
     * makeClone uses the false form and then assigns the fields itself, so running
     * setDefaultValues first would be wasted work.
     */
    Settings(boolean in_initialize) // If FALSE, doesn't initialize the
                                    // settings.
    {
        if(in_initialize)
        {
            setDefaultValues();
        }
    }

    
    /**
     * Resets every field, including the derived arrays, so loadFromFile calls it first and any
     * name missing from a file keeps the value set here.
     */
    public void setDefaultValues()
    {
        base_url_string = "http://www.site.example/";
        logfilespec = "PageSuckerLog.txt";
        log_history = false;
        beep_when_finished = true;
        remember_window_positions = true;
        http_proxy_host = "";
        http_proxy_port = 80;
        ftp_proxy_host = "";
        ftp_proxy_port = 80;
        treat_urls_case_insensitive = false;
        default_page_names = null;
        save_types_string = "gif, jpg, ra, rm, mp3";
        // save_types must be rebuilt here because the string was just replaced; with this default
        // it becomes .gif, .jpg, .ra, .rm, .mp3, provided the tokenizer strips the spaces after
        // the commas.
        buildSaveTypesArrayFromSaveTypesString();
        // The HTML list is only held as an array, so it is built straight from a literal rather
        // than from a stored string field.
        buildHTMLTypesArrayFromString("html, htm, shtml, htmlx, phtml");
        authentications = null;
        save_untyped_non_html = true;
        save_html_pages = true;
        parse_html_pages_not_in_hierarchy = true;
        parse_remote_html_pages = false;
        consider_frames_on_same_level_as_page = true;
        save_embedded_images = true;
        save_images_not_in_hierarchy = true;
        save_remote_images = false;
        consider_images_on_same_level_as_page = true;
        save_non_html_objects = true;
        save_non_html_objects_not_in_hierarchy = true;
        save_remote_non_html_objects = false;
        dont_allow_gt_in_strings = false;
        accept_single_line_comments = true;
        guess_urls_in_javascript = false;
        guess_urls_in_select = false;
        recognize_javascript_in_tags = false;
        parse_ram_files = false;
        accept_ram_files_not_in_hierarchy = true;
        accept_remote_ram_files = true;
        consider_ram_files_on_same_level_as_page = true;
        use_absolute_paths_in_ram_files = true;
        ram_file_action = Constants.RAM_SHORTCIRCUIT;
        parse_m3u_files = false;
        accept_m3u_files_not_in_hierarchy = true;
        accept_remote_m3u_files = true;
        consider_m3u_files_on_same_level_as_page = true;
        use_absolute_paths_in_m3u_files = true;
        m3u_file_action = Constants.M3U_SHORTCIRCUIT;
        // The -1 here means an unlimited local depth, while the remote depth of 0 keeps remote
        // pages from being followed.
        max_recursion_depth = -1;
        max_remote_recursion_depth = 0;
        max_threads = 10;
        max_parsing_threads = 10;
        existing_file_strategy = Constants.EXISTING_FILE_MODIFY_PREFIX;
        alphanumeric_filenames = true;
        untyped_object_mode = Constants.UNTYPED_OBJECT_DIRECTORY;
        pattern_regexp_filter = null;
        string_regexp_filter = "http://.+/h[^/]*";
        
        // Disable crippled options according to registration status.
        if ((PageSucker.registration_checksum1 + (int)485) != PageSucker.registration_checksum2)
        {
            // Only this one option is forced off for defaults; makeClone and loadFromFile apply
            // the same checksum test to a wider set of options.
            parse_html_pages_not_in_hierarchy = false;
        }
    }


    /**
     * Returns a new Settings whose array and pattern fields point at the same objects as this one,
     * so callers must replace those arrays rather than edit their elements in place.
     */
    public Settings makeClone()
    {
        Settings result;

        // The false argument skips setDefaultValues, since every field is overwritten below.
        result = new Settings(false);
        result.base_url_string = base_url_string;
        result.logfilespec = logfilespec;
        result.log_history = log_history;
        result.beep_when_finished = beep_when_finished;
        result.remember_window_positions = remember_window_positions;
        result.http_proxy_host = http_proxy_host;
        result.http_proxy_port = http_proxy_port;
        result.ftp_proxy_host = ftp_proxy_host;
        result.ftp_proxy_port = ftp_proxy_port;
        result.treat_urls_case_insensitive = treat_urls_case_insensitive;
        // Arrays are copied by reference, not duplicated; removeAuthentications clones the array
        // before editing it for this reason.
        result.default_page_names = default_page_names;
        result.save_types_string = save_types_string;
        result.save_types = save_types;
        result.html_types = html_types;
        result.authentications = authentications;
        result.pattern_regexp_filter = pattern_regexp_filter;
        result.string_regexp_filter = string_regexp_filter;
        result.save_untyped_non_html = save_untyped_non_html;
        result.save_html_pages = save_html_pages;
        result.parse_html_pages_not_in_hierarchy = parse_html_pages_not_in_hierarchy;
        result.parse_remote_html_pages = parse_remote_html_pages;
        result.consider_frames_on_same_level_as_page = consider_frames_on_same_level_as_page;
        result.save_embedded_images = save_embedded_images;
        result.save_images_not_in_hierarchy = save_images_not_in_hierarchy;
        result.save_remote_images = save_remote_images;
        result.consider_images_on_same_level_as_page = consider_images_on_same_level_as_page;
        result.save_non_html_objects = save_non_html_objects;
        result.save_non_html_objects_not_in_hierarchy = save_non_html_objects_not_in_hierarchy;
        result.save_remote_non_html_objects = save_remote_non_html_objects;
        result.dont_allow_gt_in_strings = dont_allow_gt_in_strings;
        result.accept_single_line_comments = accept_single_line_comments;
        result.guess_urls_in_javascript = guess_urls_in_javascript;
        result.guess_urls_in_select = guess_urls_in_select;
        result.recognize_javascript_in_tags = recognize_javascript_in_tags;
        result.parse_ram_files = parse_ram_files;
        result.accept_ram_files_not_in_hierarchy = accept_ram_files_not_in_hierarchy;
        result.accept_remote_ram_files = accept_remote_ram_files;
        result.consider_ram_files_on_same_level_as_page = consider_ram_files_on_same_level_as_page;
        result.use_absolute_paths_in_ram_files = use_absolute_paths_in_ram_files;
        result.ram_file_action = ram_file_action;
        result.parse_m3u_files = parse_m3u_files;
        result.accept_m3u_files_not_in_hierarchy = accept_m3u_files_not_in_hierarchy;
        result.accept_remote_m3u_files = accept_remote_m3u_files;
        result.consider_m3u_files_on_same_level_as_page = consider_m3u_files_on_same_level_as_page;
        result.use_absolute_paths_in_m3u_files = use_absolute_paths_in_m3u_files;
        result.m3u_file_action = m3u_file_action;
        result.max_recursion_depth = max_recursion_depth;
        result.max_remote_recursion_depth = max_remote_recursion_depth;
        result.max_threads = max_threads;
        result.max_parsing_threads = max_parsing_threads;
        result.existing_file_strategy = existing_file_strategy;
        result.alphanumeric_filenames = alphanumeric_filenames;
        result.untyped_object_mode = untyped_object_mode;

        // Disable crippled options according to registration status.
        if ((PageSucker.registration_checksum1 + (int)485) != PageSucker.registration_checksum2)
        {
            // When the checksums do not match, the restrictions go only onto the copy; this object
            // keeps its own values, so saving it still stores what the user chose.
            result.parse_html_pages_not_in_hierarchy = false;
            result.parse_remote_html_pages = false;
            result.parse_ram_files = false;
            result.parse_m3u_files = false;
            result.guess_urls_in_javascript = false;
            result.guess_urls_in_select = false;
            result.recognize_javascript_in_tags = false;
            // Caps threads at 3: for example max_threads 10 gives the copy 3, while a value of 2
            // stays 2.
            if (max_threads > 3) result.max_threads = 3;
            if (max_parsing_threads > 3) result.max_parsing_threads = 3;
            // Nulling the pattern and the authentication list in the copy turns off filtering and
            // logins for whoever uses it, while string_regexp_filter is left as it was.
            result.pattern_regexp_filter = null;
            result.authentications = null;
        }

        // The copy is built even when the checksums match; only the restriction block above is
        // conditional.
        return result;
    }


    // Writes a summary of the settings to a log file.
    void writeLog(DataOutputStream in_log_stream)
    throws IOException
    {
        // i is reused as the index for each list loop below, and s is reused as scratch text for
        // each line.
        int i;
        String s;

        // Each line is written with writeBytes, which keeps only the low byte of each char, so
        // non-ASCII text in these values is not written exactly.
        in_log_stream.writeBytes("-- Base URL: \"" + base_url_string + '"'+Constants.endl);
        // Joins the names as quoted, comma-separated text; for example a and b give "a", "b".
        if(default_page_names!=null && default_page_names.length>0)
        {
            s = "\"" + default_page_names[0] + "\"";
            for(i=1; i<default_page_names.length; ++i)
                s += ", \"" + default_page_names[i] + "\"";
        }
        else
            s = "<none>";
        in_log_stream.writeBytes("-- Default Page Names: " + s + Constants.endl);
        // A depth of -1 is shown as INF; any other value, including 0, is printed as a number.
        if(max_recursion_depth==-1)
            s = "INF";
        else
            s = String.valueOf(max_recursion_depth);
        in_log_stream.writeBytes("-- Max Recursion Depth: " + s + Constants.endl);
        in_log_stream.writeBytes("-- Max Concurrent Threads: " + max_threads + Constants.endl);
        in_log_stream.writeBytes("-- Max Threads Parsing HTML: " + max_parsing_threads + Constants.endl);
        // The chain maps each known strategy constant to a phrase, and ??? marks a value that
        // matches none of them.
        if(existing_file_strategy==Constants.EXISTING_FILE_OVERWRITE)
            s = "overwrite existing file";
        else if(existing_file_strategy==Constants.EXISTING_FILE_REUSE)
            s = "reuse existing file, unless empty";
        else if(existing_file_strategy==Constants.EXISTING_FILE_IGNORE)
            s = "keep the original URL";
        else if(existing_file_strategy==Constants.EXISTING_FILE_MODIFY_PREFIX)
            s = "modify the filename by prefixing a number";
        else if(existing_file_strategy==Constants.EXISTING_FILE_MODIFY_SUFFIX)
            s = "modify the filename by suffixing a number";
        else
            s = "???";
        in_log_stream.writeBytes("-- Existing File Strategy: " + s + Constants.endl);
        // Same pattern for the untyped object mode, with ??? for an unknown value.
        if(untyped_object_mode==Constants.UNTYPED_OBJECT_DIRECTORY)
            s = "directories";
        else if(untyped_object_mode==Constants.UNTYPED_OBJECT_NON_HTML)
            s = "non html files";
        else if(untyped_object_mode==Constants.UNTYPED_OBJECT_HTML)
            s = "html files";
        else
            s = "???";
        in_log_stream.writeBytes("-- Object names without extensions denote " + s + Constants.endl);

        // Each boolean option is shown as ON or OFF on its own line.
        in_log_stream.writeBytes("-- Don't allow '>' in HTML Strings Option: "
        + (dont_allow_gt_in_strings ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Unterminated HTML Comments Are Single Line Comments Option: "
        + (accept_single_line_comments ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Guess URLs in JavaScript Blocks Option: "
        + (guess_urls_in_javascript ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Guess URLs in Selectors Option: "
        + (guess_urls_in_select ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Recognize JavaScript in Tags Option: "
        + (recognize_javascript_in_tags ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Treat URLs As Case Insensitive Option: "
        + (treat_urls_case_insensitive ? "ON" : "OFF") + Constants.endl);

        in_log_stream.writeBytes("-- Log Download History Option: "
        + (log_history ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Beep When Finished Option: "
        + (beep_when_finished ? "ON" : "OFF") + Constants.endl);
        in_log_stream.writeBytes("-- Remember Window Positions Option: "
        + (remember_window_positions ? "ON" : "OFF") + Constants.endl);

        in_log_stream.writeBytes("-- HTTP Proxy Host:  "
        + (http_proxy_host.length() == 0 ? "<none>" : http_proxy_host) + Constants.endl);
        in_log_stream.writeBytes("-- HTTP Proxy Port:  " + String.valueOf(http_proxy_port) + Constants.endl);
        in_log_stream.writeBytes("-- FTP Proxy Host:  "
        + (ftp_proxy_host.length() == 0 ? "<none>" : ftp_proxy_host) + Constants.endl);
        in_log_stream.writeBytes("-- FTP Proxy Port:  " + String.valueOf(ftp_proxy_port) + Constants.endl);

        // Only the host part of each entry is logged, through getAuthenticationHost; the
        // hex-encoded login after the # never reaches the log.
        s = "-- Authentications for: ";
        if(authentications!=null && authentications.length>0)
        {
            s += "\"" + getAuthenticationHost(authentications[0]) + "\"";
            for(i=1; i<authentications.length; ++i)
                s += ", \"" + getAuthenticationHost(authentications[i]) + "\"";
        }
        else
            s += "<none>";
        in_log_stream.writeBytes(s + Constants.endl);

        s = "";
        if(save_html_pages)
            s += Constants.endl+"---- Save HTML Pages";
        if(parse_html_pages_not_in_hierarchy)
            s += Constants.endl+"---- Parse HTML Pages Not In Hierarchy";
        // The remote depth is only reported together with the remote-parsing option, with -1 again
        // shown as INF.
        if(parse_remote_html_pages)
        {
            s += Constants.endl+"---- Parse HTML Pages On Remote Server, Up To Recursion Depth ";
            if(max_remote_recursion_depth==-1)
                s += "INF";
            else
                s += String.valueOf(max_remote_recursion_depth);
        }
        // The HTML type list is always reported, even when no filter above is enabled, so the
        // filter block is never empty.
        s += Constants.endl+"---- HTML Types: ";
        if(html_types!=null && html_types.length>0)
        {
            s += "\"" + html_types[0] + "\"";
            for(i=1; i<html_types.length; ++i)
                s += ", \"" + html_types[i] + "\"";
        }
        else
            s += "<none>";
        if(save_embedded_images)
            s += Constants.endl+"---- Save Embedded Images";
        if(save_images_not_in_hierarchy)
            s += Constants.endl+"---- Save Embedded Images Not In Hierarchy";
        if(save_remote_images)
            s += Constants.endl+"---- Save Embedded Images On Remote Server";
        if(save_non_html_objects)
            s += Constants.endl+"---- Save Non HTML Objects";
        if(save_non_html_objects_not_in_hierarchy)
            s += Constants.endl+"---- Save Non HTML Objects Not In Hierarchy";
        if(save_remote_non_html_objects)
            s += Constants.endl+"---- Save Non HTML Objects On Remote Server";
        if(save_untyped_non_html)
            s += Constants.endl+"---- Save Untyped Non HTML Objects";
        if(consider_images_on_same_level_as_page)
            s += Constants.endl+"---- Consider Images To Be On Same Recursion Level As Their Host Page";
        if(consider_frames_on_same_level_as_page)
            s += Constants.endl+"---- Consider Frames To Be On Same Recursion Level As Main Page";
        // The RAM sub-options are listed only when RAM parsing is on, whatever their own values
        // are.
        if(parse_ram_files)
        {
            s += Constants.endl+"---- Recognize RAM Files";
            if(accept_ram_files_not_in_hierarchy)
                s += Constants.endl+"---- Accept RAM Files Not In Hierarchy";
            if(accept_remote_ram_files)
                s += Constants.endl+"---- Accept RAM Files On Remote Server";
            if(consider_ram_files_on_same_level_as_page)
                s += Constants.endl+"---- Consider RAM Files To Be On Same Recursion Level As Their Host Page";
            if(use_absolute_paths_in_ram_files)
                s += Constants.endl+"---- Use Absolute Paths In Saved RAM Files";
            s += Constants.endl+"---- RAM File Action: ";
            // There is no default case, so a value other than these three leaves the label with
            // nothing after it.
            switch(ram_file_action)
            {
                case 23 :
                    s += "Shortcircuit";
                    break;
                case 22 :
                    s += "Save";
                    break;
                case 21 :
                    s += "Don't Save";
                    break;
            }
        }
        // The M3U block follows the same layout as the RAM block, with its own three case values.
        if(parse_m3u_files)
        {
            s += Constants.endl+"---- Recognize M3U Files";
            if(accept_m3u_files_not_in_hierarchy)
                s += Constants.endl+"---- Accept M3U Files Not In Hierarchy";
            if(accept_remote_m3u_files)
                s += Constants.endl+"---- Accept M3U Files On Remote Server";
            if(consider_m3u_files_on_same_level_as_page)
                s += Constants.endl+"---- Consider M3U Files To Be On Same Recursion Level As Their Host Page";
            if(use_absolute_paths_in_m3u_files)
                s += Constants.endl+"---- Use Absolute Paths In Saved M3U Files";
            s += Constants.endl+"---- M3U File Action: ";
            switch(m3u_file_action)
            {
                case 33 :
                    s += "Shortcircuit";
                    break;
                case 32 :
                    s += "Save";
                    break;
                case 31 :
                    s += "Don't Save";
                    break;
            }
        }
        // Reads element 0 without a length check; a non-null save_types built by
        // buildSaveTypesArrayFromSaveTypesString always has at least one entry.
        if(save_types!=null)
        {
            s += Constants.endl+"---- Save Types: \"" + save_types[0] + "\"";
            for(i=1; i<save_types.length; ++i)
                s += ", \"" + save_types[i] + "\"";
        }
        if(pattern_regexp_filter!=null)
        {
            // getPattern returns the source text of the compiled expression, so the log shows what
            // was compiled rather than string_regexp_filter.
            s += Constants.endl+"---- Regexp Filter: \"" + pattern_regexp_filter.getPattern() + "\"";
        }
        if(alphanumeric_filenames)
            s += Constants.endl+"---- Use Alphanumeric Local Filenames";
        // The filter lines go out in one write, after every check above has run.
        in_log_stream.writeBytes("-- Enabled Filters:" + (s.length() == 0 ? " <none>" : s) + Constants.endl);

        // A blank line ends the summary block in the log.
        in_log_stream.writeBytes(Constants.endl);
    }


    /**
     * With true, writes to the fixed default file under the user's home directory; with false,
     * asks the user for a path first and returns on cancel. Errors are shown in a dialog and not
     * thrown.
     */
    void saveToFile(boolean save_as_default)
    {
        FileOutputStream fos;
        BufferedOutputStream bos;
        DataOutputStream out_stream;
        String fspec;
        File file;

        fos = null;
        bos = null;
        out_stream = null;

        // When user.home is not set, the empty string leaves a bare file name, which resolves
        // against the current directory.
        if(save_as_default)
            fspec = System.getProperty("user.home", "");
        else
            fspec = "";
        if (save_as_default)
        {
            // Adds a separator only when one is missing; for example a home of /home/u gives
            // /home/u/PageSuckerDefaultSettings.prf.
            if ((fspec.length() > 0) && ! (fspec.endsWith(File.separator)))
                fspec += File.separator;
            fspec += "PageSuckerDefaultSettings.prf";
        }
        else
        {
            // A null result means the dialog was cancelled, so nothing is written.
            fspec = askForSettingsFilespec("Save settings as:", FileDialog.SAVE);

            if(fspec==null)
                return;
        }
        try
        {
            file = new File(fspec);

            // Open the file, falling back to the current directory for the default settings.
            if (save_as_default)
            {
                try
                {
                    // If the home location cannot be opened, the default file is written in the
                    // current directory instead; a second failure propagates to the IOException
                    // handler below.
                    fos = new FileOutputStream(file);
                }
                catch(FileNotFoundException e)
                {
                    fspec = "PageSuckerDefaultSettings.prf";
                    file = new File(fspec);
                    fos = new FileOutputStream(file);
                }
            }
            else
                fos = new FileOutputStream(file);
            
            // Buffered data reaches the file only through the flush or close that follows.
            bos = new BufferedOutputStream(fos);
            out_stream = new DataOutputStream(bos);

            // Write version and preferences to the file.
            out_stream.writeBytes(
            "PageSucker Settings File Version " + String.valueOf(SETTINGS_FILE_VERSION) + '\n'
            );
            // The names written here must match those compared in loadFromFile; a renamed key
            // would be silently skipped on load and its default kept.
            saveValue(out_stream, "BaseURL", base_url_string);
            saveValue(out_stream, "LogFileSpec", logfilespec);
            saveValue(out_stream, "LogHistory", log_history);
            saveValue(out_stream, "BeepWhenFinished", beep_when_finished);
            saveValue(out_stream, "RememberWindowPositions", remember_window_positions);
            saveValue(out_stream, "HttpProxyHost", http_proxy_host);
            saveValue(out_stream, "HttpProxyPort", http_proxy_port);
            saveValue(out_stream, "FtpProxyHost", ftp_proxy_host);
            saveValue(out_stream, "FtpProxyPort", ftp_proxy_port);
            saveValue(out_stream, "TreatURLsCaseInsensitive", treat_urls_case_insensitive);
            saveValue(out_stream, "DefaultPageNames", default_page_names);
            // Only the source string is stored for save types; the array is rebuilt from it at
            // load time.
            saveValue(out_stream, "SaveTypesString", save_types_string);
            // The enabled state is saved as the nullness of save_types, so an empty or all-blank
            // list reloads as disabled.
            saveValue(out_stream, "SaveTypesEnabled", save_types!=null);
            saveValue(out_stream, "SaveUntypedNonHTML", save_untyped_non_html);
            saveValue(out_stream, "SaveHTML", save_html_pages);
            saveValue(out_stream, "ParseHTMLNotInHierarchy", parse_html_pages_not_in_hierarchy);
            saveValue(out_stream, "ParseRemoteHTML", parse_remote_html_pages);
            saveValue(out_stream, "HTMLTypes", html_types);
            saveValue(out_stream, "ConsiderFramesOnSameLevelAsPage", consider_frames_on_same_level_as_page);
            saveValue(out_stream, "SaveEmbeddedImages", save_embedded_images);
            saveValue(out_stream, "SaveImagesNotInHierarchy", save_images_not_in_hierarchy);
            saveValue(out_stream, "SaveRemoteImages", save_remote_images);
            saveValue(out_stream, "ConsiderImagesOnSameLevelAsPage", consider_images_on_same_level_as_page);
            saveValue(out_stream, "SaveNonHTML", save_non_html_objects);
            saveValue(out_stream, "SaveNonHTMLNotInHierarchy", save_non_html_objects_not_in_hierarchy);
            saveValue(out_stream, "SaveRemoteNonHTML", save_remote_non_html_objects);
            saveValue(out_stream, "DontAllowGTInStrings", dont_allow_gt_in_strings);
            saveValue(out_stream, "AcceptSingleLineComments", accept_single_line_comments);
            saveValue(out_stream, "GuessURLsInJavaScript", guess_urls_in_javascript);
            saveValue(out_stream, "GuessURLsInSelect", guess_urls_in_select);
            saveValue(out_stream, "RecognizeJavaScriptInTags", recognize_javascript_in_tags);
            saveValue(out_stream, "ParseRAMFiles", parse_ram_files);
            saveValue(out_stream, "AcceptRAMFilesNotInHierarchy", accept_ram_files_not_in_hierarchy);
            saveValue(out_stream, "AcceptRemoteRAMFiles", accept_remote_ram_files);
            saveValue(out_stream, "ConsiderRAMFilesOnSameLevelAsPage", consider_ram_files_on_same_level_as_page);
            saveValue(out_stream, "UseAbsolutePathsInRAMFiles", use_absolute_paths_in_ram_files);
            saveValue(out_stream, "RAMFileAction", ram_file_action);
            saveValue(out_stream, "ParseM3UFiles", parse_m3u_files);
            saveValue(out_stream, "AcceptM3UFilesNotInHierarchy", accept_m3u_files_not_in_hierarchy);
            saveValue(out_stream, "AcceptRemoteM3UFiles", accept_remote_m3u_files);
            saveValue(out_stream, "ConsiderM3UFilesOnSameLevelAsPage", consider_m3u_files_on_same_level_as_page);
            saveValue(out_stream, "UseAbsolutePathsInM3UFiles", use_absolute_paths_in_m3u_files);
            saveValue(out_stream, "M3UFileAction", m3u_file_action);
            saveValue(out_stream, "MaxRecursionDepth", max_recursion_depth);
            saveValue(out_stream, "MaxRemoteRecursionDepth", max_remote_recursion_depth);
            saveValue(out_stream, "MaxThreads", max_threads);
            saveValue(out_stream, "MaxParsingThreads", max_parsing_threads);
            saveValue(out_stream, "ExistingFileStrategy", existing_file_strategy);
            saveValue(out_stream, "AlphanumericFilenames", alphanumeric_filenames);
            saveValue(out_stream, "UntypedObjectMode", untyped_object_mode);
            saveValue(out_stream, "StringRegexpFilter", string_regexp_filter);
            // The compiled pattern is not stored; its nullness is saved as a flag, and
            // loadFromFile recompiles string_regexp_filter when the flag is true.
            saveValue(out_stream, "RegexpFilterEnabled", pattern_regexp_filter!=null);
            // Entries are written as stored, with the login part still hex-encoded after
            // cryptString.
            saveValue(out_stream, "Authentications", authentications);

            // Flushes inside the try so that a write failure is reported by the dialog below
            // rather than during close.
            out_stream.flush();
        }
        catch(IOException e)
        {
            // The user sees the exception text; the file may be left partly written.
            new MessageDialog(Main.sucker.frame_control,
            "Couldn't write the settings file.\n"
            + e.toString(), MessageDialog.CAUTION).handle();
        }
        finally
        {
            try
            {
                // Closing the DataOutputStream also closes the buffered and file streams beneath
                // it; if opening failed, out_stream is still null and nothing needs closing.
                if(out_stream!=null)
                    out_stream.close();
            }
            catch(IOException e2)
            {
                new MessageDialog(Main.sucker.frame_control,
                "Couldn't close the settings file.\n"
                + e2.toString(), MessageDialog.CAUTION).handle();
            }
        }
    }

    /**
     * Resets to defaults, then overlays every recognized name=value line from the chosen or
     * default file. Problems are reported through dialogs, except that a missing default file is
     * ignored. The derived save_types and pattern fields are rebuilt in the finally block on every
     * path.
     */
    void loadFromFile(boolean load_as_default)
    {
        FileReader reader;
        BufferedReader buffered_reader;
        String line, v, n;
        int i;
        boolean save_types_enabled, regexp_filter_enabled;
        File file;
        String fspec;

        reader = null;
        buffered_reader = null;
        // i holds the parsed file version; 0 is only a starting value.
        i = 0; // version
        if (load_as_default)
            fspec = System.getProperty("user.home", "");
        else
            fspec = "";

        // The path is built the same way as in saveToFile, so a default file written there is
        // found here.
        if (load_as_default)
        {
            if ((fspec.length() > 0) && ! (fspec.endsWith(File.separator)))
                fspec += File.separator;
            fspec += "PageSuckerDefaultSettings.prf";
        }
        else
        {
            // Cancel returns before any field is touched, so the current settings stay as they
            // were.
            fspec = askForSettingsFilespec("Load settings from:", FileDialog.LOAD);

            if(fspec==null)
                return;
        }
        // file is kept for the error messages, which show its name even after fspec is reused
        // below.
        file = new File(fspec);

        // Reset all settings to defaults.
        setDefaultValues();

        // The flags start from the defaults just set, so save types are enabled and the regexp
        // filter is off, unless the file names them.
        save_types_enabled = save_types!=null;
        regexp_filter_enabled = pattern_regexp_filter!=null;

        try
        {
            if (load_as_default)
            {
                // Fall back to the current directory for the default settings.
                try
                {
                    // Falls back to the current directory, matching the fallback used when saving;
                    // if that file is missing too, the exception reaches the FileNotFoundException
                    // handler, which stays silent for the default file.
                    reader = new FileReader(file);
                }
                catch(FileNotFoundException e)
                {
                    fspec = "PageSuckerDefaultSettings.prf";
                    file = new File(fspec);
                    reader = new FileReader(file);
                }
            }
            else
            {
                reader = new FileReader(file);
            }
            buffered_reader = new BufferedReader(reader);

            // Check for errors.
            line = buffered_reader.readLine();
            // A null first line means the file has no content at all.
            if (line != null)
            {
                // The header must be strictly longer than the prefix, so a prefix with no number
                // after it is rejected as invalid.
                if (    (line.length() > "PageSucker Settings File Version ".length())
                &&  line.startsWith("PageSucker Settings File Version "))
                {
                    // Extract settings version.
                    line = line.substring("PageSucker Settings File Version ".length());
                    try
                    {
                        // A non-numeric version, such as a trailing letter, makes the whole file
                        // invalid.
                        i = Integer.parseInt(line);
                    }
                    catch(NumberFormatException e)
                    {
                        throw new InvalidSettingsFileError();
                    }
                    // Older or equal versions are accepted, so 0 or 1 passes while 2 is rejected
                    // as too new.
                    if (i > RECOGNIZED_SETTINGS_FILE_VERSION)
                    {
                        throw new SettingsFileVersionError();
                    }

                    // Read each line in the file, extract the value, and save it.
                    line = buffered_reader.readLine();
                    // Reads to end of file; any malformed line aborts the rest of the file, while
                    // values already read stay set.
                    while(line!=null)
                    {
                        // The name is the span returned for the alphabet of characters that are
                        // neither control characters nor '='; trimLeft removes that same span, so
                        // what is left must begin with '='. For example MaxThreads=10 gives the
                        // name MaxThreads and the value 10.
                        n = Constants.alphabet_not_control_or_equals.span(line);
                        line = Constants.alphabet_not_control_or_equals.trimLeft(line);
                        if((n.length()==0) || !(line.startsWith("=")))
                            throw new InvalidSettingsFileError();
                        // Everything after the first '=' is the value, so further '=' characters
                        // stay part of it.
                        v = line.substring(1);
                        // A line whose name matches nothing below is skipped without error, and a
                        // name that appears twice keeps its last value.
                        if(n.equals("BaseURL"))
                            base_url_string = loadStringValue(v);
                        else if(n.equals("LogFileSpec"))
                            logfilespec = loadStringValue(v);
                        else if(n.equals("LogHistory"))
                            log_history = loadBooleanValue(v);
                        else if(n.equals("BeepWhenFinished"))
                            beep_when_finished = loadBooleanValue(v);
                        else if(n.equals("RememberWindowPositions"))
                            remember_window_positions = loadBooleanValue(v);
                        else if(n.equals("HttpProxyHost"))
                            http_proxy_host = loadStringValue(v);
                        else if(n.equals("HttpProxyPort"))
                            http_proxy_port = loadIntValue(v);
                        else if(n.equals("FtpProxyHost"))
                            ftp_proxy_host = loadStringValue(v);
                        else if(n.equals("FtpProxyPort"))
                            ftp_proxy_port = loadIntValue(v);
                        else if(n.equals("TreatURLsCaseInsensitive"))
                            treat_urls_case_insensitive = loadBooleanValue(v);
                        else if(n.equals("DefaultPageNames"))
                            default_page_names = loadStringArrayValue(v);
                        else if(n.equals("SaveTypesString"))
                            save_types_string = loadStringValue(v);
                        else if(n.equals("SaveTypesEnabled"))
                            save_types_enabled = loadBooleanValue(v);
                        else if(n.equals("SaveUntypedNonHTML"))
                            save_untyped_non_html = loadBooleanValue(v);
                        else if(n.equals("SaveHTML"))
                            save_html_pages = loadBooleanValue(v);
                        else if(n.equals("ParseHTMLNotInHierarchy"))
                            parse_html_pages_not_in_hierarchy = loadBooleanValue(v);
                        else if(n.equals("ParseRemoteHTML"))
                            parse_remote_html_pages = loadBooleanValue(v);
                        else if(n.equals("HTMLTypes"))
                            html_types = loadStringArrayValue(v);
                        else if(n.equals("ConsiderFramesOnSameLevelAsPage"))
                            consider_frames_on_same_level_as_page = loadBooleanValue(v);
                        else if(n.equals("SaveEmbeddedImages"))
                            save_embedded_images = loadBooleanValue(v);
                        else if(n.equals("SaveImagesNotInHierarchy"))
                            save_images_not_in_hierarchy = loadBooleanValue(v);
                        else if(n.equals("SaveRemoteImages"))
                            save_remote_images = loadBooleanValue(v);
                        else if(n.equals("ConsiderImagesOnSameLevelAsPage"))
                            consider_images_on_same_level_as_page = loadBooleanValue(v);
                        else if(n.equals("SaveNonHTML"))
                            save_non_html_objects = loadBooleanValue(v);
                        else if(n.equals("SaveNonHTMLNotInHierarchy"))
                            save_non_html_objects_not_in_hierarchy = loadBooleanValue(v);
                        else if(n.equals("SaveRemoteNonHTML"))
                            save_remote_non_html_objects = loadBooleanValue(v);
                        else if(n.equals("DontAllowGTInStrings"))
                            dont_allow_gt_in_strings = loadBooleanValue(v);
                        else if(n.equals("AcceptSingleLineComments"))
                            accept_single_line_comments = loadBooleanValue(v);
                        else if(n.equals("GuessURLsInJavaScript"))
                            guess_urls_in_javascript = loadBooleanValue(v);
                        else if(n.equals("GuessURLsInSelect"))
                            guess_urls_in_select = loadBooleanValue(v);
                        else if(n.equals("RecognizeJavaScriptInTags"))
                            recognize_javascript_in_tags = loadBooleanValue(v);
                        else if(n.equals("ParseRAMFiles"))
                            parse_ram_files = loadBooleanValue(v);
                        else if(n.equals("AcceptRAMFilesNotInHierarchy"))
                            accept_ram_files_not_in_hierarchy = loadBooleanValue(v);
                        else if(n.equals("AcceptRemoteRAMFiles"))
                            accept_remote_ram_files = loadBooleanValue(v);
                        else if(n.equals("ConsiderRAMFilesOnSameLevelAsPage"))
                            consider_ram_files_on_same_level_as_page = loadBooleanValue(v);
                        else if(n.equals("UseAbsolutePathsInRAMFiles"))
                            use_absolute_paths_in_ram_files = loadBooleanValue(v);
                        else if(n.equals("RAMFileAction"))
                            ram_file_action = loadByteValue(v);
                        else if(n.equals("ParseM3UFiles"))
                            parse_m3u_files = loadBooleanValue(v);
                        else if(n.equals("AcceptM3UFilesNotInHierarchy"))
                            accept_m3u_files_not_in_hierarchy = loadBooleanValue(v);
                        else if(n.equals("AcceptRemoteM3UFiles"))
                            accept_remote_m3u_files = loadBooleanValue(v);
                        else if(n.equals("ConsiderM3UFilesOnSameLevelAsPage"))
                            consider_m3u_files_on_same_level_as_page = loadBooleanValue(v);
                        else if(n.equals("UseAbsolutePathsInM3UFiles"))
                            use_absolute_paths_in_m3u_files = loadBooleanValue(v);
                        else if(n.equals("M3UFileAction"))
                            m3u_file_action = loadByteValue(v);
                        else if(n.equals("MaxRecursionDepth"))
                            max_recursion_depth = loadIntValue(v);
                        else if(n.equals("MaxRemoteRecursionDepth"))
                            max_remote_recursion_depth = loadIntValue(v);
                        else if(n.equals("MaxThreads"))
                            max_threads = loadIntValue(v);
                        else if(n.equals("MaxParsingThreads"))
                            max_parsing_threads = loadIntValue(v);
                        else if(n.equals("ExistingFileStrategy"))
                            existing_file_strategy = loadIntValue(v);
                        else if(n.equals("AlphanumericFilenames"))
                            alphanumeric_filenames = loadBooleanValue(v);
                        else if(n.equals("UntypedObjectMode"))
                            untyped_object_mode = loadIntValue(v);
                        else if(n.equals("StringRegexpFilter"))
                            string_regexp_filter = loadStringValue(v);
                        else if(n.equals("RegexpFilterEnabled"))
                            regexp_filter_enabled = loadBooleanValue(v);
                        else if(n.equals("Authentications"))
                            authentications = loadStringArrayValue(v);

                        // Advances to the next line only after the current one has been applied.
                        line = buffered_reader.readLine();
                    }

                    // Fix invalid settings.
                    if (max_parsing_threads > max_threads)
                        max_parsing_threads = max_threads;
                    // fspec is reused as scratch to hold the decoded log file name; file already
                    // refers to the settings file, so the messages below are not affected.
                    fspec = StringUtils.decodeEncodedCharacters(logfilespec, true);
                    // If the decoded name shares any character with the platform's illegal
                    // filename characters, the stored name is replaced by the default log name.
                    if (!(FileAccessor.alphabet_platform_illegal_filename_characters.disjointed(fspec)))
                        logfilespec = "PageSuckerLog.txt";

                    // Disable crippled options according to registration status.
                    if ((PageSucker.registration_checksum1 + (int)485) != PageSucker.registration_checksum2)
                    {
                        // These overrides come after all lines are read, so a file cannot turn
                        // them back on; the regexp flag is applied in the finally block.
                        parse_html_pages_not_in_hierarchy = false;
                        parse_remote_html_pages = false;
                        parse_ram_files = false;
                        parse_m3u_files = false;
                        guess_urls_in_javascript = false;
                        guess_urls_in_select = false;
                        recognize_javascript_in_tags = false;
                        // Clearing the flag makes the finally block null the pattern, even when
                        // the file enabled it.
                        regexp_filter_enabled = false;
                    }
                }
                // Not a PageSucker settings file.
                else
                    throw new InvalidSettingsFileError();
            }
            // Empty file.
            else
            {
                // An empty file leaves every field at its default and is reported as a caution,
                // not as an error.
                new MessageDialog(Main.sucker.frame_control,
                "Empty settings file: \"" + file.getName() + '"', MessageDialog.CAUTION).handle();
            }
        }
        catch(InvalidSettingsFileError e)
        {
            // Both invalid-file cases end here, and any values read before the bad line are kept.
            new MessageDialog(Main.sucker.frame_control,
            "Not a valid PageSucker settings file: \"" + file.getName() + '"', MessageDialog.STOP).handle();
        }
        catch(SettingsFileVersionError e)
        {
            new MessageDialog(Main.sucker.frame_control,
            "PageSucker settings file too new; this version is not supported: \"" + file.getName() + "\". "
            + "You might want to upgrade to a newer version of PageSucker.",
            MessageDialog.STOP).handle();
        }
        catch(FileNotFoundException e)
        {
            // A missing default file is normal and stays silent; a missing file the user picked is
            // reported.
            if(!load_as_default)
            {
                new MessageDialog(Main.sucker.frame_control,
                "Couldn't find settings file: \"" + file.getName() + '"', MessageDialog.STOP).handle();
            }
        }
        catch(IOException e)
        {
            // Other read errors show the exception text along with the file name.
            new MessageDialog(Main.sucker.frame_control,
            "Couldn't read settings file: \"" + file.getName() + "\"" + '\n' + e.toString(), MessageDialog.STOP).handle();
        }
        finally
        {
            // A failure to close is ignored, since the data has already been read or the load has
            // already failed.
            try
            {
                if(buffered_reader!=null)
                    buffered_reader.close();
            }
            catch(IOException e2)
            {
            }
            // Runs on every path, so save_types always matches save_types_string and the stored
            // flag after a load, even a partly failed one.
            if(save_types_enabled)
                buildSaveTypesArrayFromSaveTypesString();
            else
                save_types = null;
            // The filter is compiled only when enabled and non-empty; a malformed expression
            // leaves it null without any message.
            if(regexp_filter_enabled && string_regexp_filter.length()>0)
            {
                try
                {
                    pattern_regexp_filter = (Perl5Pattern)Main.sucker.compiler_regexp_filter.compile(string_regexp_filter);
                }
                catch(MalformedPatternException e)
                {
                    pattern_regexp_filter = null;
                }
            }
            else
                pattern_regexp_filter = null;
        }
    }


    /**
     * Writes one name=value line; null becomes %null, and any other string goes through
     * encodeString with the non-ASCII-or-control alphabet, which loadStringValue reverses with
     * decodeEncodedCharacters.
     */
    public static void saveValue(DataOutputStream stream, String name, String value)
    throws IOException
    {
        String encoded_value;

        if (value==null)
            encoded_value = "%null";
        else
            encoded_value = StringUtils.encodeString(value, Constants.alphabet_non_ASCII_or_control_characters, false);

        stream.writeBytes(name + '=' + encoded_value + '\n');
    }


    /**
     * Arrays are joined with commas by arrayToString using the same alphabet; loadStringArrayValue
     * splits them again and treats a lone comma as an empty array.
     */
    public static void saveValue(DataOutputStream stream, String name, String[] value)
    throws IOException
    {
        String encoded_value;

        if (value==null)
        {
            encoded_value = "%null";
        }
        else
        {
            encoded_value = StringUtils.arrayToString(value, ",", true,
            Constants.alphabet_non_ASCII_or_control_characters);
        }

        stream.writeBytes(name + '=' + encoded_value + '\n');
    }


    /**
     * Writes true or false, the two forms loadBooleanValue tells apart.
     */
    public static void saveValue(DataOutputStream stream, String name, boolean value)
    throws IOException
    {
        stream.writeBytes(name + '=' + String.valueOf(value) + '\n');
    }


    /**
     * Writes the decimal form, for example -1 for an unlimited depth.
     */
    public static void saveValue(DataOutputStream stream, String name, int value)
    throws IOException
    {
        stream.writeBytes(name + '=' + String.valueOf(value) + '\n');
    }


    /**
     * Writes width,height, for example 640,480, or %null; loadDimensionValue reads the same form.
     */
    public static void saveValue(DataOutputStream stream, String name, Dimension value)
    throws IOException
    {
        String value_string;

        if(value==null)
            value_string = "%null";
        else
            value_string = String.valueOf(value.width) + ',' + String.valueOf(value.height);
        stream.writeBytes(name + '=' + value_string + '\n');
    }


    /**
     * Writes x,y, for example 10,20, or %null; loadPointValue reads the same form.
     */
    public static void saveValue(DataOutputStream stream, String name, Point value)
    throws IOException
    {
        String value_string;

        if(value==null)
            value_string = "%null";
        else
            value_string = String.valueOf(value.x) + ',' + String.valueOf(value.y);
        stream.writeBytes(name + '=' + value_string + '\n');
    }


    /**
     * %null maps back to null; any other value is decoded, including one that was empty when
     * written.
     */
    public static String loadStringValue(String value_string)
    {
        if(value_string.equals("%null"))
            return null;
        else
            return StringUtils.decodeEncodedCharacters(value_string, true);
    }


    /**
     * The %null test comes first, so a null array survives a save and load; a lone comma gives an
     * empty array rather than null.
     */
    public static String[] loadStringArrayValue(String value_string)
    {
        if(value_string.equals("%null"))
            return null;
        if(value_string.equals(","))
            return new String[0];
        else
            return StringUtils.tokenizeString(value_string, ',', true, null, true);
    }


    /**
     * Only the exact text true gives true; TRUE, an empty value or any typo reads as false.
     */
    public static boolean loadBooleanValue(String value_string)
    {
        if(value_string.equals("true"))
            return true;
        else
            return false;
    }


    /**
     * Unparseable text gives -1 rather than an exception, which for the depth fields is read as
     * unlimited.
     */
    public static int loadIntValue(String value_string)
    {
        int result;

        try
        {
            result = Integer.parseInt(value_string);
        }
        catch(NumberFormatException e)
        {
            result = -1;
        }
        return result;
    }


    /**
     * The int is narrowed by a plain cast, so 300 becomes 44 and an unparseable value becomes -1.
     */
    public static byte loadByteValue(String value_string)
    {
        return (byte)loadIntValue(value_string);
    }


    /**
     * Needs at least two comma-separated numbers; extra tokens are ignored, and a missing or
     * non-numeric coordinate gives null.
     */
    public static Point loadPointValue(String value_string)
    {
        String[] coords;
        int x, y;

        if(value_string.equals("%null"))
            return null;
        coords = StringUtils.tokenizeString(value_string, ',');
        if(coords==null || coords.length<2)
            return null;
        try
        {
            x = Integer.parseInt(coords[0]);
            y = Integer.parseInt(coords[1]);
        }
        catch(NumberFormatException e)
        {
            return null;
        }
        return new Point(x, y);
    }


    /**
     * Same parsing as loadPointValue, building a Dimension from width and height.
     */
    public static Dimension loadDimensionValue(String value_string)
    {
        String[] coords;
        int width, height;

        if(value_string.equals("%null"))
            return null;
        coords = StringUtils.tokenizeString(value_string, ',');
        if(coords==null || coords.length<2)
            return null;
        try
        {
            width = Integer.parseInt(coords[0]);
            height = Integer.parseInt(coords[1]);
        }
        catch(NumberFormatException e)
        {
            return null;
        }
        return new Dimension(width, height);
    }


    /**
     * Asks for a filespec using a file open/save dialog.
     *
     * @param title The dialog title string.
     * @param mode Mode indicating open or save.
     * @return The file specification the user selected, or <code>null</code>
     *         on cancel.
     */

    private String askForSettingsFilespec(String title, int mode)
    {
        FileDialog dialog;
        String dir, file;

        // The dialog is attached to the main frame and starts with PageSuckerSettings.prf as the
        // suggested name.
        dialog = new FileDialog(Main.sucker.frame_control,
        title, mode);
        dialog.setFile("PageSuckerSettings.prf");
        // setVisible on an AWT FileDialog blocks until the user closes it, so the results can be
        // read right after.
        dialog.setVisible(true);
        dir = dialog.getDirectory();
        file = dialog.getFile();
        // Either part being null means the user cancelled; otherwise the directory and the name
        // are joined directly, with no separator added.
        if(dir==null || file==null)
            return null;
        else
            return dir + file;
    }


    /**
     * Splits save_types_string on commas, lower-cases each token, adds a leading dot where missing
     * and drops empty tokens. For example the tokens gif, JPG, an empty one and .mp3 give .gif,
     * .jpg and .mp3 with j 3 and i 4, so a three-element copy is made.
     */
    public void buildSaveTypesArrayFromSaveTypesString()
    {
        String[] st;
        String type;
        int i, j;

        if(save_types_string.length()!=0)
        {
            st = StringUtils.tokenizeString(save_types_string, ',',
            false, Constants.alphabet_whitespace, false);
            for(j=0, i=0; i<st.length; ++i)
            {
                type = st[i].toLowerCase();
                if(type.length()>0)
                {
                    if(!(type.startsWith(".")))
                        type = "." + type;
                    // Compacts in place: j trails i and counts the kept tokens, so st can be
                    // reused when nothing was dropped.
                    st[j++] = type;
                }
            }
            if(j > 0)
            {
                // When j equals i no token was empty, so the tokenized array is used as is without
                // a copy.
                if(j==i)
                    save_types = st;
                else
                {
                    save_types = new String[j];
                    System.arraycopy(st, 0, save_types, 0, j);
                }
            }
            else
                save_types = null;
        }
        else
            save_types = null;
    }


    /**
     * Same normalization as buildSaveTypesArrayFromSaveTypesString, but static and returning the
     * result; a null or empty string, or one with only empty tokens, gives null.
     */
    public static String[] getHTMLTypesArrayFromString(String types_string)
    {
        String[] st, new_html_types;
        String type;
        int i, j;

        if(types_string!=null && types_string.length()!=0)
        {
            st = StringUtils.tokenizeString(types_string, ',',
            false, Constants.alphabet_whitespace, false);
            for(j=0, i=0; i<st.length; ++i)
            {
                type = st[i].toLowerCase();
                if(type.length()>0)
                {
                    if(!(type.startsWith(".")))
                        type = "." + type;
                    st[j++] = type;
                }
            }
            if(j > 0)
            {
                if(j==i)
                    new_html_types = st;
                else
                {
                    new_html_types = new String[j];
                    System.arraycopy(st, 0, new_html_types, 0, j);
                }
            }
            else
                new_html_types = null;
        }
        else
            new_html_types = null;
        return new_html_types;
    }


    /**
     * Replaces html_types with the normalized array, or with null when the string yields no
     * extension.
     */
    public void buildHTMLTypesArrayFromString(String types_string)
    {
        html_types = getHTMLTypesArrayFromString(types_string);
    }


    /**
     * Builds host#hex: the login passes through cryptString with LOGIN_CRYPT_KEY, then each
     * resulting char is written as lower-case hex, padded to two digits, so a char of value 10
     * becomes 0a.
     */
    public static String buildAuthenticationString(String host, String login)
    {
        String encrypted_login;
        StringBuffer encoded_login;
        String hex_string;
        int i;

        encrypted_login = StringUtils.cryptString(login, LOGIN_CRYPT_KEY);
        {
            encoded_login = new StringBuffer();
            for (i = 0; i < encrypted_login.length(); i ++)
            {
                hex_string = Integer.toHexString(encrypted_login.charAt(i));
                if (hex_string.length() == 1)
                {
                    hex_string = "0" + hex_string;
                }
                encoded_login.append(hex_string);
            }
            // The host goes in unchanged, so getAuthenticationHost can cut it off at the first
            // '#'.
            return host + "#" + encoded_login.toString();
        }
    }


    /**
     * Returns the text before the first '#', or an empty string when there is no '#' or it is the
     * first character; for example hostA#0a1b gives hostA.
     */
    public static String getAuthenticationHost(String authentication_string)
    {
        int sharp_index;

        sharp_index = authentication_string.indexOf('#');
        if (sharp_index <= 0)
        {
            return "";
        }
        else
        {
            return authentication_string.substring(0, sharp_index);
        }
    }


    /**
     * Decodes the hex after the first '#' two digits at a time back into chars, then applies
     * cryptString with the same key used when the entry was built; a non-hex pair gives null.
     */
    public static String getAuthenticationLogin(String authentication_string)
    {
        int sharp_index;
        String login_string;
        StringBuffer encrypted_login;
        String hex_number;
        int i;

        sharp_index = authentication_string.indexOf('#');
        // With no '#', indexOf returns -1, so the whole string is taken as the hex part.
        login_string = authentication_string.substring(sharp_index + 1);

        {
            encrypted_login = new StringBuffer();
            for (i = 0; i < login_string.length();)
            {
                // Each pair becomes one char, for example 0a1b gives the chars of value 10 and 27.
                hex_number = login_string.substring(i, i + 2);
                try
                {
                    encrypted_login.append((char) Integer.parseInt(hex_number, 16));
                    i += 2;
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            return StringUtils.cryptString(encrypted_login.toString(), LOGIN_CRYPT_KEY);
        }
    }


    /**
     * Returns the decoded login up to the first colon, or the whole login when it has none; for
     * example u:p gives u.
     */
    public static String getAuthenticationUsername(String authentication_string)
    {
        String login;
        int colon_index;

        login = getAuthenticationLogin(authentication_string);
        colon_index = login.indexOf(':');
        if (colon_index < 0)
        {
            return login;
        }
        else
        {
            return login.substring(0, colon_index);
        }
    }


    /**
     * Returns the text after the first colon; no colon, or a colon as the last character as in u:,
     * gives an empty string.
     */
    public static String getAuthenticationPassword(String authentication_string)
    {
        String login;
        int colon_index;

        login = getAuthenticationLogin(authentication_string);
        colon_index = login.indexOf(':');

        if (colon_index < 0 || colon_index >= login.length() - 1)
        {
            return "";
        }
        else
        {
            return login.substring(colon_index + 1);
        }
    }


    /**
     * Joins username and password with a colon, encodes the pair, and appends it in a new array
     * one longer than the old one; the old array is not changed, so a clone sharing it keeps its
     * own list. Repeated domains are not checked.
     */
    public void addAuthentication(String domain, String username, String password)
    {
        String auth;
        int existing_authentication_count;
        String[] new_authentications;

        auth = buildAuthenticationString(domain, username + ':' + password);
        existing_authentication_count = authentications != null ? authentications.length : 0;
        new_authentications = new String[existing_authentication_count + 1];
        if (authentications != null)
        {
            System.arraycopy(authentications, 0, new_authentications, 0, existing_authentication_count);
        }
        new_authentications[existing_authentication_count] = auth;
        authentications = new_authentications;
    }


    public void removeAuthentications(int[] indexes)
    {
        int i, j;
        String[] new_authentications;

        if (indexes == null || indexes.length == 0 || authentications == null)
            return;

        // Equal counts are taken to mean every entry is being removed, so the list becomes null.
        if (authentications.length == indexes.length)
        {
            authentications = null;
            return;
        }

        // a clone may share the array, so the removal works on a copy
        authentications = (String[]) authentications.clone();
        // Marks the removed slots with null, then the loop below packs the rest in their original
        // order; for example four entries with indexes 1 and 3 leave entries 0 and 2. An index
        // outside the array throws ArrayIndexOutOfBoundsException.
        for (i = 0; i < indexes.length; i ++)
        {
            authentications[indexes[i]] = null;
        }

        // The new length assumes each index names a different entry.
        new_authentications = new String[authentications.length - indexes.length];
        j = 0;
        for (i = 0; i < authentications.length; i ++)
        {
            if (authentications[i] != null)
                new_authentications[j ++] = authentications[i];
        }

        authentications = new_authentications;
    }

}
