package com.adventnet.sym.winaccess;

public class Ping 
{
	public static boolean ping(String host)
	{
		return ping(host, 0);
	}

	/**
	 * Allows only characters seen in host names and IPv4/IPv6 addresses (including ':' and '%'
	 * zone ids); a leading '-' is rejected so the value cannot be read as a ping option.
	 */
	private static boolean isHostName(String host)
	{
		if (host == null || host.length() == 0 || host.charAt(0) == '-')
		{
			return false;
		}
		for (int i = 0; i < host.length(); ++i)
		{
			char c = host.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':' || c == '%'))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean pingn(String host)
	{			
		if (!isHostName(host))
		{
			return false;
		}
		String cmd = new String("ping -n 1 "+host);//NO I18N
		RunCmd runc = new RunCmd(cmd);
		

		runc.start();
		// Polls every 100 ms until the command thread finishes; there is no timeout, so a hung
		// ping blocks the caller.
		do 
		{ 
			try 
			{
				Thread.sleep(100);
			}catch (Exception e) {}				
		}while(runc.finished != true);
		if (runc.result == true && runc.exitValue == 0) 
		{
			String reply = runc.stdout.toString();
			// Exit code 0 alone is not enough; the output must show an echo reply with a byte
			// count or a round-trip time (IPv6 replies show only the time).
			if (reply.indexOf("Reply from") != -1 && (reply.indexOf("bytes=") != -1 || reply.indexOf("time=") != -1 || reply.indexOf("time<") != -1))//NO I18N
			{
				return true;				
			}
		}
		return false;
	}
	private static boolean ping(String host, int retries)
	{
		// Total attempts are retries + 1, so ping(host) tries exactly once.
		for (int i = 0; i < retries + 1; ++i) 
		{
			if (pingn(host)) 
			{
				return true;
			}
		}
		return false;
	}
}
