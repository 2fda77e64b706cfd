/*
 * Holds shared helpers for the dialer: date and duration text, alphabet index lists, sorting
 * contacts into letter sections, reading a properties value and loading a raw resource as bytes.
 * getDate formats through one static SimpleDateFormat and abc_list is a static list refilled by
 * getABC, so both are state shared across callers. getContactAbc sorts with Comp and returns its
 * three results packed in an Object array.
 */
package com.renlevo.tang.db;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renlevo.Contact;
import com.renlevo.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Common {

	/**
	 * Matches exactly one digit. "7" matches, but "12" does not.
	 */
	public static final String reg_num = "^[0-9]$";
	public static final String SERVICE_PHONE_ACTION = "SERVICE_PHONE_ACTION";
	public static List<String> abc_list=new ArrayList<String>();
	public static List<String> abc_list_1=new ArrayList<String>();
	/**
	 * One shared formatter, for example producing "Mon  03-05 14:07:09". SimpleDateFormat is not
	 * thread-safe, so concurrent getDate calls can garble output.
	 */
	static SimpleDateFormat format=new SimpleDateFormat("E  MM-dd HH:mm:ss");
	public static final String SOCHANGE_ACTION = "ACTION_SOCHANGE";
	public static final String SOCHANGE_ACTION_SUCCESS = "SOCHANGE_ACTION_SUCCESS";
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	@SuppressLint("SimpleDateFormat")
    public static String getDate(long time){
		Date d=new Date(time);
		return format.format(d);
	}
	@SuppressLint("SimpleDateFormat")
    public static String getTime(long time){
		String h,m,s;
		Long ss=time%60;
		Long mm=(time/60)%60;
		Long hh=(time/60)/60;
		
		if(hh.longValue()==0){
			h="00";
		}
		else if(hh>0 && hh<10)
			h="0"+hh;
		else
		{
			h=hh+"";
		}
		
		if(mm.longValue()==0){
			m="00";
		}
		else if(mm>0 && mm<10)
			m="0"+mm;
		else
		{
			m=mm+"";
		}
		
		if(ss.longValue()==0){
			s="00";
		}
		else if(ss>0 && ss<10)
			s="0"+ss;
		else
		{
			s=ss+"";
		}
		
		return h+":"+m+":"+s;
	}
	
	/**
	 * Refills the shared static list on each call: # first, then A to Z.
	 */
	public static List<String> getABC(){
		String string="#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		abc_list.clear();
		for (int i = 0; i < string.length(); i++) {

			abc_list.add(string.substring(i, i + 1));
		}
		return abc_list;
	}
	
	/**
	 * An instance method that refills the static abc_list_1 on each call, with A to Z and no #
	 * entry.
	 */
	public List<String> getABC_1(){
		String string="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		abc_list_1.clear();
		for (int i = 0; i < string.length(); i++) {

			abc_list_1.add(string.substring(i, i + 1));
		}
		return abc_list_1;
		
	}
	@SuppressLint("DefaultLocale")
    public Object[] getContactAbc(List<Contact> list_contact){
		List<String> listabc=new LinkedList<String>();
		Map<String, Integer> hashMap = new HashMap<String, Integer>();
		int i =0;
		Contact[] c=new Contact[list_contact.size()];
		for (i = 0; i < list_contact.size(); i++) {
			c[i]= list_contact.get(i);
		}
		//排序
		Arrays.sort(c,new Comp());
		i = 0;
		for (Contact s : c) {
			listabc.add(s.sort_key);

			String first = null;
			// A null key, a single digit or @ files under #. Any other key becomes its upper-case form.
			if (s.sort_key != null && !"@".equals(s.sort_key) && !s.sort_key.matches(reg_num)) {
				// The whole key is upper-cased, not just its first letter. So "zhang" is labelled
				// "ZHANG", and only the first contact with that exact label sets the index.
				first = s.sort_key.toUpperCase();
			}else {
				first = "#";
			}
			if (!hashMap.containsKey(first)) {
				hashMap.put(first, i);
				
			}
			i++;
		}
		// This is a fixed-size list backed by the sorted array, so adding or removing items
		// throws.
		List<Contact> list=Arrays.asList(c);
		 
		Object[] objects=new Object[3];
		objects[0]=listabc;
		objects[1]=hashMap;
		objects[2]=list;
		return objects;
	}
	/**
	 * 读取properties文件
	 * @param is
	 * @param key
	 * @return
	 */
	public static String getValueForPro(InputStream is,String key){
		Properties pros;
		String value = null;
		try 
		{
			pros = new Properties();
			pros.load(is);
			value = pros.getProperty(key);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 将raw资源aicall读成byte数组
	 * @param fileUrl
	 * @return
	 */
	public byte[] getByteArrayFromFile(String fileUrl,Context context){
		// Always reads the aicall raw resource. fileUrl only gates whether reading happens at all,
		// and a null fileUrl gives null.
		byte[] fileByte = null;
		if(fileUrl != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			DataInputStream fis = null;
			InputStream inputStream = context.getResources().openRawResource(R.raw.aicall);
			try {
				if(inputStream != null){
					fis = new DataInputStream(inputStream);
					int ch;
					// Copies one byte at a time until end of stream. An I/O error is swallowed and
					// leaves fileByte null.
					while ((ch = fis.read()) != -1) {
						dos.writeByte((byte) ch);
					}
					fileByte = baos.toByteArray();
				}
			} catch (Exception e) {
			} finally {
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
				if(dos != null){
					try {
						dos.close();
					} catch (Exception e) {
					}
				}
				if(baos != null){
					try {
						baos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		return fileByte;
		
	}
	/**
	 * A raw comparator that casts both arguments to Contact and orders them by natural String
	 * order of sort_key.
	 */
	static class Comp implements Comparator{
		 
	    @Override
	    public int compare(Object arg0, Object arg1) {
	        Contact m0 = (Contact)arg0;
	        Contact m1 = (Contact)arg1;
	        return m0.sort_key.compareTo(m1.sort_key);
	    }
	 
	}
}
