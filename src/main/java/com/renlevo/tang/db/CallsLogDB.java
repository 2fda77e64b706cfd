/*
 * Reads and writes the system call log and looks up contact data through the context's
 * ContentResolver. getCallsLog is the core: it groups call rows by number into ContactBean
 * entries, each holding its MyCallsLog list. getMissLogs and getAllCallsLog are preset filters
 * over it. The class extends ContentResolver only nominally, because every query goes through
 * context.getContentResolver() and the provider hooks throw if called.
 */
package com.renlevo.tang.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.renlevo.DialerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 通话记录管理类
 *
 */
public class CallsLogDB extends ContentResolver
{
    private Context context;
    public CallsLogDB(Context context)
    {
        super(context);
        this.context = context;
    }

    // 按号码合并通话记录
    public synchronized LinkedList<ContactBean> getCallsLog(String where, String[] params)
    {
    	String text = DialerFragment.text;
    	
        // Rows come back newest first. Grouping therefore places each number at the position of
        // its most recent call, and each bean's list is in newest-first order.
        Cursor cs = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                new String[]
                { CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE},
                where, params,
                CallLog.Calls.DATE + " desc  ");

    	LinkedList<ContactBean> list = new LinkedList<ContactBean>();
        // The map indexes the beans in list by number, so that later rows for the same number
        // append to the existing bean.
        Map<String, ContactBean> map = new HashMap<String, ContactBean>();

        while (cs.moveToNext())
        {
        	// 获得号码
            String mb = cs.getString(cs.getColumnIndex(CallLog.Calls.NUMBER));
            String name = cs.getString(cs.getColumnIndex(CallLog.Calls.CACHED_NAME));
            if(name == null || "".equals(name)){
            	name = cs.getString(cs.getColumnIndex(CallLog.Calls.NUMBER));
            }
            long callTime;
			if (cs.getString(cs.getColumnIndex(CallLog.Calls.DATE)) == null) {
				callTime = 0;
			}else{
				 // A missing date becomes 0, and Common.getDate then formats it as the epoch. A
				 // non-numeric date string would throw here.
				 callTime = Long.parseLong(cs.getString(cs.getColumnIndex(CallLog.Calls.DATE)));
			}

            String duration=cs.getString(cs.getColumnIndex(CallLog.Calls.DURATION));
            long callDuration = 0;
			if (duration == null || duration.equals("")) {
				callDuration = 0;
			}else {
				callDuration = Long.parseLong(duration);
			}
            
			if (cs.getString(cs.getColumnIndex(CallLog.Calls.DURATION)) == null) {
				callDuration=0;
			}
            
            // The call record is built before the substitutions below, so it holds the number and
            // name exactly as read. Only the grouping key and the bean's name are rewritten.
            MyCallsLog call=new MyCallsLog(cs.getInt(cs.getColumnIndex(CallLog.Calls._ID)),mb,Common.getDate(callTime),Common.getTime(callDuration),name,cs.getInt(cs.getColumnIndex(CallLog.Calls.TYPE)));
            
		// Every row with number "-1" is grouped under the single key 未知号码.
		if ("-1".equals(mb)) {
			mb = "未知号码";
		} else if ("-2".equals(name)) {
			name = "未知号码";
		}
            if(map.get(mb)==null)
            {
                // The first row seen for a number sets the bean's name. Because rows are newest
                // first, the name comes from the latest call.
                ContactBean cb = new ContactBean();
                
              if ("-1".equals(name)) {
            	  name= "未知号码";
      		} else if ("-2".equals(name)) {
      			name = "未知号码";
      		}
                
                cb.contactName = name;
                cb.contactNumber = mb;
                cb.list.add(call);
                
                map.put(mb, cb);
                list.add(cb);
            }
            else
            {
                // The bean is the same object that is already in list, so appending to its call
                // list is enough to update the grouped result.
                ContactBean cb = map.get(mb);
                cb.list.add(call);
                list.set(list.indexOf(cb), cb);
                map.put(mb, cb);
            }
        }
        cs.close();
        
