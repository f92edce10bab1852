package jfr.pagesucker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jfr.awt.AWTUtil;
import jfr.awt.MessageDialog;
import jfr.html.Parser;
import jfr.util.Alphabet;
import jfr.util.StringUtils;

import unnamed.Main;

/**
 * Handles entry, verification and persistence of registration data. Verification reports success
 * by throwing RegistrationException rather than by returning.
 */
public class Registration {
	
	public static void showRegistrationDialog()	{
		StringBuffer name = new StringBuffer();
		StringBuffer number = new StringBuffer();
		MessageDialog md;
		while(true)	{
			RegistrationDialog dialog = new RegistrationDialog(Main.sucker.frame_control, PageSucker.registration_name, PageSucker.registration_number);
			// The dialog loops until the user cancels or enters valid data.
			if(dialog.handle(name, number))	{
				String name_string = name.toString();
				String number_string = number.toString();
				// Some friendly cleaning...
				name_string = Parser.alphabet_control_characters.clean(name_string);
				number_string = Parser.alphabet_control_characters.clean(number_string);
				name_string = Parser.alphabet_whitespace.trim(name_string);
				number_string = Parser.alphabet_whitespace.trim(number_string);
				// Remember current registration data in order to be able to reset it if entered data turn out to be wrong.
				String old_reg_name = PageSucker.registration_name;
				String old_reg_number = PageSucker.registration_number;
				int old_reg_checksum1 = PageSucker.registration_checksum1;
				int old_reg_checksum2 = PageSucker.registration_checksum2;
				// Try the registration data entered by the user.
				try	{
					// Normal return means the data failed the checksum. Empty input surfaces as
					// StringIndexOutOfBoundsException, and a non-hex or too-short number as
					// NumberFormatException or StringIndexOutOfBoundsException.
					verifyRegistrationData(name_string, number_string);
				}
				catch(StringIndexOutOfBoundsException e)	{	// User hasn't entered any data.
				}
				catch(NumberFormatException e)	{	// User has entered invalid data.
				}
				catch(RegistrationException e)	{	// User has entered VALID data!
					// Checksum fields were already set by verifyRegistrationData, so only name and
					// number need storing here.
					PageSucker.registration_name = name_string;
					PageSucker.registration_number = number_string;
					AWTUtil.updateLabelText(Main.sucker.frame_control.label_reg_name, new StringBuffer("Registered To: ").append(name_string).toString());
					saveRegistrationFile(name_string, number_string);
					new MessageDialog(Main.sucker.frame_control, "Thank you for supporting the concept of shareware!\nPageSucker has been unlocked.", MessageDialog.NOTE).handle();
					return;
				}
				new MessageDialog(Main.sucker.frame_control, "Sorry, but that is not a valid registration number!\nPlease try again.", MessageDialog.STOP).handle();
				// Reset registration data to what it was before.
				if(old_reg_name != null)	{
					PageSucker.registration_name = old_reg_name;
					PageSucker.registration_number = old_reg_number;
					PageSucker.registration_checksum1 = old_reg_checksum1;
					PageSucker.registration_checksum2 = old_reg_checksum2;
				}
			}
			else	{
				if(PageSucker.registration_name == null)	{	// User didn't have a registration number and didn't enter one.
					md = new MessageDialog(Main.sucker.frame_control, "You have chosen to use the demo version of PageSucker. You'll find that certain functions are disabled in that version, but simple Web sites can still be downloaded.\n\nYou can unlock the whole power of PageSucker at any time by registering. The shareware fee is USD 10.- for a single user license. See the ReadMe file for more details.", MessageDialog.CAUTION);
					md.handle();
				}
				return;
			}
		}
	}
	
	/**
	 * Precondition: the number holds at least 2*name_length hex digits followed by the hex
	 * checksum. On success checksum1+485 equals checksum2, which RAMFilesSettingsFrame tests.
	 */
	private static void verifyRegistrationData(String name_string, String number_string) throws RegistrationException	{
	// Calculates a checksum from the supplied name and the hex pairs at the start
	// of the registration number. If it equals the hex value following those pairs,
	// the registration data is valid and a RegistrationException is thrown.
		int name_length = name_string.length();
		if(name_length == 0 || number_string.length() == 0)	{	// User didn't have a registration number.
			throw new StringIndexOutOfBoundsException();
		}
		// name_length is taken before cleaning, so the two must keep equal lengths for the loop
		// bounds to hold.
		name_string = Constants.alphabet_non_ASCII_or_control_characters.clean(name_string, 'x');
		PageSucker.registration_checksum1 = CHECKSUM_START_VALUE;
		// Placeholder pair that does not satisfy checksum1+485 == checksum2, so an exception
		// thrown mid-loop leaves the state unregistered.
		PageSucker.registration_checksum2 = (PageSucker.registration_checksum1 - 23) * 3 + name_length;
		PageSucker.registration_name = null;
		PageSucker.registration_number = null;
		int checksum = CHECKSUM_START_VALUE;
		int previous_int = name_string.charAt(0);
		for(int i = 0; i < name_length; i++)	{
			int j = i * 2;
			int name_data = name_string.charAt(i);
			// Name character i pairs with number digits 2i and 2i+1, for example i=1 reads
			// substring(2,4).
			int number_data = Integer.parseInt(number_string.substring(j, j + 2), 16);
			// The result stays in 0..255 because of the modulo, and each step feeds the next as
			// previous_int.
			previous_int = (number_data + (secret_key_table[number_data] ^ previous_int) + name_data) % 256;
			checksum += previous_int;
		}
		PageSucker.registration_checksum1 = checksum - 485;
		PageSucker.registration_checksum2 = Integer.parseInt(number_string.substring(name_length * 2), 16);
		// This reduces to checksum1+485 == checksum2, that is, the computed checksum equals the
		// trailing hex value.
		if(PageSucker.registration_checksum1 - ((PageSucker.registration_checksum1 + 485) - PageSucker.registration_checksum2) == PageSucker.registration_checksum1)	{
			throw new RegistrationException();
		}
		// On failure, doubling breaks the +485 relation for any later check.
		PageSucker.registration_checksum1 *= 2;
	}
	
