/*
 * Holds the arrival alarm list in one shared instance whose methods are synchronized on it.
 * getList reads the serialized list from arrival_alarms.dat on its first call; callers change that
 * list in place, and save writes it back whole.
 */
package com.zalnetra.subway.entity;

import android.util.Log;

import com.zalnetra.subway.Subway;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The registered arrival alarms, kept in a file of the app's data dir: read once on first use,
 * written by save.
 */
public class ArrivalInfoStore {
	private static final String TAG = "ArrivalInfoStore";
	private static ArrivalInfoStore instance;
	private List<ArrivalInfo> list;

	public static synchronized ArrivalInfoStore getInstance() {
		if (instance == null) instance = new ArrivalInfoStore();
		return instance;
	}

	private File file() {
		return new File(Subway.getAppDataDir(), "arrival_alarms.dat");
	}

	@SuppressWarnings("unchecked")
	public synchronized List<ArrivalInfo> getList() {
		if (list == null) {
			list = new ArrayList<ArrivalInfo>();
			// With no file, or one that cannot be read, the alarms start as an empty list instead
			// of failing.
			if (file().exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
					list = (List<ArrivalInfo>) in.readObject();
				} catch (Exception e) {
					Log.w(TAG, "alarm file unreadable", e);
				}
			}
		}
		return list;
	}

	public synchronized void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			// Goes through getList so that a save before any read keeps the kept alarms, and
			// writes an ArrayList whatever list type was read back.
			out.writeObject(new ArrayList<ArrivalInfo>(getList()));
		} catch (Exception e) {
			Log.w(TAG, "alarm file not written", e);
		}
	}
}
