/*
 * Writes timestamped exception text to a log file in an AccessLogs cache folder and starts the
 * file over once it passes a size limit. LogException forwards text to WriteinLogFile, which sets
 * the shared static folder path that getAllFiles later lists.
 */
package itc.booking.mars;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

public class LocalExceptions {

	private boolean debuging = true;
	Context mcontext;
	public LocalExceptions(Context cntx)
	 {
		 mcontext = cntx;
	 }
	public void LogException(Context context ,String exeptionText, String friendlyText)
	{
		try {
			 mcontext = context;
			// Text naming WriteinLogFile comes from the write-failure handler, so skipping it
			// stops a failed write from looping back into another write.
			if(exeptionText != null && !exeptionText.contains("WriteinLogFile") && context != null)
			{
					WriteinLogFile("Exception", exeptionText, 500000);
			}
		}
		catch(Exception ex)
		{
			Log.w("LogException", ex.toString());
			ex.printStackTrace();
		}
	}

	private static File directoryPath;
	static File[] getAllFiles() {
		// Returns null when no write has set the folder yet or the folder holds no entries.
		if (null != directoryPath  && directoryPath.list() != null && Objects.requireNonNull(directoryPath.list()).length > 0) {
			return directoryPath.listFiles();
		}
		return null;
	}

	private void SetDirectoryPath() {

		// Recomputed on every write from the current context's cache directory.
		directoryPath = new File(mcontext.getCacheDir() + "/AccessLogs/");

		if (!directoryPath.exists() || !directoryPath.isDirectory()) {
			directoryPath.mkdir();
		}
	}

		
		public void WriteinLogFile(String msgType, String pMessage, long fileLength)
		{
			try
			{
				if (debuging)
				{
					SetDirectoryPath();
					String fileName = msgType + "_Logs.txt";
					File filepath = new File(directoryPath,fileName);
					Calendar cal = Calendar.getInstance();
					// Calendar months are zero-based, hence the plus one; fields are not
					// zero-padded, so 9:05 prints as 9:5.
					String str = cal.get(Calendar.YEAR)+ "-"+ (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " at " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + ":" + cal.get(Calendar.MILLISECOND)  ;

					// Start the file over once it has reached the size limit
					boolean doAppend = true;
					if(filepath.exists())
					{
						// With the 500000 limit, a file already at 500000 bytes or more is
						// overwritten, so this entry becomes its first.
						if(filepath.length() >= fileLength)
						{
							doAppend = false;
						}
					}
					try (FileWriter writer = new FileWriter(filepath, doAppend)) {
	                // Two newline characters leave a blank line before each entry.
	                writer.write(10);
	                writer.write(10);
	                writer.write(str + " : " + pMessage);
	                writer.flush();
					}
				}
            }
			catch (IOException e)
	     	{
	            String text = "[Exception in LocalExceptions:WriteinLogFile] \n[" + e.getLocalizedMessage() + "]" ;
	            LogException(mcontext,text, "Unable To Access File");
	     	    e.printStackTrace();
			}
		}
	}
