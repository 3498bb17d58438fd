package com.prirevio.webjimbo;

import com.prirevio.daemon.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Keeps the flags that tell which keys the item database was given from the keychain: the key for passwords, the key
 * for encrypted notes, and the key for editing them. refresh reads them from the file that the setting
 * webjimbo.keychainFile names, save writes them there.
 */
@Component
public class KeychainService {

	private boolean passwordsKey;
	private boolean encryptedKey;
	private boolean key;

	public void refresh() throws IOException {
		Properties flags = new Properties();
		File file = getFile();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				flags.load(in);
			}
		}
		passwordsKey = Boolean.parseBoolean(flags.getProperty("passwordsKey"));
		encryptedKey = Boolean.parseBoolean(flags.getProperty("encryptedKey"));
		key = Boolean.parseBoolean(flags.getProperty("key"));
	}

	public void save() throws IOException {
		Properties flags = new Properties();
		flags.setProperty("passwordsKey", String.valueOf(passwordsKey));
		flags.setProperty("encryptedKey", String.valueOf(encryptedKey));
		flags.setProperty("key", String.valueOf(key));
		File file = getFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			flags.store(out, null);
		}
	}

	private File getFile() {
		return new File(Settings.get("webjimbo.keychainFile")).getAbsoluteFile();
	}

	public boolean hasPasswordsKey() {
		return passwordsKey;
	}

	public void setPasswordsKey(boolean passwordsKey) {
		this.passwordsKey = passwordsKey;
	}

	public boolean hasEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(boolean encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public boolean hasKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

}
