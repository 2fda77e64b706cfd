/*
 * Groups one phone number's identity with its call records. When filled by CallsLogDB.getCallsLog,
 * list holds that number's calls newest first.
 */
package com.renlevo.tang.db;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactBean implements Serializable
{
	private static final long serialVersionUID = -2138532463915236715L;
	public String contactName;
	public String contactNumber;
	public String contactSortKey;
	public String contactId;
	public Bitmap contactPhotoBitmap;
	public String contactPhotoPath;
	public String contactPhotoId; 
	public String contactMimeType; 
    /**
     * Starts empty for each bean, so getCallsLog can append calls without a null check.
     */
    public List<MyCallsLog> list = new ArrayList<MyCallsLog>();
}
