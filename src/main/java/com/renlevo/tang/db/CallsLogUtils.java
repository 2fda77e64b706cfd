/*
 * Holds one process-wide grouped call-log list behind a single instance, so screens can share it
 * without querying again.
 */
package com.renlevo.tang.db;

import java.util.LinkedList;

public class CallsLogUtils
{

    static CallsLogUtils logs = new CallsLogUtils();
    private static LinkedList<ContactBean> list = new LinkedList<ContactBean>();

    private CallsLogUtils()
    {

    }

    public synchronized static CallsLogUtils instance()
    {
        return logs;
    }

    public void setCallsLogs(LinkedList<ContactBean> ll)
    {
        list = ll;
    }

    public LinkedList<ContactBean> getCallsLogs()
    {
        // Setting a null list is tolerated, because the next read replaces it with an empty list.
        if (list == null)
        {
            list = new LinkedList<ContactBean>();
        }
        return list;
    }
}
