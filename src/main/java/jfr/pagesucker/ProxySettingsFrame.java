/*
 * Proxy settings window in which the user edits the HTTP and FTP proxy host and port held in
 * Main.sucker.editing_settings. setUpFrameContents builds four labelled text fields filled from
 * those settings, saveContentsValues copies the field text back, and updateFromEditingSettings
 * copies the settings into the fields again. The last two use the fields directly, so
 * setUpFrameContents must have run first.
 */
package jfr.pagesucker;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.TextField;

import unnamed.Main;

public class ProxySettingsFrame extends SuckerFrame
{
	/**
	 * These stay null until setUpFrameContents creates them.
	 */
	TextField textfield_http_proxy_host, textfield_http_proxy_port;
	TextField textfield_ftp_proxy_host, textfield_ftp_proxy_port;
	
	
	public ProxySettingsFrame(jfr.pagesucker.SuckerFrameOwner in_owner)
	{
		super(in_owner, "Settings: Proxy");
	}
	
	
	/**
	 * Each row puts the label first, one cell wide, and its text field after it for the rest of the
	 * row. row advances after every pair, and addVerticalSpace returns the next free row.
	 */
	protected void setUpFrameContents()
	{
		int row = 0;
		Label label;
		
		label = new Label("HTTP Proxy Host:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		// Host fields start with the current host strings; the port fields below show the stored
		// int as text and are six columns wide.
		textfield_http_proxy_host = new TextField(Main.sucker.editing_settings.http_proxy_host, Constants.PROXY_HOST_TEXTFIELD_SIZE);
		textfield_http_proxy_host.setEditable(true);
		textfield_http_proxy_host.setBackground(Color.white);
		addToGridBag(textfield_http_proxy_host, row, 0, GridBagConstraints.WEST);
		row++;
		
		label = new Label("HTTP Proxy Port:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		textfield_http_proxy_port = new TextField(String.valueOf(Main.sucker.editing_settings.http_proxy_port), 6);
		textfield_http_proxy_port.setEditable(true);
		textfield_http_proxy_port.setBackground(Color.white);
		addToGridBag(textfield_http_proxy_port, row, 0, GridBagConstraints.WEST);
		row++;
		
		row = addVerticalSpace(row);
		
		label = new Label("FTP Proxy Host:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		textfield_ftp_proxy_host = new TextField(Main.sucker.editing_settings.ftp_proxy_host, Constants.PROXY_HOST_TEXTFIELD_SIZE);
		textfield_ftp_proxy_host.setEditable(true);
		textfield_ftp_proxy_host.setBackground(Color.white);
		addToGridBag(textfield_ftp_proxy_host, row, 0, GridBagConstraints.WEST);
		row++;
		
		label = new Label("FTP Proxy Port:");
		addToGridBag(label, row, 1, GridBagConstraints.WEST);
		textfield_ftp_proxy_port = new TextField(String.valueOf(Main.sucker.editing_settings.ftp_proxy_port), 6);
		textfield_ftp_proxy_port.setEditable(true);
		textfield_ftp_proxy_port.setBackground(Color.white);
		addToGridBag(textfield_ftp_proxy_port, row, 0, GridBagConstraints.WEST);
		row++;
	}
	
	
	public boolean saveContentsValues()
	{
		Main.sucker.editing_settings.http_proxy_host = textfield_http_proxy_host.getText();
		// A port that doesn't parse, such as an empty field or 80a, is stored as 80, and the field
		// is rewritten so the window shows the value that was actually kept. Host text is copied
		// as typed, including empty text.
		try { Main.sucker.editing_settings.http_proxy_port = Integer.parseInt(textfield_http_proxy_port.getText()); }
		catch (NumberFormatException e)
		{
			Main.sucker.editing_settings.http_proxy_port = 80;
			textfield_http_proxy_port.setText("80");
		}
		
		Main.sucker.editing_settings.ftp_proxy_host = textfield_ftp_proxy_host.getText();
		// The FTP port uses the same fallback, also to 80.
		try { Main.sucker.editing_settings.ftp_proxy_port = Integer.parseInt(textfield_ftp_proxy_port.getText()); }
		catch (NumberFormatException e)
		{
			Main.sucker.editing_settings.ftp_proxy_port = 80;
			textfield_ftp_proxy_port.setText("80");
		}
		
		// Always true, because a bad port is replaced rather than reported.
		return true;
	}
	
	
	public void updateFromEditingSettings()
	{
		// Overwrites any unsaved typing in the four fields with the values in editing_settings.
		textfield_http_proxy_host.setText(Main.sucker.editing_settings.http_proxy_host);
		textfield_http_proxy_port.setText(String.valueOf(Main.sucker.editing_settings.http_proxy_port));
		textfield_ftp_proxy_host.setText(Main.sucker.editing_settings.ftp_proxy_host);
		textfield_ftp_proxy_port.setText(String.valueOf(Main.sucker.editing_settings.ftp_proxy_port));
	}
	
}
