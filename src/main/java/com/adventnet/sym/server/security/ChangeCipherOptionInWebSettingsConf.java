/*
 * Switches the web server cipher option in a properties file named by the first argument, choosing
 * the value from the second argument (1 or 2). The file is loaded, changed only if it already has
 * the cipher key, and then always written back whole. Missing arguments or a non-numeric second
 * argument throw unchecked exceptions that the IOException handler does not catch.
 */
package com.adventnet.sym.server.security;

import com.adventnet.mfw.ConsoleOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ChangeCipherOptionInWebSettingsConf
{

	public static void main(String[] args)
	{
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try
		{
			Properties wedSettingProps = new Properties();
			File webSettingConfFile = new File(args[0]);
			if (webSettingConfFile.exists())
			{
				inputStream = new FileInputStream(webSettingConfFile);
				wedSettingProps.load(inputStream);
				// If the key is absent, nothing is added, but the file is still rewritten and the
				// success message still printed.
				if (wedSettingProps.containsKey("webserver.cipheroption"))
				{
					// Any number other than 1 or 2 leaves the value unchanged.
					if (Integer.valueOf(args[1]) == 1)
					{
						wedSettingProps.setProperty("webserver.cipheroption", "webserver.commoncipher");
					}
					else if (Integer.valueOf(args[1]) == 2)
					{
						wedSettingProps.setProperty("webserver.cipheroption", "webserver.winxpcipher");
					}
				}
				// Properties.store writes the keys back in no set order and drops the file's
				// earlier comments, adding only a date comment line.
				outputStream = new FileOutputStream(webSettingConfFile);
				wedSettingProps.store(outputStream, null);
				ConsoleOut.println("The webserver Cipher Option was changed successfully....");
			}
			else
			{
				ConsoleOut.println("The file " + args[0] +" is not found in the location");
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Both streams are closed here, whichever branch ran.
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