        return list;
    }
    
    /**
     * Starts with the phone number as both name and number, so a number with no matching contact
     * still yields a usable bean. Only the first data row whose DATA1 equals the phone text
     * exactly fills in the id, name and photo id.
     */
    public ContactBean getContact(String phone)
    {
    	ContactBean cb = new ContactBean();
    	
    	
    	cb.contactName=phone;
		cb.contactNumber=phone;
    	
    	
        Cursor  cs = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]
                { ContactsContract.Data.DATA1,
                  ContactsContract.Data.CONTACT_ID,
                  ContactsContract.Data.MIMETYPE,
                  ContactsContract.Data.DISPLAY_NAME,
                  ContactsContract.Data.PHOTO_ID},
                  " " + ContactsContract.Data.DATA1 + " = ?",
                  new String[]{phone}, null);
        while(cs.moveToNext())
        {
            String id_phone = cs.getString(cs.getColumnIndex(ContactsContract.Data.DATA1));
            if(phone.equals(id_phone))
            {
            	cb.contactId = cs.getString(cs.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            	cb.contactName=cs.getString(cs.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            	cb.contactPhotoId=cs.getString(cs.getColumnIndex(ContactsContract.Data.PHOTO_ID));
            	break;
            }
        }
        cs.close();
        return cb;
    }

    /**
     * Returns the structured-name value of the first matching row for the contact id. If there is
     * none, it returns the name the caller passed in.
     */
    public String queryName(String id,String name) {
    //电话簿名
		Cursor c = context.getContentResolver().query(
				  ContactsContract.Data.CONTENT_URI,
		          new String[] { ContactsContract.Contacts.Data.DATA1 },
                  "mimetype = 'vnd.android.cursor.item/name' and " + "contact_id = ?",
		          new String[] { id }, null);
		 
		if (c.moveToFirst()) {
		  name = c.getString(0);
		}
		c.close();
		 return name;
	}
    

  //查电话
  		public String queryNumber(String id) {
  		 Cursor c = context.getContentResolver().query(
  				 ContactsContract.Data.CONTENT_URI,
  		          new String[] { ContactsContract.Contacts.Data.DATA1 },
                    "mimetype = 'vnd.android.cursor.item/phone_v2' and "
  		        		  + "contact_id = ?",
  		          new String[] { id }, null);
  		 
  		 String phone = null;
  		 if (c.moveToFirst()) {
  			 phone = c.getString(0);
  		 }
  		 c.close();
  		 
  		return phone;
  		 
  	}
    
    

	// 插入一条通话记录,date/duration/type/numbertype 按数字写入
	public long insert(String[] args, String[] values)
	{
		ContentValues cv = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			if(values[i] != null){
				if("date".equals(args[i]) || "duration".equals(args[i])
						|| "type".equals(args[i]) || "numbertype".equals(args[i])){
					cv.put(args[i], Long.parseLong(values[i]));
				}else{
					cv.put(args[i], values[i]);
				}
				
			}
		}
		
		Log.w("adsfagasdghqwytw", cv.toString());
		
		if (cv != null) {

			long ret = 0;
			
			Uri callsuri =CallLog.Calls.CONTENT_URI;
			
			ContentResolver callsResolver = context.getContentResolver();
			
			if (callsuri != null && callsResolver != null) {
				try {
					ret = ContentUris.parseId(context.getContentResolver().insert(callsuri, cv));
				} catch (Exception e) {
					Log.e("insert这里有错误", "++++++++++++++++++", e);
				}
			}
			
			if (ret != 0) {
				return ret;
			}
		}
		
		return -1;
	}
	

		/**
		 * Same column handling as insert, except that null values are not skipped and any failure
		 * from the provider propagates to the caller.
		 */
		public long insert2(String[] args, String[] values)
		{
			ContentValues cv = new ContentValues();
			for (int i = 0; i < values.length; i++) {
				if("date".equals(args[i]) || "duration".equals(args[i])
						|| "type".equals(args[i]) || "numbertype".equals(args[i])){
					cv.put(args[i], Long.parseLong(values[i]));
				}else{
					cv.put(args[i], values[i]);
				}
			}
			
			if (cv != null) {
				return ContentUris.parseId(context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv));
			}
			return -1;
		}
	

/**
 * Returns the number of call-log rows removed. A null where clause passes no filter to the
 * provider.
 */
public long delete(String where, String[] args)
{
	return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);
}



/**
 * 获得未接电话
 */
public LinkedList<ContactBean> getMissLogs()
{
    // Filters rows by the missed-call type and groups them by number, like getAllCallsLog does.
    return getCallsLog(CallLog.Calls.TYPE + " = ?",new String[] {CallLog.Calls.MISSED_TYPE + ""});
}


/**
 * 获得所有通话
 */
public LinkedList<ContactBean> getAllCallsLog()
{
    return getCallsLog(null,null);
}

    /**
     * The argument is parsed as a contact Uri string, not as a bare id. Returns whatever
     * BitmapFactory decodes from the contact's photo stream.
     */
    public Bitmap getPic(String contactid)
    {
    	Uri uri = Uri.parse(contactid);
    	InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),  
    		    uri); 
    	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);  
    	if (inputStream != null) {
    		try {
    			inputStream.close();
    		} catch (IOException e) {
    		}
    	}
        return bitmap;
    }

    /**
     * These provider hooks of the ContentResolver base are not used by this class. Every query
     * goes through context.getContentResolver() instead.
     */
    protected IContentProvider acquireProvider(Context c, String name)
    {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context c, String name)
    {
        throw new AbstractMethodError();
    }

    public boolean releaseProvider(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }

    public boolean releaseUnstableProvider(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }

    public void unstableProviderDied(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }
}
