/*
 * Two unrelated helpers: createWord builds a string of random decimal digits, and dump writes
 * every Hack and Event row as JSON into dump.txt in a www folder on external storage.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.os.Environment;
import android.util.Log;

import com.calnorix.database.v2.DatabaseAccessor;
import com.calnorix.templateproject.utils.IOUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import uk.co.calreno.hackmeter.model.Hack;

public class Test {
	public static void main(String[] args) {
		System.out.println(createWord(10));
	}
	/**
	 * Example: len 3 may give "407"; len 0 gives an empty string, and a negative len throws from
	 * the StringBuffer constructor.
	 */
	public static String createWord(int len) {
		  Random r = new Random();
		  char[] alphabet = "1234567890".toCharArray();
		  StringBuffer out = new StringBuffer(len);
		  for(int i = 0; i < len; i++)
		    out.append(alphabet[r.nextInt(alphabet.length)]);
		  
		  return out.toString();
	}
	public static void dump(){
		Log.i(Test.class.getCanonicalName(), "dump (line 46): ----------> make dump");
		File rootDir = new File(Environment.getExternalStorageDirectory()+File.separator+"www");
		if (!rootDir.exists()){
			rootDir.mkdirs();
		}
		Log.i(Test.class.getCanonicalName(), "dump (line 50): ----------> "+rootDir.getAbsolutePath());
		File file = new File(rootDir.getAbsolutePath()+File.separator+"dump.txt");
		
		
		// Any earlier dump is removed first and an empty file created in its place.
		if(file.exists()){
			file.delete();
		}
		try {
			String dumpData = "";
			file.createNewFile();
			Log.i(Test.class.getCanonicalName(), "dump (line 56): ----------> "+file.getAbsolutePath());
			DatabaseAccessor<Hack> hackDB = new DatabaseAccessor<Hack>(Hack.class);
			List<Hack> hacks = hackDB.getData();
			// A null list skips that section and its header, so the file may hold only events, or
			// nothing.
			if (hacks!=null) {
				dumpData += "----------- Hack ----------\n";
				dumpData += new Gson().toJson(hacks);
			}
			DatabaseAccessor<Event> eventDB = new DatabaseAccessor<Event>(Event.class);
			List<Event> events = eventDB.getData();
			if (events!=null) {
				dumpData += "\n----------- Event ----------\n";
				dumpData += new Gson().toJson(events);
			}
			IOUtil.writeFile(file,dumpData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
