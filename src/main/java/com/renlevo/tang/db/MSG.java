package com.renlevo.tang.db;

import com.renlevo.DialerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushed notices the dialer shows in its message line. update_addr is the address of a newer
 * version, when one is known.
 */
public class MSG {
	private static MSG instance;
	public static String update_addr;
	public List<MSGEntity> msgs = new ArrayList<MSGEntity>();
	private DialerFragment fragment;

	public static synchronized MSG getInstance() {
		if (instance == null) {
			instance = new MSG();
		}
		return instance;
	}

	public void setFragment(DialerFragment fragment) {
		this.fragment = fragment;
	}

	/** Keeps a notice and, when a dialer is set, shows it there. */
	public void add(String content) {
		MSGEntity entity = new MSGEntity();
		entity.content = content;
		msgs.add(entity);
		if (fragment != null) {
			fragment.setTextView();
		}
	}

	public static class MSGEntity {
		public String content;
	}
}