	private static void saveRegistrationFile(String name_string, String number_string)	{
		FileOutputStream fos = null;
		DataOutputStream out_stream = null;
		// The file goes in the user's home directory, falling back to the working directory when
		// it can't be opened there.
		String fspec = System.getProperty("user.home", "");
		if(fspec.length() > 0 && !fspec.endsWith(File.separator))	{
			fspec = new StringBuffer(fspec).append(File.separator).toString();
		}
  		fspec = new StringBuffer(fspec).append("PageSuckerRegistration.dat").toString();
  		File file = new File(fspec);
  		try	{
			try	{
				fos = new FileOutputStream(file);
			}
			catch(FileNotFoundException e)	{
				fspec = "PageSuckerRegistration.dat";
				file = new File(fspec);
				fos = new FileOutputStream(file);
			}
			out_stream = new DataOutputStream(fos);
			// Stored as one encrypted "name\nnumber" string. loadRegistrationFile splits it at the
			// last newline.
			String encrypted_string = StringUtils.cryptString(new StringBuffer(name_string).append('\n').append(number_string).toString(), REG_FILE_KEY);
			out_stream.writeUTF(encrypted_string);
			out_stream.flush();
		}
		catch(IOException e)	{
			new MessageDialog(Main.sucker.frame_control, new StringBuffer("Couldn't write the registration file.\n").append(e.toString()).toString(), MessageDialog.CAUTION).handle();
		}
		finally	{
			try	{
				if(out_stream != null)	{
					out_stream.close();
				}
			}
			catch(IOException e)	{
				new MessageDialog(Main.sucker.frame_control, new StringBuffer("Couldn't close the registration file.\n").append(e.toString()).toString(), MessageDialog.CAUTION).handle();
			}
		}
	}
	
	/**
	 * Clears the registration state first, so any failure leaves the program unregistered. Returns
	 * true only for data that verifies.
	 */
	public static boolean loadRegistrationFile()	{
		FileInputStream fis = null;
		DataInputStream in_stream = null;
		boolean result = false;
		
		PageSucker.registration_checksum1 = 0;
		PageSucker.registration_checksum2 = 0;
		PageSucker.registration_name = null;
		PageSucker.registration_number = null;
		String fspec = System.getProperty("user.home", "");
		if(fspec.length() > 0 && !fspec.endsWith(File.separator))	{
			fspec = new StringBuffer(fspec).append(File.separator).toString();
		}
		fspec = new StringBuffer(fspec).append("PageSuckerRegistration.dat").toString();
		File file = new File(fspec);
		try	{
			try	{
				fis = new FileInputStream(file);
			}
			catch(FileNotFoundException e)	{
				fspec = "PageSuckerRegistration.dat";
				file = new File(fspec);
				fis = new FileInputStream(file);
			}
			in_stream = new DataInputStream(fis);
			String data = in_stream.readUTF();
			StringBuffer data_buffer = new StringBuffer(StringUtils.cryptString(data, REG_FILE_KEY));
			// The buffer is reversed so the name, the text after the last newline, can be taken
			// from the end. Reversing back then restores the number.
			data_buffer.reverse();
			String name = Parser.alphabet_not_eol.spanBackAndRemove(data_buffer);
			// Drops the newline separator.
			Alphabet.readFromEnd(data_buffer);
			data_buffer.reverse();
			String number = data_buffer.toString();
			try	{
				// Only a RegistrationException is caught here. A runtime exception from malformed
				// content propagates to the caller.
				verifyRegistrationData(name, number);
			}
			catch(RegistrationException e)	{
				PageSucker.registration_name = name;
				PageSucker.registration_number = number;
				result = true;
			}
		}
		catch(FileNotFoundException e)	{
			// User doesn't have a registration file, maybe because (s)he is using
			// the demo version. Or because of a file system error. We don't know, but
			// we don't care either...
		}
		catch(IOException e)	{
			// Who cares? For the user, if a registration file exists but can't be
			// read, it's as though it didn't exist at all.
		}
		finally	{
			try	{
				if(in_stream != null)	{
					in_stream.close();
				}
			}
			catch(IOException e)	{
				// This never happens, or if it does, we are not interested.
			}
		}
		return result;
	}
	
/******************************************************************************/
	
	private static final int CHECKSUM_START_VALUE = 5916;
	// Secret key table with 256 entries; the actual values have to be filled in.
	private static final int[] secret_key_table = new int[256];
	private static final int REG_FILE_KEY = 8253;
}
