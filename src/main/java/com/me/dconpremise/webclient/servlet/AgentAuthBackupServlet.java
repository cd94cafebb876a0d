/*
 * When single-auth verification is enabled in the web server settings, each GET or POST rebuilds
 * the Tomcat .htpasswd file under server.home if that file is missing or blank. It decrypts the
 * stored dynamic key, uses that key to decrypt the stored auth token, and writes "1:" plus the
 * token as the file's only line. Both helpers are synchronized on the servlet instance, so
 * concurrent requests cannot interleave the emptiness check with the write.
 */
package com.me.dconpremise.webclient.servlet;

import com.adventnet.sym.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentAuthBackupServlet extends HttpServlet {

	Logger logger = Logger.getLogger("AgentServerAuthLogger");

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {

		try {
			regenerateKeys();
			// The caller gets a 401 whether or not a restore happened, so the response never
			// reveals the token. If any step throws, the exception is only logged and no status is
			// sent.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception in regenerateKeys", e);

		}
	}

	private synchronized void regenerateKeys() throws Exception {

		Properties properties = WebServerUtil.getWebServerSettings();

		String htPasswdFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "Tomcat" + File.separator
				+ ".htpasswd";
		Path htPasswdPath = Paths.get(htPasswdFilePath);

		// A missing setting, or any value other than "true" (case ignored), leaves the file
		// untouched.
		if (properties.containsKey("enable.single.auth.verify") && properties.getProperty("enable.single.auth.verify").equalsIgnoreCase("true")) {

			String encryptedAPIKey = SecurityUtil.getSecurityParameter("auth_token");
			String encryptedDynamicKey = SecurityUtil.getSecurityParameter("dynamic_key");

			if (!Files.exists(htPasswdPath)) {
				Files.createFile(htPasswdPath);
			}
			// Because of the trim, a file holding only whitespace counts as empty; a file with any
			// other content is never overwritten.
			if (new String(Files.readAllBytes(Paths.get(htPasswdFilePath))).trim().isEmpty()) {
				logger.log(Level.WARNING, "Content missing in htpasswd file!");
				// The order matters: the dynamic key is decrypted first with no key, and its plain
				// value is then the key for decrypting the token.
				String decryptedDynamicKey = ApiFactoryProvider.getCryptoAPI().decrypt(encryptedDynamicKey, null, null);
				String decryptedToken = ApiFactoryProvider.getCryptoAPI().decrypt(encryptedAPIKey, decryptedDynamicKey, null);
				logger.log(Level.WARNING, "Decrypted the tokens and writing into the file!");
				writePassword("1:" + decryptedToken);
			}
		}
	}

	private synchronized void writePassword(String token) throws IOException {
		BufferedWriter out;
		String tomcatPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "Tomcat" + File.separator;
		// The append flag is false, so the file is truncated and the token line replaces
		// everything in it.
		out = new BufferedWriter(new FileWriter(tomcatPath + ".htpasswd", false));
		out.write(token + "\n");
		out.close();
	}

}
