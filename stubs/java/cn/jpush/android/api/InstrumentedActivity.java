/*
 * Stand-in for the JPush push service's activity base class (the real one reports page visits to
 * the push service; here it is a plain Activity).
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
