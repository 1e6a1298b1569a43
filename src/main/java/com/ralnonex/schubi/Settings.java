/*
 * Holds the user settings in memory and persists them as a small XML file in the app's external
 * files directory. load parses the file with a SAX handler into a fresh SettingsData, rebuilds
 * speed and volume values from the stored indices and upgrades old versions; save writes only the
 * indices back. copyTo and update exchange values by field-by-field copy under a lock.
 */
package com.ralnonex.schubi;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Settings {

	/**
	 * Indexed by rotationSpeedIndex; the file stores the index 0 to 19, e.g. the default index 14
	 * gives 15.
	 */
	public static final int[] rotationSpeeds = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
	};
	/**
	 * Indexed by the stored volume index 0 to 11; index 0 is silence, which load treats as muted.
	 */
	public static final float[] sfxVolumes = {
		0.0f, 0.05f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
	};
	public static final float[] musicVolumes = {
		0.0f, 0.05f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
	};
	private Context context;
	private SettingsData settings;
	/**
	 * Path of settings.dat, or null when no external files directory exists; load and save then
	 * return false.
	 */
	String filePath;
	boolean storageAvailable;

	Settings(Context context) {
		this.context = context;
		settings = new SettingsData();

		filePath = null;
		storageAvailable = false;
		// getExternalFilesDir exists from API level 8 and returns null when external storage is
		// unavailable.
		if (Build.VERSION.SDK_INT >= 8) {
			File path = this.context.getExternalFilesDir(null);
			if (path != null) {
				filePath = path.getAbsolutePath();
				filePath = filePath + "/settings.dat";
			}
		}
		if (filePath != null) {
			storageAvailable = true;
		}
	}

	public synchronized void copyTo(SettingsData target) {
		target.copyFrom(settings);
	}

	/**
	 * A missing or unparsable file yields no result, so defaults are restored and written. The
	 * return value is false when a needed write fails, though the in-memory settings were still
	 * replaced.
	 */
	public boolean load() {
		boolean success;

		success = false;
		if (filePath != null) {
			SettingsHandler handler = new SettingsHandler();
			new SettingsReader().parse(filePath, handler);
			SettingsData loaded = handler.getLoadedSettings();
			if (loaded != null) {
				// Only indices are stored; out-of-range ones were already rejected by the handler
				// and keep their defaults.
				loaded.rotationSpeed = rotationSpeeds[loaded.rotationSpeedIndex];
				loaded.sfxVolume = sfxVolumes[loaded.sfxVolumeIndex];
				loaded.musicVolume = musicVolumes[loaded.musicVolumeIndex];
				loaded.sfxMuted = loaded.sfxVolumeIndex == 0;
				loaded.musicMuted = loaded.musicVolumeIndex == 0;
				// Files older than version 3 get the rotation index forced to 14 and are
				// rewritten, e.g. version 2 with index 5 becomes version 3, index 14, speed 15.
				if (loaded.version < 3) {
					loaded.version = 3;
					loaded.rotationSpeedIndex = 14;
					loaded.rotationSpeed = rotationSpeeds[loaded.rotationSpeedIndex];
					settings = loaded;
					success = save();
				}
				else {
					settings = loaded;
					success = true;
				}
			}
			else {
				settings.reset();
				success = save();
			}
		}
		return success;
	}

	public synchronized void update(SettingsData data) {
		settings.copyFrom(data);
	}

	/**
	 * Writes indices, not derived values, one element per line, with throttle as 1 or 0; any
	 * IOException returns false.
	 */
	public boolean save() {
		boolean success;

		success = false;
		if (filePath != null && settings != null) {
			StringBuilder data = new StringBuilder("<settings>\n");

			data.append("<version>");
			data.append(settings.version);
			data.append("</version>\n");
			data.append("<rotationspeed>");
			data.append(settings.rotationSpeedIndex);
			data.append("</rotationspeed>\n");
			data.append("<sfxvolume>");
			data.append(settings.sfxVolumeIndex);
			data.append("</sfxvolume>\n");
			data.append("<musicvolume>");
			data.append(settings.musicVolumeIndex);
			data.append("</musicvolume>\n");
			data.append("<throttle>");
			if (settings.throttle) {
				data.append("1");
			}
			else {
				data.append("0");
			}
			data.append("</throttle>\n");
			data.append("<tune>");
			data.append(settings.tune);
			data.append("</tune>\n");
			data.append("<steeringtype>");
			data.append(settings.steeringType);
			data.append("</steeringtype>\n");
			data.append("</settings>\n");

			try {
				FileWriter writer = new FileWriter(filePath);
				try {
					writer.write(data.toString());
				} finally {
					writer.close();
				}
				success = true;
			} catch (IOException e) {
				return false;
			}
		}
		return success;
	}

	public boolean getStorageAvailable() {
		return storageAvailable;
	}

	/**
	 * Non-static inner class, so creation needs an enclosing Settings, as in settings.new
	 * SettingsData(); it starts at defaults.
	 */
	public class SettingsData {
		public int version;
		public int rotationSpeed;
		public float sfxVolume;
		public float musicVolume;
		public boolean sfxMuted;
		public boolean musicMuted;
		public int rotationSpeedIndex;
		public int sfxVolumeIndex;
		public int musicVolumeIndex;
		public boolean throttle;
		public int tune;
		public int steeringType;

		public SettingsData() {
			reset();
		}

		/**
		 * Sets each value together with its index so both agree: rotation index 14 gives 15,
		 * volume index 2 gives 0.1.
		 */
		public void reset() {
			rotationSpeed = Settings.rotationSpeeds[14];
			sfxVolume = Settings.sfxVolumes[2];
			musicVolume = Settings.musicVolumes[2];
			sfxMuted = false;
			musicMuted = false;
			version = 3;
			rotationSpeedIndex = 14;
			sfxVolumeIndex = 2;
			musicVolumeIndex = 2;
			throttle = false;
			tune = 0;
			steeringType = 2;
		}

		public void copyFrom(SettingsData source) {
			version = source.version;
			rotationSpeed = source.rotationSpeed;
			sfxVolume= source.sfxVolume;
			musicVolume = source.musicVolume;
			sfxMuted = source.sfxMuted;
			musicMuted = source.musicMuted;
			rotationSpeedIndex = source.rotationSpeedIndex;
			sfxVolumeIndex = source.sfxVolumeIndex;
			musicVolumeIndex = source.musicVolumeIndex;
			throttle = source.throttle;
			tune = source.tune;
			steeringType = source.steeringType;
		}
	}

	/**
	 * Every parser, XML or I/O error, a missing file included, is swallowed and leaves the handler
	 * without a result.
	 */
	public class SettingsReader {
		public void parse(String filePath, SettingsHandler handler) {
			try {
				SAXParserFactory factory;
				SAXParser parser;
				FileReader reader;

				factory = SAXParserFactory.newInstance();
				// Needed so the parser fills localName, which the handler matches elements by.
				factory.setNamespaceAware(true);
				parser = factory.newSAXParser();
				reader = new FileReader(filePath);
				try {
					parser.parse(new InputSource(reader), handler);
				} finally {
					reader.close();
				}
			} catch (ParserConfigurationException e) {
				return;
			} catch (SAXException e) {
				return;
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Builds a SettingsData while inside a settings element and publishes it only when that
	 * element closes. Out-of-range numbers are ignored so fields keep defaults; a value element
	 * outside the root throws SAXException.
	 */
	public class SettingsHandler extends DefaultHandler {
		private SettingsData current;
		private String text;
		private boolean done = false;
		private SettingsData result;

		SettingsHandler() {
			
		}

		/**
		 * Null unless a closing settings tag was seen, so a truncated file gives nothing.
		 */
		public SettingsData getLoadedSettings() {
			if (done) {
				return result;
			}
			else {
				return null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Appends, so text holds all the chunks reported since the last opening element.
			text += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equals("settings")) {
				if (current == null) {
					throw new SAXException("");
				}
				done = true;
				result = current;
				current = null;
			}
			else if (localName.equals("version")) {
				if (current == null) {
					throw new SAXException("");
				}
				// No range check here; load handles old versions.
				current.version = Integer.parseInt(text);
			} else if (localName.equals("rotationspeed")) {
				if (current == null) {
					throw new SAXException("");
				}
				int n = Integer.parseInt(text);
				// Must be a valid table index; e.g. 25 is ignored.
				if (n >= 0 && n < Settings.rotationSpeeds.length) {
					current.rotationSpeedIndex = n;
				}
			} else if (localName.equals("sfxvolume")) {
				if (current == null) {
					throw new SAXException("");
				}
				int n = Integer.parseInt(text);
				if (n >= 0 && n < Settings.sfxVolumes.length) {
					current.sfxVolumeIndex = n;
				}
			} else if (localName.equals("musicvolume")) {
				if (current == null) {
					throw new SAXException("");
				}
				int n = Integer.parseInt(text);
				if (n >= 0 && n < Settings.musicVolumes.length) {
					current.musicVolumeIndex = n;
				}
			} else if (localName.equals("throttle")) {
				if (current == null) {
					throw new SAXException("");
				}
				// Only 0 or 1 count; other numbers keep the default false.
				int n = Integer.parseInt(text);
				if (n == 0) {
					current.throttle = false;
				}
				else if (n == 1) {
					current.throttle = true;
				}
			} else if (localName.equals("tune")) {
				if (current == null) {
					throw new SAXException("");
				}
				int n = Integer.parseInt(text);
				if (n == 0) {
					current.tune = 0;
				}
				else if (n == 1) {
					current.tune = 1;
				}
				else if (n == 2) {
					current.tune = 2;
				}
			} else if (localName.equals("steeringtype")) {
				if (current == null) {
					throw new SAXException("");
				}
				// Accepts 0 to 4; others keep the default 2.
				int n = Integer.parseInt(text);
				if (n == 0) {
					current.steeringType = n;
				}
				else if (n == 1) {
					current.steeringType = n;
				}
				else if (n == 2) {
					current.steeringType = n;
				}
				else if (n == 3) {
					current.steeringType = n;
				} else if (n == 4) {
					current.steeringType = n;
				}
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Resets text at each opening tag so an element's value holds only what follows its
			// own start.
			text = "";
			if (localName.equals("settings")) {
				current = new SettingsData();
			}
		}
	}
}
