/*
 * Turns an ACRA crash report into a Parse object of class "TestReport" and uploads it without
 * blocking. send copies a fixed app name plus six report fields, leaving out any field the report
 * lacks, then starts a background save. The upload outcome is only logged: send returns before the
 * save completes, and a failed upload is not passed back to ACRA.
 */
package com.dradario.android.p1.error;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * <p>
 * {@link ReportSender} for sending error reports to Parse.com. 
 * 
 */
public class CastroReportSender  implements ReportSender
{
	
	private final String TAG = CastroReportSender.class.getName();
	
	  @Override
	    public void send(CrashReportData report) throws ReportSenderException {

	        String APP_VERSION_NAME = report.getProperty(ReportField.APP_VERSION_NAME);
	        String PHONE_MODEL = report.getProperty(ReportField.PHONE_MODEL);
	        String ANDROID_VERSION = report.getProperty(ReportField.ANDROID_VERSION);
	        String BRAND = report.getProperty(ReportField.BRAND);
	        String CUSTOM_DATA = report.getProperty(ReportField.CUSTOM_DATA);
	        String STACK_TRACE = report.getProperty(ReportField.STACK_TRACE);

	        ParseObject testObject = new ParseObject("TestReport");

	        testObject.put("APP_NAME", "Dradario Power Biking");
	        // Absent fields are left off the object rather than stored as null, so saved reports
	        // can have differing columns.
	        if(APP_VERSION_NAME != null)
	            testObject.put("APP_VERSION_NAME", APP_VERSION_NAME);

	        if(PHONE_MODEL != null)
	            testObject.put("PHONE_MODEL", PHONE_MODEL);

	        if(ANDROID_VERSION != null)
	            testObject.put("ANDROID_VERSION", ANDROID_VERSION);

	        if(BRAND != null)
	            testObject.put("BRAND", BRAND);

	        if(CUSTOM_DATA != null)
	            testObject.put("CUSTOM_DATA", CUSTOM_DATA);

	        if(STACK_TRACE != null)
	            testObject.put("STACK_TRACE", STACK_TRACE);

	        // The callback runs after send has returned; a null exception means the save
	        // succeeded.
	        testObject.saveInBackground(new SaveCallback() {
	            public void done(ParseException e) {
	                if (e == null) {
	                    Log.i(TAG, "Report uploaded at Parse.com successfully.");
	                }else{
	                    Log.i(TAG, "Failed to upload report at Parse.com.");
	                }
	            }
	        });
	    }

}
