package com.renlevo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.linphone.core.LinphoneFriend;

import java.util.Locale;

/**
 * One phone book number. sort_key is the upper-case first letter of the phone book's sort key, or "@".
 */
public class Contact {
	public String name;
	public String num;
	public String sort_key;
	private Uri photoUri;
	private Bitmap photo;

	public Contact(String name, String num, String sortKey, Uri photoUri) {
		this.name = name;
		this.num = num;
		this.photoUri = photoUri;
		String first = sortKey == null || sortKey.length() == 0 ? "@" : sortKey.substring(0, 1).toUpperCase(Locale.ENGLISH);
		sort_key = first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "@";
	}

	/** A photo stored as a file is decoded here; any other photo is shown through getPhotoUri(). */
	public Bitmap getPhoto() {
		if (photo == null && photoUri != null && "file".equals(photoUri.getScheme())) {
			photo = BitmapFactory.decodeFile(photoUri.getPath());
		}
		return photo;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public LinphoneFriend getFriend() {
		return LinphoneManager.isInstanciated() ? LinphoneManager.getLc().findFriendByAddress(num) : null;
	}
}
