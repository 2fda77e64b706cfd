/*
 * Pairs a section letter with the contacts filed under it; bean starts empty for each instance.
 */
package com.renlevo.tang.db;

import com.renlevo.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactBeanAbc {
	
	public String abc;
	public List<Contact> bean=new ArrayList<Contact>();

}
