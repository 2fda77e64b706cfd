/*
 * Builds a merged phone book from two sources and filters it by number. getAll puts the Contact
 * entries into a map keyed by number, then the ContactBean entries, so a bean with the same number
 * replaces the contact. getCallInfor and newgetCallInfor call getAll again on each call.
 * filterByKeyword applies the same number test to a list the caller already holds.
 */
package com.renlevo.tang.db;

import com.renlevo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CallInfor
{
	
	public CallInfor()
    {
    }

    public CallInfor(String name, String num, String uri)
    {
        this.name = name;
        this.num = num;
        this.uri = uri;
    }
    public String name;
    public String num;
    public String uri;
    
    //查询数据
    public List<CallInfor> getCallInfor(List<Contact> contacts,LinkedList<ContactBean> contactbeans,String keyword){
    	List<CallInfor> listinfor=getAll(contacts,contactbeans);
    	
    	List<CallInfor> list=new ArrayList<CallInfor>();
    	for (CallInfor infor : listinfor)
        {
           // Keeps a number only if it contains the keyword and begins with 1 or 0. With keyword
           // "138", "13812345678" is kept, but "+8613812345678" is dropped because it starts with
           // "+".
           if(infor.num.indexOf(keyword)>-1&&(infor.num.startsWith("1")||infor.num.startsWith("0"))){
        	   list.add(infor);
           }
        }
    	return list;
    }
    
    //查询所有
    public List<CallInfor> newgetCallInfor(List<Contact> contacts,LinkedList<ContactBean> contactbeans){
    	List<CallInfor> listinfor=getAll(contacts,contactbeans);
    	
    	List<CallInfor> newlist=new ArrayList<CallInfor>();
    		
    	for (CallInfor infor : listinfor)
        {
               newlist.add(infor);  	   
        }
    	return newlist;
    }
    
    
   // 在已有列表中按关键字筛选
    public List<CallInfor>  filterByKeyword(List<CallInfor> sum,String keyword){
    	
    	List<CallInfor> filtered=new ArrayList<CallInfor>();
    	
    		for (CallInfor infor : sum)
            {
               // This is the same test as in getCallInfor, so a list filtered here matches what
               // getCallInfor would return for the same keyword.
               if(infor.num.indexOf(keyword)>-1&&(infor.num.startsWith("1")||infor.num.startsWith("0"))){
            	   filtered.add(infor);
               }
            }
    	
    	return filtered;
    }
    
    //整合电话簿,去重
    public List<CallInfor> getAll(List<Contact> contacts,LinkedList<ContactBean> contactbeans){
    	
    	// A duplicate number keeps a single entry. Beans are added second, so their name wins over
    	// a contact's name. An empty keyword matches every number, because indexOf("") is 0.
    	Map<String, CallInfor> map=new HashMap<String, CallInfor>();
    	
    	List<CallInfor> list=new ArrayList<CallInfor>();
    	
    	for(Contact contact:contacts){
    		CallInfor infor=new CallInfor();
    		infor.name=contact.name;
    		infor.num=contact.num;
    		map.put(contact.num, infor);
    	}
    	
    	for(ContactBean bean:contactbeans){
    		CallInfor infor=new CallInfor();
    		infor.name=bean.contactName;
    		infor.num=bean.contactNumber;
    		map.put(infor.num, infor);
    	}
    	// HashMap iteration order is not defined, so the returned list comes out in no particular
    	// order.
    	for (Map.Entry<String, CallInfor> entry : map.entrySet()) {
            list.add(entry.getValue());
         }
    	return list;
    }
	
}
